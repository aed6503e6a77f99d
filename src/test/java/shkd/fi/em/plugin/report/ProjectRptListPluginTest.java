/*
 * Tests the project report data plugin on projects grouped under a two-level project kind tree,
 * with bills dated March 3, 2024. open presets the date range and shkd_hidecontract false and
 * registers the contract-number and project-code columns; query flattens each result row into
 * group name, project code, contract number and four amounts cast to int.
 */
package shkd.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static shkd.TestData.*;
import static shkd.fi.em.plugin.report.ContractBillReportFormPluginTest.K;
import static shkd.fi.em.plugin.report.ContractBillRptListPluginTest.at;
import static shkd.fi.em.plugin.report.ContractBillRptListPluginTest.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.report.ReportList;

/** 任务 28：项目报表数据 / job 28: project report data */
public class ProjectRptListPluginTest {

    private ReportList list;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(7L);
        DynamicObject root = kind("01", null, false);
        DynamicObject a = kind("0101", root, true);
        DynamicObject b = kind("0102", root, true);
        DynamicObject p1 = project("P01", a);
        DynamicObject p3 = project("P03", b);
        DynamicObject k1 = stored(K, "number", "K1");
        DynamicObject k2 = stored(K, "number", "K2");
        DynamicObject org = stored("bos_org");
        Date d = at(3, 9);
        // P01 has a receipt of 100 on K1, a payment of 30 on K2 and a purchase-in of 10 without
        // contract; P02 in the same group only a payment of 20; P03 in group 0102 a receipt of 50
        // and a payable of 5 that no column read here shows.
        bill("cas_recbill", "D", d, org, "project", p1, K, k1, "receivingtype", "102", "e_receivablelocamt", 100);
        bill("cas_paybill", "D", d, org, "project", p1, K, k2, "paymenttype", "201", "e_payablelocamt", 30);
        bill("im_purinbill", "C", d, org, "project", p1, "curamountandtax", 10);
        bill("cas_paybill", "D", d, org, "project", project("P02", a), "paymenttype", "201", "e_payablelocamt", 20);
        bill("cas_recbill", "D", d, org, "project", p3, "receivingtype", "102", "e_receivablelocamt", 50);
        bill("ap_finapbill", "C", d, org, "project", p3, "unsettleamtbase", 5);
    }

    /**
     * Kinds sit at level 1 with longnumber equal to their number, or at level 2 under the root
     * with longnumber 01.<number>.
     */
    private static DynamicObject kind(String number, DynamicObject parent, boolean leaf) {
        return stored("bd_projectkind", "number", number, "name", "G" + number, "enable", true, "status", "C", "isleaf", leaf,
                "level", parent == null ? 1 : 2, "parent", parent, "longnumber", parent == null ? number : "01." + number);
    }

    private static DynamicObject project(String number, DynamicObject group) {
        return stored("bd_project", "number", number, "longnumber", number, "group", group);
    }

    private FormView open() {
        FormView v = ContractBillReportFormPluginTest.open(new ProjectReportFormPlugin(), "shkd_projectreport", null,
                "shkd_hidecontract", false, "startdate", at(1, 0), "stopdate", at(31, 0));
        list = v.getControl("reportlistap");
        list.addColumn("shkd_contractnum");
        list.addColumn("shkd_projectcode");
        return v;
    }

    private List<String> query(FormView v) {
        v.query(new ProjectRptListPlugin());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getReportModel().getRowCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (String f : "progroupname projectcode contractnum receivedamount paidamount paydiff purinamount".split(" ")) {
                Object x = list.getReportModel().getRowData(i).get("shkd_" + f);
                // Amounts are compared as int; every amount in this data is whole.
                sb.append(x instanceof BigDecimal ? ((BigDecimal) x).intValue() : x).append(' ');
            }
            rows.add(sb.toString().trim());
        }
        return rows;
    }

    @Test
    public void projectRowsUnderTheirGroupSubtotalsInOrder() {
        // Each group row, with code "-", comes before its projects and sums them, and paydiff is
        // received less paid: P01 gives 100 - 30 = 70, group 0101 adds P02's -20 for 50, and root
        // 01 adds group 0102's 50 for 100.
        assertEquals("[G01 - null 150 50 100 10, G0101 - null 100 50 50 10, G0101 P01 null 100 30 70 10, G0101 P02 null 0 20 -20 0,"
                + " G0102 - null 50 0 50 0, G0102 P03 null 50 0 50 0]", query(open()).toString());
        // With the switch false the contract column, added first, is hidden and the project code
        // column is shown.
        assertEquals(true, ((ReportColumn) list.getColumns().get(0)).isHide());
        assertEquals(false, ((ReportColumn) list.getColumns().get(1)).isHide());
    }

    @Test
    public void hideContractGivesOneRowPerProjectAndContract() {
        FormView v = open();
        // The first query runs before the switch changes, so the second checks a re-query on the
        // same view.
        query(v);
        v.getModel().setValue("shkd_hidecontract", true);
        List<String> rows = query(v);
        Collections.sort(rows);
        // Only bills with a contract remain, one row for each of K1 and K2 under P01, so the
        // purchase-in, P02 and all of group 0102 drop out; rows are sorted because their order is
        // not asserted here.
        assertEquals("[G01 - - 100 30 70 0, G0101 - - 100 30 70 0, G0101 P01 K1 100 0 100 0, G0101 P01 K2 0 30 -30 0]", rows.toString());
        assertEquals(false, ((ReportColumn) list.getColumns().get(0)).isHide());
    }
}
