/*
 * Tests the contract report data plugin over a store seeded with two contracts, HT01 of type A
 * managed by o1 and HT02 of type B managed by o2, and bills of many kinds created around March
 * 2024. query runs the plugin on a view whose date range is March 1 to March 31 and keys each
 * result row by contract number, so each case checks which contracts appear and the thirteen sums
 * per contract.
 */
package shkd.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static shkd.TestData.*;
import static shkd.fi.em.plugin.report.ContractBillReportFormPluginTest.*;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.report.ReportList;

/** 任务 26：合同关联单据报表数据 / job 26: contract report data */
public class ContractBillRptListPluginTest {

    /**
     * Sum column suffixes in output order; each maps to shkd_ + name + amount, except
     * receivabletotal, which has no amount suffix.
     */
    private static final String[] SUMS = {"purin", "purbill", "sale", "saleout", "advpay", "unverifipay", "paid", "payable", "rec",
            "receivabletotal", "adv", "unverifiadv", "received"};
    private DynamicObject o1, o2, c1, c2;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(7L);
        o1 = stored("bos_org");
        o2 = stored("bos_org");
        c1 = stored(K, "number", "HT01", "shkd_contracttype", "A", "shkd_manageorg", mul("bos_org", o1));
        c2 = stored(K, "number", "HT02", "shkd_contracttype", "B", "shkd_manageorg", mul("bos_org", o2));
        Date in = at(5, 10);
        // Of the purchase-in bills only the first two count toward HT01's 150: the 23:00 bill on
        // the 31st counts though the stop date is midnight of that day, day 0 is the last day of
        // February, day 32 is April 1, status B is excluded and the 900 bill has no contract.
        bill("im_purinbill", "C", at(1, 0), o1, K, c1, "curamountandtax", 100);
        bill("im_purinbill", "C", at(31, 23), o1, K, c1, "curamountandtax", 50);
        bill("im_purinbill", "C", at(0, 23), o1, K, c1, "curamountandtax", 1000);
        bill("im_purinbill", "C", at(32, 0), o1, K, c1, "curamountandtax", 1000);
        bill("im_purinbill", "B", in, o1, K, c1, "curamountandtax", 700);
        bill("im_purinbill", "C", in, o1, "curamountandtax", 900);
        bill("pm_purorderbill", "C", in, o1, K, c1, "curamountandtax", 200);
        bill("sm_salorder", "C", in, o1, K, c1, "curamountandtax", 300);
        bill("im_saloutbill", "C", in, o1, K, c1, "curamountandtax", 400);
        // Paybills in status D feed the paid sum (60 + 40 = 100), only type 202 feeds the advance
        // sum of 60, and its unverified part is e_unsettledlocalamt 20 rather than e_unsettledamt
        // 40; the status C paybill of 999 is ignored.
        bill("cas_paybill", "D", in, o1, K, c1, "paymenttype", "202", "e_payablelocamt", 60, "e_unsettledamt", 40, "e_unsettledlocalamt", 20);
        bill("cas_paybill", "D", in, o1, K, c1, "paymenttype", "201", "e_payablelocamt", 40);
        bill("cas_paybill", "C", in, o1, K, c1, "paymenttype", "201", "e_payablelocamt", 999);
        bill("ap_finapbill", "C", in, o1, K, c1, "unsettleamtbase", 70);
        bill("ar_finarbill", "C", in, o1, K, c1, "e_reclocalamt", 80, "e_unsettlelocalamt", 30);
        bill("cas_recbill", "D", in, o1, K, c1, "receivingtype", "101", "e_receivablelocamt", 90, "e_unsettledlocalamt", 10);
        bill("im_purinbill", "C", in, o2, K, c2, "curamountandtax", 5);
        // HT02's receipt is type 102, so it reaches the received sum of 15.5 while its advance sum
        // stays 0; HT01's type 101 receipt gives 90 to both.
        bill("cas_recbill", "D", in, o2, K, c2, "receivingtype", "102", "e_receivablelocamt", new BigDecimal("15.5"));
    }

    /**
     * Month 2 is March; the calendar is lenient, so day 0 gives February 29 and day 32 gives April
     * 1.
     */
    static Date at(int day, int hour) {
        return new GregorianCalendar(2024, 2, day, hour, 0).getTime();
    }

    /**
     * rowValues are field/value pairs put into one entry row named by entity prefix (detailentry
     * for ap, entry for cas and ar, billentry otherwise); a pair whose name ends in type also sets
     * a header business type record.
     */
    static void bill(String entity, String status, Date created, DynamicObject org, Object... rowValues) {
        DynamicObject b = record(entity, "billstatus", status, "createtime", created, "org", org, "openorg", org);
        for (int i = 0; i < rowValues.length; i += 2) {
            if (((String) rowValues[i]).endsWith("type")) {
                b.set((String) rowValues[i], record("bd_biztype", "biztype", rowValues[i + 1]));
            }
        }
        row(b, entity.startsWith("ap") ? "detailentry" : entity.matches("cas.*|ar.*") ? "entry" : "billentry", rowValues);
        DataStore.save(b);
    }

    static FormView open(String sourceMenu) {
        return ContractBillReportFormPluginTest.open(new ContractBillReportFormPlugin(), "shkd_contractreport", sourceMenu,
                "startdate", at(1, 0), "stopdate", at(31, 0));
    }

    private static TreeMap<String, String> query(FormView v) {
        v.query(new ContractBillRptListPlugin());
        IReportListModel m = ((ReportList) v.getControl("reportlistap")).getReportModel();
        TreeMap<String, String> rows = new TreeMap<>();
        for (int i = 0; i < m.getRowCount(); i++) {
            StringBuilder sb = new StringBuilder(m.getRowData(i).getString("shkd_conid"));
            for (String f : SUMS) {
                // stripTrailingZeros lets 150.00 compare as 150 and 15.50 as 15.5.
                sb.append(' ').append(m.getRowData(i).getBigDecimal("shkd_" + f + (f.endsWith("total") ? "" : "amount")).stripTrailingZeros().toPlainString());
            }
            rows.put(m.getRowData(i).getString("shkd_contractnum"), sb.toString());
        }
        return rows;
    }

    @Test
    public void oneRowPerContractWithTheSumsOfItsBills() {
        assertEquals("{HT01=" + c1.getPkValue() + " 150 200 300 400 60 20 100 70 80 30 90 10 90, HT02=" + c2.getPkValue()
                + " 5 0 0 0 0 0 0 0 0 0 0 0 15.5}", query(open(null)).toString());
    }

    @Test
    public void contractsOrgsTypeAndRolesNarrowTheRows() {
        FormView v = open(null);
        v.getModel().setValue("shkd_contracts", new Long[]{c2.getLong("id")});
        assertEquals("[HT02]", query(v).keySet().toString());
        v.getModel().setValue("shkd_contracts", null);
        v.getModel().setValue("shkd_contype", "A");
        assertEquals("[HT01]", query(v).keySet().toString());
        v.getModel().setValue("shkd_contype", null);
        v.getModel().setValue("shkd_orgs", new Long[]{o2.getLong("id")});
        assertEquals("[HT02]", query(v).keySet().toString());
        v = open("er");
        // From the "er" menu with no concat_role config no contract is shown at all.
        assertEquals("[]", query(v).keySet().toString());
        stored("shkd_config", "number", "concat_role", "shkd_value", "R1,R2");
        role("R2", 7L, o2, 8L, o1);
        role("R3", 7L, o1);
        // With R1 and R2 configured, user 7 holds only org o2 through R2, so only HT02 remains.
        assertEquals("[HT02]", query(v).keySet().toString());
    }
}
