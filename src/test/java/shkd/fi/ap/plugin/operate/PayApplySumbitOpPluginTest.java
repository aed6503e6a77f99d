/*
 * Registers PayApplySumbitOpPlugin for submit on ap_payapply and saves receipts for P1 by org and
 * status. It then submits applications by key. Every submit is expected to succeed and reach
 * status B. Warnings appear only in the messages, for org 029, when a project's applied amount
 * exceeds its counted receipts or the project has no counted receipts.
 */
package shkd.fi.ap.plugin.operate;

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

/** 任务 10：付款申请单提交按项目收款金额警告 */
public class PayApplySumbitOpPluginTest {

    private DynamicObject lg, gd, p1, p2;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        OperationServiceHelper.unregisterAll();
        OperationServiceHelper.register("ap_payapply", "submit", PayApplySumbitOpPlugin::new);
        lg = TestData.stored("bos_org", "number", "029");
        gd = TestData.stored("bos_org", "number", "030");
        p1 = TestData.stored("bd_project", "number", "P1");
        p2 = TestData.stored("bd_project", "number", "P2");
        // lg's receipts of 300 + 200 in D count, for 500 in total, while its 1000 in C does not.
        // gd has 1000 in D. Each amount becomes one P1 row of e_actamt.
        receipt(lg, "D", 300, 200);
        receipt(lg, "C", 1000);
        receipt(gd, "D", 1000);
    }

    private void receipt(DynamicObject org, String status, int... amounts) {
        DynamicObject r = TestData.record("cas_recbill", "org", org, "billstatus", status);
        for (int a : amounts) {
            TestData.row(r, "entry", "project", p1, "e_actamt", new BigDecimal(a));
        }
        DataStore.save(r);
    }

    /**
     * Arguments come in pairs of project and Integer amount. A new status-A application is saved
     * and submitted by its key, and it must succeed and end in B whatever warnings it gets.
     */
    private List<String> submit(DynamicObject org, Object... projectAmounts) {
        DynamicObject a = TestData.record("ap_payapply", "settleorg", org, "billstatus", "A");
        for (int i = 0; i < projectAmounts.length; i += 2) {
            TestData.row(a, "entry", "project", projectAmounts[i], "e_applyamount", new BigDecimal((Integer) projectAmounts[i + 1]));
        }
        DataStore.save(a);
        OperationResult r = OperationServiceHelper.executeOperate("submit", "ap_payapply",
                new Object[]{a.getPkValue()}, OperateOption.create());
        assertTrue(r.isSuccess());
        assertEquals("B", DataStore.get("ap_payapply", a.getPkValue()).getString("billstatus"));
        return r.getMessages();
    }

    @Test
    public void applyAboveReceiptsWarnsAndIsSubmitted() {
        // As a worked example, the P1 rows 250 + 350 = 600, which is above 500, giving the amount
        // warning. P2 has no counted receipts for lg, giving the empty-receipts warning.
        List<String> messages = submit(lg, p2, 100, p1, 250, p1, 350);
        assertTrue(messages.contains("项目为【P1】的申请金额(600.00)大于收款单收款金额汇总(500.00)!"));
        assertTrue(messages.contains("项目【P2】的已收款状态的收款单金额为空！"));
    }

    @Test
    public void withinReceiptsOrOtherOrNoOrgOrProjectHasNoWarning() {
        // P1's 500 equals its receipts, so there is no warning, and the row with a null project is
        // skipped. With no org, or with org 030, even P2 without receipts gives no warning.
        assertEquals(Arrays.asList(), submit(lg, null, 100, p1, 500));
        assertEquals(Arrays.asList(), submit(null, p2, 100));
        assertEquals(Arrays.asList(), submit(gd, p2, 100));
    }
}
