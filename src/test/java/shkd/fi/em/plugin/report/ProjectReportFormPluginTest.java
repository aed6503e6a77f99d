/*
 * Tests the project report form plugin through the shared open, f7 and shown helpers: which
 * projects and contracts its F7s offer, how the shkd_hidecontract switch enables and clears the
 * contracts field, and what its hyperlinks open.
 */
package shkd.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.TestData.*;
import static shkd.fi.em.plugin.report.ContractBillReportFormPluginTest.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** 任务 27：项目报表表单 / job 27: project report form */
public class ProjectReportFormPluginTest {

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        PermissionServiceHelper.clearGrants();
        RequestContext.get().setCurrUserId(7L);
    }

    private static FormView open(String sourceMenu) {
        return ContractBillReportFormPluginTest.open(new ProjectReportFormPlugin(), "shkd_projectreport", sourceMenu);
    }

    @Test
    public void defaultsToTheUsersCompanyAndThisMonth() {
        assertDefaults(ProjectReportFormPlugin::new, "shkd_projectreport");
    }

    @Test
    public void f7sFollowStakeholdersOrgsAndProjectsAndHideContractSwitchesContracts() {
        DynamicObject o1 = stored("bos_org");
        // P1 is created by o1 and lists user 7 as stakeholder; P2 belongs to another org and has
        // no stakeholder. Contracts K1 and K2, both created by o1, point at P1 and P2.
        DynamicObject p1 = stored("bd_project", "number", "P1", "createorg", o1, "shkd_project_stakeholders", mul("bos_user", record("bos_user", "id", 7L)));
        DynamicObject p2 = stored("bd_project", "number", "P2", "createorg", stored("bos_org"));
        long k1 = stored(K, "number", "K1", "shkd_project", p1, "createorg", o1).getLong("id");
        stored(K, "number", "K2", "shkd_project", p2, "createorg", o1);
        FormView v = open(null);
        assertEquals("[P1, P2]", f7(v, "shkd_projects"));
        v.getModel().setValue("shkd_orgs", new Long[]{o1.getLong("id")});
        assertEquals("[P1]", f7(v, "shkd_projects"));
        // The contracts F7 follows the create org, keeping both K1 and K2, until projects are
        // chosen, after which only contracts of those projects remain.
        assertEquals("[K1, K2]", f7(v, "shkd_contracts"));
        v.getModel().setValue("shkd_projects", new Long[]{p1.getLong("id")});
        assertEquals("[K1]", f7(v, "shkd_contracts"));
        v.getModel().setValue("shkd_hidecontract", true);
        assertEquals(true, v.getEnable("shkd_contracts"));
        v.getModel().setValue("shkd_contracts", new Long[]{k1});
        // Turning the switch back off disables the contracts field and clears the K1 picked while
        // it was on.
        v.getModel().setValue("shkd_hidecontract", false);
        assertEquals(false, v.getEnable("shkd_contracts"));
        assertEquals("[]", v.getModel().getEntryEntity("shkd_contracts").toString());
        // From the "er" menu only projects where user 7 is a stakeholder are offered.
        assertEquals("[P1]", f7(open("er"), "shkd_projects"));
    }

    @Test
    public void hyperlinksShowTheContractTheProjectOrItsBills() {
        FormView v = open("er");
        ReportList list = v.getControl("reportlistap");
        // Row 0 is a project, row 1 a project with contract 9, and row 2 carries only the project
        // code "-".
        list.setRows(Arrays.asList(record("r", "shkd_projectid", 5L), record("r", "shkd_projectid", 5L, "shkd_conid", 9L, "shkd_contractnum", "K9"),
                record("r", "shkd_projectcode", "-")));
        list.clickHyperLink("shkd_projectcode", 2);
        list.clickHyperLink("shkd_projectcode", 0);
        list.clickHyperLink("shkd_contractnum", 1);
        // The click on row 2 opens no form, so the first shown form is the project view of row 0.
        assertTrue(v.getShownForms().get(0) instanceof BaseShowParameter);
        list.clickHyperLink("shkd_advamount", 0);
        PermissionServiceHelper.grantSuperUser(7L);
        list.clickHyperLink("shkd_advamount", 0);
        list.clickHyperLink("shkd_payableamount", 1);
        // The receipts list filters on business type 101, status D and project 5; the payable list
        // from row 1 also filters on contract 9. One click ends in the single no-permission
        // message.
        assertEquals("bd_project 5 VIEW MainNewTabPage; shkd_contractinfo 9 VIEW MainNewTabPage; shkd_recbillrepbj [receivingtype.biztype = 101, billstatus = D, entry.project.id in [], entry.project.id = 5] MainNewTabPage; "
                + "shkd_finapbillrepbj [billstatus = C, detailentry.project.id in [], detailentry.project.id = 5, detailentry.shkd_contractinfo.id = 9] MainNewTabPage; [暂无查看权限，请联系管理员！]", shown(v));
    }
}
