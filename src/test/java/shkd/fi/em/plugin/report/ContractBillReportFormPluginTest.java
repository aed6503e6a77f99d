/*
 * Tests the contract report form plugin and provides static helpers that the other report tests
 * reuse. open builds a form view over a prefilled model, attaches the report list, three F7
 * controls and the plugin, and opens it. f7 runs the filters the plugin puts on an F7 list against
 * the in-memory store, and shown flattens the forms the view opened and its messages into one
 * string. Tests set the current user to 7, the id used by the role rows and permission grants
 * below.
 */
package shkd.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static shkd.TestData.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** 任务 25：合同报表表单 / job 25: contract report form */
public class ContractBillReportFormPluginTest {

    /**
     * Contract entity key, also imported by the other report tests.
     */
    static final String K = "shkd_contractinfo";

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        PermissionServiceHelper.clearGrants();
        RequestContext.get().setCurrUserId(7L);
    }

    static MulBasedataDynamicObjectCollection mul(String entity, DynamicObject... records) {
        MulBasedataDynamicObjectCollection c = new MulBasedataDynamicObjectCollection(entity);
        for (DynamicObject r : records) {
            c.addBasedata(r);
        }
        return c;
    }

    /**
     * values are name/value pairs written into the model after the empty orgs, projects and
     * contracts collections, so a caller can preset fields such as dates or contract type before
     * the view opens. sourceMenu goes in as a custom parameter; the tests pass null or "er".
     */
    static FormView open(AbstractReportFormPlugin plugin, String formId, String sourceMenu, Object... values) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.setCustomParam("sourceMenu", sourceMenu);
        DynamicObject data = record(formId, "shkd_orgs", mul("bos_org"), "shkd_projects", mul("bd_project"), "shkd_contracts", mul(K));
        for (int i = 0; i < values.length; i += 2) {
            data.set((String) values[i], values[i + 1]);
        }
        FormView v = new FormView(p, data);
        v.addControl(new ReportList("reportlistap"));
        v.addControl(new BasedataEdit("shkd_orgs", "bos_org"));
        v.addControl(new BasedataEdit("shkd_projects", "bd_project"));
        v.addControl(new BasedataEdit("shkd_contracts", K));
        v.addPlugin(plugin);
        v.open();
        return v;
    }

    /**
     * Saves a wf_role whose entry rows pair a user id with an org, taken from userOrgs two at a
     * time.
     */
    static void role(String number, Object... userOrgs) {
        DynamicObject role = record("wf_role", "number", number);
        for (int i = 0; i < userOrgs.length; i += 2) {
            row(role, "roleentry", "user", userOrgs[i], "org", userOrgs[i + 1]);
        }
        DataStore.save(role);
    }

    /**
     * Returns the numbers matched by the F7 filters as a sorted text such as "[K1, K4]", so the
     * result does not depend on store order.
     */
    static String f7(FormView v, String key) {
        BasedataEdit edit = v.getControl(key);
        ListShowParameter p = edit.openF7();
        TreeSet<String> numbers = new TreeSet<>();
        for (DynamicObject r : QueryServiceHelper.query(p.getBillFormId(), "number", p.getListFilterParameter().getQFilters().toArray(new QFilter[0]))) {
            numbers.add(r.getString("number"));
        }
        return numbers.toString();
    }

    /**
     * Stores a company org, a department under it and a user whose only job row, not part-time, is
     * in that department, makes that user current, and returns the company id the form is expected
     * to default to.
     */
    static long userOfCompany() {
        DynamicObject company = stored("bos_org", "iscompany", true);
        DynamicObject user = record("bos_user");
        row(user, "entryentity", "dpt", stored("bos_org", "parent", company), "ispartjob", false);
        RequestContext.get().setCurrUserId(DataStore.save(user).getLong("id"));
        return company.getLong("id");
    }

    static void assertDefaults(Supplier<AbstractReportFormPlugin> plugin, String formId) {
        long company = userOfCompany();
        FormView v = open(plugin.get(), formId, null);
        assertEquals(company, ((DynamicObject) v.getModel().getEntryEntity("shkd_orgs").get(0).get("fbasedataid")).getLong("id"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
        assertEquals(month + "01", f.format(v.getModel().getValue("startdate")));
        // getActualMaximum gives the last day of the current month, which is the expected stop
        // date.
        assertEquals(month + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), f.format(v.getModel().getValue("stopdate")));
        v = open(plugin.get(), formId, "er");
        // Opened from the "er" menu the orgs field is hidden and left empty instead of defaulting
        // to the company.
        assertEquals(false, v.getVisible("shkd_orgs"));
        assertEquals("[]", v.getModel().getEntryEntity("shkd_orgs").toString());
    }

    @Test
    public void defaultsToTheUsersCompanyAndThisMonth() {
        assertDefaults(ContractBillReportFormPlugin::new, "shkd_contractreport");
    }

    @Test
    public void contractF7FiltersByTypeRoleOrgsAndCreateOrg() {
        DynamicObject o1 = stored("bos_org");
        DynamicObject o2 = stored("bos_org");
        // K1 is type A, created by o1 and managed by o2; K2 is type B by o1; K3 is type A by o2;
        // K4 is type A by o1.
        stored(K, "number", "K1", "shkd_contracttype", "A", "createorg", o1, "shkd_manageorg", mul("bos_org", o2));
        stored(K, "number", "K2", "shkd_contracttype", "B", "createorg", o1);
        stored(K, "number", "K3", "shkd_contracttype", "A", "createorg", o2);
        stored(K, "number", "K4", "shkd_contracttype", "A", "createorg", o1);
        FormView v = open(new ContractBillReportFormPlugin(), "shkd_contractreport", null);
        assertEquals("[K1, K2, K3, K4]", f7(v, "shkd_contracts"));
        v.getModel().setValue("shkd_contype", "A");
        assertEquals("[K1, K3, K4]", f7(v, "shkd_contracts"));
        v.getModel().setValue("shkd_orgs", new Long[]{o1.getLong("id")});
        // With orgs set to o1 only contracts created by o1 remain, so K3 drops while K1 stays even
        // though it is managed by o2.
        assertEquals("[K1, K4]", f7(v, "shkd_contracts"));
        v = open(new ContractBillReportFormPlugin(), "shkd_contractreport", "er", "shkd_contype", "A");
        assertEquals("[K1, K3, K4]", f7(v, "shkd_contracts"));
        stored("shkd_config", "number", "concat_role", "shkd_value", "R1,R2");
        role("R2", 7L, o2, 8L, o1);
        role("R3", 7L, o1);
        // Once the concat_role config lists R1 and R2, user 7 holds only o2 through R2 (R3 is not
        // listed and the o1 row of R2 is user 8's), and only K1, managed by o2, is kept; K3 was
        // created by o2 but has no managing org.
        assertEquals("[K1]", f7(v, "shkd_contracts"));
    }

    static String shown(FormView v) {
        StringBuilder sb = new StringBuilder();
        for (FormShowParameter p : v.getShownForms()) {
            sb.append(p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() + " " + ((ListShowParameter) p).getListFilterParameter().getQFilters()
                    : p.getFormId() + " " + ((BillShowParameter) p).getPkId() + " " + ((BillShowParameter) p).getStatus());
            // Each entry ends with the open style's show type, and the view's messages are
            // appended after all forms.
            sb.append(" ").append(p.getOpenStyle().getShowType()).append("; ");
        }
        return sb + v.getMessages().toString();
    }

    @Test
    public void hyperlinksShowTheContractOrItsBillsToPermittedUsers() {
        FormView v = open(new ContractBillReportFormPlugin(), "shkd_contractreport", null);
        ReportList list = v.getControl("reportlistap");
        // One report row for contract 42, numbered K1, stands behind every hyperlink click below.
        list.setRows(Collections.singletonList(record("reportlistap", "shkd_conid", 42L, "shkd_contractnum", "K1")));
        list.clickHyperLink("shkd_contractname", 0);
        list.clickHyperLink("shkd_contractnum", 0);
        list.clickHyperLink("shkd_paidamount", 0);
        PermissionServiceHelper.grantViewPermission(7L, "cas", "shkd_paybillrepbj");
        list.clickHyperLink("shkd_advpayamount", 0);
        list.clickHyperLink("shkd_purinamount", 0);
        PermissionServiceHelper.grantSuperUser(7L);
        // Super-user rights let this repeated purchase-in click open its list, which appears only
        // once in the result.
        list.clickHyperLink("shkd_purinamount", 0);
        // Six clicks yield one contract view, the payment list filtered to status D, business type
        // 202 and contract 42, the purchase-in list filtered to status C and contract 42, and two
        // no-permission messages.
        assertEquals("shkd_contractinfo 42 VIEW MainNewTabPage; shkd_paybillrepbj [billstatus = D, paymenttype.biztype = 202, entry.shkd_contractinfo.id = 42] MainNewTabPage; "
                + "shkd_purinbillrepbj [billstatus = C, billentry.shkd_contractinfo.id = 42] MainNewTabPage; [暂无查看权限，请联系管理员！, 暂无查看权限，请联系管理员！]", shown(v));
    }
}
