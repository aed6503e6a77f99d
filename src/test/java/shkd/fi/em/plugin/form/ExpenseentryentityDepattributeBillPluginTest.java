/*
 * Tests ExpenseentryentityDepattributeBillPlugin, which fills shkd_depattribute on
 * expenseentryentity rows with the shkd_orgduty of a dept. On open, the first row takes the duty
 * of the current user's main dept. Changing entrycostdept sets the changed rows from the new dept,
 * and clearing it keeps the old duty. A row added later takes the applier's main dept, or stays
 * empty without an applier. dept stores an org with a duty numbered as given, user stores a user
 * with a part job and a main job, open opens a bill with a given applier and number of empty rows,
 * and duties reads each row's duty number.
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static shkd.TestData.record;
import static shkd.TestData.row;
import static shkd.TestData.stored;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;

/** 任务 20：费用明细的部门属性取主职部门或承担部门的部门属性 */
public class ExpenseentryentityDepattributeBillPluginTest {

    private DynamicObject deptA;
    private DynamicObject deptB;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        deptA = dept("A");
        deptB = dept("B");
        // The current user's main dept is A, which is what rows filled on open expect.
        RequestContext.get().setCurrUserId(user(deptA).getLong("id"));
    }

    private static DynamicObject dept(String duty) {
        return stored("bos_org", "shkd_orgduty", stored("shkd_orgduty", "number", duty));
    }

    private static DynamicObject user(DynamicObject mainDept) {
        DynamicObject user = record("bos_user");
        // The part-job row comes first, so picking by row order would give duty "part"; the plugin
        // has to choose the row whose ispartjob is false.
        row(user, "entryentity", "dpt", dept("part"), "ispartjob", true);
        row(user, "entryentity", "dpt", mainDept, "ispartjob", false);
        return DataStore.save(user);
    }

    private static FormView open(DynamicObject applier, int rows) {
        DynamicObject bill = record("er_dailyreimbursebill", "applier", applier);
        for (int i = 0; i < rows; i++) {
            row(bill, "expenseentryentity", "entrycostdept", null, "shkd_depattribute", null);
        }
        BillShowParameter p = new BillShowParameter();
        p.setFormId("er_dailyreimbursebill");
        FormView v = new FormView(p, bill);
        v.addPlugin(new ExpenseentryentityDepattributeBillPlugin());
        v.open();
        return v;
    }

    private static List<String> duties(FormView v) {
        List<String> duties = new ArrayList<>();
        for (DynamicObject row : v.getModel().getEntryEntity("expenseentryentity")) {
            DynamicObject duty = row.getDynamicObject("shkd_depattribute");
            duties.add(duty == null ? null : duty.getString("number"));
        }
        return duties;
    }

    @Test
    public void newBillTakesTheCurrentUsersMainDept() {
        // Only the first of the two rows is filled on open; the second stays empty.
        assertEquals(Arrays.asList("A", null), duties(open(null, 2)));
    }

    @Test
    public void changedCostDeptSetsItsRows() {
        FormView v = open(null, 2);
        // Setting row 1's cost dept to B fills only row 1 with B; row 0 keeps A.
        v.getModel().setValue("entrycostdept", deptB, 1);
        assertEquals(Arrays.asList("A", "B"), duties(v));
        // Clearing the cost dept leaves the duty from before, so row 1 is still B.
        v.getModel().setValue("entrycostdept", null, 1);
        assertEquals(Arrays.asList("A", "B"), duties(v));
        v = open(null, 3);
        // The event is fired directly with two changes in one call, on rows 1 and 2, to show that
        // every changed row is handled, not only the first.
        v.addPlugin(new ExpenseentryentityDepattributeBillPlugin()).propertyChanged(
                new PropertyChangedArgs(() -> "entrycostdept", new ChangeData(1, deptB), new ChangeData(2, deptB)));
        assertEquals(Arrays.asList("A", "B", "B"), duties(v));
    }

    @Test
    public void addedRowsTakeTheAppliersMainDept() {
        // The applier's main dept is B while the current user's is A. Row 0, filled on open, still
        // gets A, and the new row gets B.
        FormView v = open(user(deptB), 1);
        v.getModel().createNewEntryRow("expenseentryentity");
        assertEquals(Arrays.asList("A", "B"), duties(v));
        v = open(null, 0);
        v.getModel().createNewEntryRow("expenseentryentity");
        // Without an applier the added row stays empty, and with zero rows nothing was filled on
        // open.
        assertEquals(Arrays.asList((String) null), duties(v));
    }
}
