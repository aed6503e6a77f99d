/*
 * Tests PurchasebillPlugin.afterBuildDrawFilter, which limits the fa_purchasebill rows that can be
 * drawn into an er_publicreimbursebill to those whose assetunit is the target bill's costcompany.
 * draw wraps a target record and an existing filter in the event args, runs the plugin and returns
 * the plug filter. drawable loads purchase bills with that filter and lists their numbers in load
 * order. Without a cost company the plugin leaves the existing filter as it is, null included.
 */
package shkd.fi.em.plugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static shkd.TestData.record;
import static shkd.TestData.stored;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** 任务 15：拉单时按目标单费用承担公司过滤源单 */
public class PurchasebillPluginTest {

    private DynamicObject companyA;
    private DynamicObject companyB;

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        companyA = stored("bos_org", "number", "A");
        companyB = stored("bos_org", "number", "B");
        // The four bills cover each pairing of status (C or A) with company (A or B), so each
        // filter below selects a distinct subset.
        source("P1", "C", companyA);
        source("P2", "C", companyB);
        source("P3", "A", companyA);
        source("P4", "A", companyB);
    }

    private void source(String no, String status, DynamicObject assetunit) {
        stored("fa_purchasebill", "billno", no, "billstatus", status, "assetunit", assetunit);
    }

    private QFilter draw(DynamicObject costcompany, QFilter existing) {
        AfterBuildDrawFilterEventArgs e = new AfterBuildDrawFilterEventArgs(
                record("er_publicreimbursebill", "costcompany", costcompany), existing);
        new PurchasebillPlugin().afterBuildDrawFilter(e);
        return e.getPlugFilter();
    }

    private List<String> drawable(QFilter filter) {
        List<String> nos = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load("fa_purchasebill", "billno", new QFilter[]{filter})) {
            nos.add(bill.getString("billno"));
        }
        return nos;
    }

    @Test
    public void drawsOnlyBillsOfTheCostCompany() {
        // With no existing filter, only company A's bills P1 and P3 remain, whatever their status.
        assertEquals(Arrays.asList("P1", "P3"), drawable(draw(companyA, null)));
    }

    @Test
    public void andsWithTheFilterThereAndSkipsWithoutCompany() {
        // The company condition is ANDed with billstatus = C: company B plus status C leaves only
        // P2.
        assertEquals(Arrays.asList("P2"), drawable(draw(companyB, new QFilter("billstatus", "=", "C"))));
        // No cost company and no filter gives no filter at all.
        assertNull(draw(null, null));
        QFilter existing = new QFilter("billstatus", "=", "A");
        // Without a cost company the plugin returns the very instance passed in.
        assertSame(existing, draw(null, existing));
        // The filter is left as it was: it still matches both status-A bills, P3 and P4, across
        // both companies.
        assertEquals(Arrays.asList("P3", "P4"), drawable(existing));
    }
}
