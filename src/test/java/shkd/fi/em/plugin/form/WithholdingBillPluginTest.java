/*
 * Tests WithholdingBillPlugin on er_withholdingbill. The shkd_mainbiztype F7 lists enabled leaf
 * business items tied to the er_withholdingbill bill type whose related depts include the cost
 * dept or one of its superiors, or that have no related dept. The expenseitem F7 lists enabled
 * expense items tied to the chosen business item and to that bill type, and drops items whose
 * depts are all outside the cost dept's line. Both F7s carry the cost company as the useOrgId
 * custom param. Changing the business item clears expenseitem on every row; changing the cost dept
 * does not. setUp builds the org tree company > parent > dept plus company > otherDept and two
 * bill types. open opens a bill with both F7 controls, f7 opens a control's F7 and listed loads
 * the numbers its filters select.
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.TestData.record;
import static shkd.TestData.row;
import static shkd.TestData.stored;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** 任务 24：预提单业务事项与费用项目 F7 的过滤，改业务事项清空费用项目 */
public class WithholdingBillPluginTest {

    /**
     * Route to the ssc database, where the plain business item tables live next to the DataStore
     * records.
     */
    private static final DBRoute SSC = DBRoute.of("ssc");
    private DynamicObject company;
    private DynamicObject parent;
    private DynamicObject dept;
    private DynamicObject otherDept;
    private DynamicObject billType;
    private DynamicObject otherType;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        // Both tables are dropped and recreated for each test, so id rows inserted by earlier
        // tests do not remain.
        DB.execute(SSC, "DROP TABLE IF EXISTS t_bd_businessitem; DROP TABLE IF EXISTS t_bd_businessitemreldept;"
                + "CREATE TABLE t_bd_businessitem(fid BIGINT); CREATE TABLE t_bd_businessitemreldept(fbusinesstypeid BIGINT)");
        company = stored("bos_org", "iscompany", true);
        parent = stored("bos_org", "parent", company);
        dept = stored("bos_org", "parent", parent);
        otherDept = stored("bos_org", "parent", company);
        billType = stored("er_billtype", "number", "er_withholdingbill");
        otherType = stored("er_billtype", "number", "er_dailyreimbursebill");
    }

    /**
     * Stores a business item and its bill-type link, and for each dept a relation record. Each
     * item and each dept relation is also written as an id row into the ssc tables.
     */
    private DynamicObject busItem(String number, boolean enable, boolean leaf, DynamicObject type, DynamicObject... depts) {
        DynamicObject item = stored("bd_businessitem", "number", number, "enable", enable, "isleaf", leaf);
        stored("bd_businessitembill", "billtype", type, "businessitem", item);
        DB.execute(SSC, "INSERT INTO t_bd_businessitem VALUES (" + item.getPkValue() + ")");
        for (DynamicObject org : depts) {
            stored("bd_busitemreldept", "businessitem", item, "relorg", org);
            DB.execute(SSC, "INSERT INTO t_bd_businessitemreldept VALUES (" + item.getPkValue() + ")");
        }
        return item;
    }

    /**
     * Stores an enabled-or-not leaf expense item. It is linked to the business item and bill type
     * only when they are given, and related to each listed dept.
     */
    private void expItem(String number, boolean enable, DynamicObject busItem, DynamicObject type, DynamicObject... depts) {
        DynamicObject item = stored("er_expenseitemedit", "number", number, "enable", enable, "isleaf", true);
        if (busItem != null) {
            stored("bd_busitemrelexpitem_", "businessitem", busItem, "expenseitem", item);
        }
        if (type != null) {
            stored("er_expenseitembill", "billtype", type, "expenseitem", item);
        }
        for (DynamicObject org : depts) {
            stored("bd_expitemreldept", "expenseitem", item, "relorg", org);
        }
    }

    private static FormView open(DynamicObject bill) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("er_withholdingbill");
        FormView v = new FormView(p, bill);
        v.addControl(new BasedataEdit("shkd_mainbiztype", "bd_businessitem"));
        v.addControl(new BasedataEdit("expenseitem", "er_expenseitemedit"));
        v.addPlugin(new WithholdingBillPlugin());
        v.open();
        return v;
    }

    /**
     * Every bill uses company as costcompany, which is the useOrgId the F7s are expected to carry.
     */
    private FormView open(DynamicObject costdept, DynamicObject busItem) {
        return open(record("er_withholdingbill", "costcompany", company, "costdept", costdept, "shkd_mainbiztype", busItem));
    }

    private static ListShowParameter f7(FormView v, String field) {
        return v.<BasedataEdit>getControl(field).openF7();
    }

    private static List<String> listed(ListShowParameter p) {
        List<String> numbers = new ArrayList<>();
        QFilter[] filters = p.getListFilterParameter().getQFilters().toArray(new QFilter[0]);
        for (DynamicObject item : BusinessDataServiceHelper.load(p.getBillFormId(), "number", filters)) {
            numbers.add(item.getString("number"));
        }
        return numbers;
    }

    @Test
    public void businessItemF7ListsItemsOfTheDeptItsSuperiorsOrNone() {
        busItem("B1", true, true, billType, dept);
        busItem("B2", true, true, billType, parent);
        busItem("B3", true, true, billType, otherDept);
        busItem("B4", true, true, billType);
        ListShowParameter p = f7(open(dept, null), "shkd_mainbiztype");
        // B1 relates to the dept itself, B2 to its superior and B4 to no dept. B3 relates only to
        // otherDept, a sibling branch, so it is left out.
        assertEquals(Arrays.asList("B1", "B2", "B4"), listed(p));
        assertEquals(company.getPkValue(), p.getCustomParam("useOrgId"));
    }

    @Test
    public void businessItemF7DropsDisabledNonLeafAndOtherBillTypes() {
        // B1 is listed because one of its two depts is the cost dept; relating to otherDept as
        // well does not exclude it.
        busItem("B1", true, true, billType, dept, otherDept);
        busItem("B5", false, true, billType, dept);
        busItem("B6", true, false, billType, dept);
        busItem("B7", true, true, otherType);
        busItem("B8", true, true, otherType, dept);
        // B5 is disabled, B6 is not a leaf, and B7 and B8 belong to the other bill type (B8 even
        // though it relates to the dept), so only B1 is left.
        assertEquals(Arrays.asList("B1"), listed(f7(open(dept, null), "shkd_mainbiztype")));
        // Without a cost dept, the business item F7 gets no filters at all.
        assertTrue(f7(open(null, null), "shkd_mainbiztype").getListFilterParameter().getQFilters().isEmpty());
    }

    @Test
    public void expenseItemF7ListsItemsOfBusinessItemAndBillTypeNotOnlyOfOtherDepts() {
        DynamicObject b1 = busItem("B1", true, true, billType, dept);
        expItem("X1", true, b1, billType);
        expItem("X2", true, b1, billType, parent);
        expItem("X3", true, b1, billType, otherDept);
        expItem("X4", true, b1, billType, otherDept, dept);
        expItem("X5", true, b1, otherType);
        expItem("X6", true, null, billType);
        expItem("X7", false, b1, billType);
        // With no business item chosen, the expense item F7 filters out every item.
        assertEquals(Arrays.asList(), listed(f7(open(dept, null), "expenseitem")));
        ListShowParameter p = f7(open(dept, b1), "expenseitem");
        // X1 has no dept, X2 relates to the superior and X4 includes the dept, so all three are
        // listed. X3 relates only to otherDept, X5 has the other bill type, X6 has no business
        // item and X7 is disabled.
        assertEquals(Arrays.asList("X1", "X2", "X4"), listed(p));
        assertEquals(company.getPkValue(), p.getCustomParam("useOrgId"));
    }

    @Test
    public void changingBusinessItemClearsEveryExpenseItem() {
        DynamicObject b1 = busItem("B1", true, true, billType);
        DynamicObject bill = record("er_withholdingbill", "costcompany", company, "costdept", dept, "shkd_mainbiztype", b1);
        DynamicObject x = stored("er_expenseitemedit", "number", "X1");
        row(bill, "expenseentryentity", "expenseitem", x);
        row(bill, "expenseentryentity", "expenseitem", x);
        FormView v = open(bill);
        // Changing the cost dept must not clear the expense items, as the next check shows.
        v.getModel().setValue("costdept", parent);
        assertEquals(x, v.getModel().getValue("expenseitem", 1));
        v.getModel().setValue("shkd_mainbiztype", busItem("B2", true, true, billType));
        // After the business item changes, both rows lose their expense item.
        assertNull(v.getModel().getValue("expenseitem", 0));
        assertNull(v.getModel().getValue("expenseitem", 1));
    }
}
