/*
 * Checks the submit-time warning that compares each reimbursement bill's per-project amounts with
 * the project's remaining cost amount. setUp registers the plugin on submit for all three bill
 * entities and stores org 029, projects A and B at 1000 each, and four earlier bills in statuses
 * C, E, A and G. The submit helper saves a new bill as status A, submits it, and requires success
 * and status B, so a warning is only a message and does not block submission.
 */
package shkd.fi.em.plugin.operate;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import shkd.TestData;

/** 任务 14：报销单提交按项目可用费用金额警告 */
public class ProjectCostAmountOpPluginTest {

    private static final String[] BILLS = {"er_tripreimbursebill", "er_publicreimbursebill", "er_dailyreimbursebill"};
    private DynamicObject lg, project, other;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        OperationServiceHelper.unregisterAll();
        for (String bill : BILLS) {
            OperationServiceHelper.register(bill, "submit", ProjectCostAmountOpPlugin::new);
        }
        lg = TestData.stored("bos_org", "number", "029");
        project = TestData.stored("bd_project", "name", "项目A", "shkd_costamount", new BigDecimal("1000"));
        other = TestData.stored("bd_project", "name", "项目B", "shkd_costamount", new BigDecimal("1000"));
        bill(BILLS[0], lg, "C", project, 300);
        bill(BILLS[1], lg, "E", project, 200);
        bill(BILLS[2], lg, "A", project, 900);
        bill(BILLS[2], lg, "G", other, 900);
    }

    /**
     * projectAmounts is read in pairs of project and Integer amount, each pair becoming one entry
     * row; trip bills use tripentry and tripappamount, the other two expenseentryentity and
     * expenseamount.
     */
    private DynamicObject bill(String entity, DynamicObject org, String status, Object... projectAmounts) {
        DynamicObject b = TestData.record(entity, "org", org, "billstatus", status);
        boolean trip = entity.equals(BILLS[0]);
        for (int i = 0; i < projectAmounts.length; i += 2) {
            TestData.row(b, trip ? "tripentry" : "expenseentryentity", "std_project", projectAmounts[i],
                    trip ? "tripappamount" : "expenseamount", new BigDecimal((Integer) projectAmounts[i + 1]));
        }
        return DataStore.save(b);
    }

    private List<String> submit(String entity, DynamicObject org, Object... projectAmounts) {
        DynamicObject b = bill(entity, org, "A", projectAmounts);
        OperationResult r = OperationServiceHelper.executeOperate("submit", entity, new DynamicObject[]{b},
                OperateOption.create());
        assertTrue(r.isSuccess());
        assertEquals("B", DataStore.get(entity, b.getPkValue()).getString("billstatus"));
        return r.getMessages();
    }

    @Test
    public void aboveRemainingCostAmountWarns() {
        // Project A has 1000 less the status C bill of 300 and the status E bill of 200, leaving
        // 500, while the status A draft of 900 is not counted. Two rows of 300 make 600, above
        // 500, and they yield a single message for the project rather than one per row.
        assertEquals(Arrays.asList("项目A可用费用金额不足,可用余额为500.00"),
                submit(BILLS[2], lg, project, 300, project, 300));
    }

    @Test
    public void billsSubmittedTogetherWarnEachForItsOwnProjects() {
        // Submitted in one call, only the bill on project A (600 against 500 left) is reported;
        // the bill for 50 on project B draws nothing.
        DynamicObject[] bills = {bill(BILLS[2], lg, "A", project, 600), bill(BILLS[2], lg, "A", other, 50)};
        assertEquals(Arrays.asList("项目A可用费用金额不足,可用余额为500.00"),
                OperationServiceHelper.executeOperate("submit", BILLS[2], bills, OperateOption.create()).getMessages());
    }

    @Test
    public void withinRemainingOrOtherOrgHasNoWarning() {
        // 500 against exactly 500 remaining gives no warning, so only an amount above the balance
        // warns.
        assertEquals(Arrays.asList(), submit(BILLS[0], lg, project, 500));
        // A bill of another org, numbered 031, draws no warning for 900 on project A.
        assertEquals(Arrays.asList(), submit(BILLS[1], TestData.stored("bos_org", "number", "031"), project, 900));
    }
}
