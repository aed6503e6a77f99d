/*
 * Tests SalaryGrantConvertPlugin.afterFieldMapping. It fills every pushed-down
 * er_publicreimbursebill with the current user's main job: the entry row whose ispartjob is false
 * gives org_id (its dept), company_id (the company above that dept) and applierpositionstr (its
 * position). loginWithJobs stores a bos_user with one job row per argument triple and makes it the
 * current user. convert wraps two fresh bills in an ExtendedDataEntitySet, sets the target main
 * type, fires the event and returns the bills. Without a main job, or without a company above its
 * dept, the plugin throws KDBizException.
 */
package shkd.fi.em.plugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static shkd.TestData.record;
import static shkd.TestData.row;
import static shkd.TestData.stored;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;

/** 任务 16：薪资发放下推时按当前用户主职填部门、公司与职位 */
public class SalaryGrantConvertPluginTest {

    private DynamicObject company;
    private DynamicObject dept;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        company = stored("bos_org", "iscompany", true);
        // D1's parent is an org whose own parent is the company, so the lookup has to climb more
        // than one level to find the company.
        dept = stored("bos_org", "number", "D1", "parent", stored("bos_org", "parent", company));
    }

    private void loginWithJobs(Object... dptPartjobPosition) {
        DynamicObject user = record("bos_user");
        // Arguments come in triples (dpt, ispartjob, position); a count that is not a multiple of
        // three would index past the end of the array.
        for (int i = 0; i < dptPartjobPosition.length; i += 3) {
            row(user, "entryentity", "dpt", dptPartjobPosition[i], "ispartjob", dptPartjobPosition[i + 1],
                    "position", dptPartjobPosition[i + 2]);
        }
        RequestContext.get().setCurrUserId(DataStore.save(user).getLong("id"));
    }

    private DynamicObject[] convert() {
        DynamicObject[] bills = {record("er_publicreimbursebill"), record("er_publicreimbursebill")};
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        for (DynamicObject bill : bills) {
            set.add("er_publicreimbursebill", new ExtendedDataEntity(bill));
        }
        SalaryGrantConvertPlugin plugin = new SalaryGrantConvertPlugin();
        plugin.setTgtMainType(new MainEntityType("er_publicreimbursebill"));
        plugin.afterFieldMapping(new AfterFieldMappingEventArgs(set));
        return bills;
    }

    @Test
    public void fillsMainJobDeptCompanyAndPosition() {
        // The part job sits at an org that is itself a company. The expected values therefore show
        // that part-time rows are ignored even when they would give a company directly.
        loginWithJobs(stored("bos_org", "iscompany", true), true, "顾问", dept, false, "会计");
        for (DynamicObject bill : convert()) {
            assertEquals(dept.getPkValue(), bill.get("org_id"));
            assertEquals(company.getPkValue(), bill.get("company_id"));
            assertEquals("会计", bill.get("applierpositionstr"));
        }
    }

    @Test
    public void failsWithoutMainJobOrCompany() {
        // Only a part job exists, so there is no main dept.
        loginWithJobs(dept, true, "顾问");
        assertEquals("当前用户没有配置主部门。", assertThrows(KDBizException.class, this::convert).getMessage());
        // D2 has no parent, so the main dept is found but no company lies above it.
        loginWithJobs(stored("bos_org", "number", "D2"), false, "会计");
        assertEquals("申请人公司为空，请联系管理员设置。", assertThrows(KDBizException.class, this::convert).getMessage());
    }
}
