/*
 * Registers FinapBillSumbitOpPlugin for submit on ap_finapbill and saves orgs 029 and 030, project
 * P1 with shkd_kickbackamount 1000, and a set of existing bills. It then submits new bills for P1.
 * For orgs 029 and 030, a submit is expected to fail with a message when the org's own B and C
 * bills plus the new bill exceed the kickback amount. Org 031, bills without an org, bills without
 * rows and rows without a project all pass.
 */
package shkd.fi.ap.plugin.operate;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import shkd.TestData;

/** 任务 9：应付单提交按项目反点金额校验 */
public class FinapBillSumbitOpPluginTest {

    /**
     * lg and gd are orgs 029 and 030.
     */
    private DynamicObject lg, gd, project;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        OperationServiceHelper.unregisterAll();
        OperationServiceHelper.register("ap_finapbill", "submit", FinapBillSumbitOpPlugin::new);
        lg = TestData.stored("bos_org", "number", "029");
        gd = TestData.stored("bos_org", "number", "030");
        project = TestData.stored("bd_project", "number", "P1", "shkd_kickbackamount", new BigDecimal("1000"));
        // For lg, the 300 in B and the 200 in C count toward the total, while the 900 in A does
        // not. gd's 900 in B counts only for gd.
        bill(lg, "B", 300);
        bill(lg, "C", 200);
        bill(lg, "A", 900);
        bill(gd, "B", 900);
    }

    private DynamicObject bill(DynamicObject org, String status, int total) {
        DynamicObject b = TestData.record("ap_finapbill", "org", org, "billstatus", status,
                "pricetaxtotal", new BigDecimal(total));
        TestData.row(b, "detailentry", "project", project);
        return DataStore.save(b);
    }

    /**
     * Saves a new status-A bill for org with project P1 and submits it. It checks the result, and
     * expects the stored status to become B on success and stay A on failure. The messages are
     * returned joined by |.
     */
    private String submit(DynamicObject org, int total, boolean success) {
        DynamicObject b = bill(org, "A", total);
        OperationResult r = OperationServiceHelper.executeOperate("submit", "ap_finapbill",
                new DynamicObject[]{b}, OperateOption.create());
        assertEquals(success, r.isSuccess());
        assertEquals(success ? "B" : "A", DataStore.get("ap_finapbill", b.getPkValue()).getString("billstatus"));
        return String.join("|", r.getMessages());
    }

    @Test
    public void overKickbackAmountStopsSubmit() {
        // As a worked example, 300 + 200 + 600 = 1100, which is above 1000, so the submit fails.
        // The message shows both sums with two decimals.
        assertEquals("项目为【P1】的财务应付单应付金额汇总(1100.00)大于项目的佣金金额(1000.00)", submit(lg, 600, false));
    }

    @Test
    public void withinAmountOrUncheckedOrgIsSubmittedButOrg030CountsItsOwnBills() {
        // For lg, 300 + 200 + 500 = 1000, which is not above 1000, so the submit passes. Org 031
        // is not checked even at 5000. For gd, 900 + 200 = 1100, so the submit fails.
        assertEquals("", submit(lg, 500, true));
        assertEquals("", submit(TestData.stored("bos_org", "number", "031"), 5000, true));
        assertTrue(submit(gd, 200, false).contains("(1100.00)"));
    }

    @Test
    public void billWithoutOrgRowsOrProjectIsNotChecked() {
        DynamicObject noRows = TestData.record("ap_finapbill", "org", lg, "billstatus", "A", "pricetaxtotal", new BigDecimal(5000));
        DynamicObject noProject = TestData.record("ap_finapbill", "org", gd, "billstatus", "A", "pricetaxtotal", new BigDecimal(5000));
        TestData.row(noProject, "detailentry", "project", null);
        // bill(null, ...) has no org but still has a P1 row, noRows has no entry rows, and
        // noProject has one row whose project is null. All three pass at 5000 in a single batch.
        assertTrue(OperationServiceHelper.executeOperate("submit", "ap_finapbill", new DynamicObject[]{bill(null, "A", 5000),
                DataStore.save(noRows), DataStore.save(noProject)}, OperateOption.create()).isSuccess());
    }

    @Test
    public void billsSubmittedTogetherCountEachOther() {
        // In one batch, first brings P1 to 300 + 200 + 300 = 800 and passes. other's 600 stays
        // within P2's 700. second then brings P1 to 1100 and is the only bill refused, so bills
        // earlier in a batch count toward later ones.
        DynamicObject first = bill(lg, "A", 300), second = bill(lg, "A", 300);
        DynamicObject other = TestData.record("ap_finapbill", "org", lg, "billstatus", "A", "pricetaxtotal", new BigDecimal(600));
        TestData.row(other, "detailentry", "project", TestData.stored("bd_project", "number", "P2", "shkd_kickbackamount", new BigDecimal("700")));
        OperationResult r = OperationServiceHelper.executeOperate("submit", "ap_finapbill",
                new DynamicObject[]{first, DataStore.save(other), second}, OperateOption.create());
        assertEquals("B", DataStore.get("ap_finapbill", first.getPkValue()).getString("billstatus"));
        assertEquals("B", DataStore.get("ap_finapbill", other.getPkValue()).getString("billstatus"));
        assertEquals("A", DataStore.get("ap_finapbill", second.getPkValue()).getString("billstatus"));
        assertTrue(r.getMessages().get(0).contains("(1100.00)"));
    }
}
