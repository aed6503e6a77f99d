/*
 * Saves receipt bills (cas_recbill) and payment bills (cas_paybill) with per-project entry amounts
 * in several statuses. It then opens shkd_apply_pay with project number no and checks that
 * PaymentSituationFormPlugin fills one row of six amounts in shkd_entryentity. It also checks the
 * tip shown for a missing number, and that btnok returns the single selected row and closes the
 * form while refusing any other selection.
 */
package shkd.fi.ap.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.TestData.row;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.DataStore;
import shkd.TestData;

/**
 * 任务 2：项目付款情况表单
 */
public class PaymentSituationFormPluginTest {

    private FormView view;
    private EntryGrid grid;

    @BeforeEach
    public void clearStore() {
        DataStore.clear();
    }

    /**
     * projectAmounts is read in pairs of project and amount. The amount goes through toString, so
     * both int and String values work, and every row of one bill uses the same amountField.
     */
    private void bill(String entity, String status, String amountField, Object... projectAmounts) {
        DynamicObject bill = TestData.record(entity, "billstatus", status);
        for (int i = 0; i < projectAmounts.length; i += 2) {
            row(bill, "entry", "project", projectAmounts[i], amountField, new BigDecimal(projectAmounts[i + 1].toString()));
        }
        DataStore.save(bill);
    }

    /**
     * no is left unset when it is null, so the missing-param tip can be reached. The method
     * returns the entry collection the plugin filled.
     */
    private DynamicObjectCollection open(String no) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("shkd_apply_pay");
        if (no != null) {
            p.setCustomParam("no", no);
        }
        view = new FormView(p, TestData.record("shkd_apply_pay"));
        view.addControl(new Control("btnok"));
        grid = view.addControl(new EntryGrid("shkd_entryentity"));
        view.addPlugin(new PaymentSituationFormPlugin());
        view.open();
        return view.getModel().getEntryEntity("shkd_entryentity");
    }

    @Test
    public void sumsReceiptsAndPaymentsOfTheProject() {
        DynamicObject p1 = TestData.stored("bd_project", "number", "P1");
        DynamicObject p2 = TestData.stored("bd_project", "number", "P2");
        // For P1, the receipts are 100 in status B, 200 in D and 1000 in A, and P2's 900 sits in
        // the D bill. The payments are 50 in D and 30 in C.
        bill("cas_recbill", "B", "e_receivablelocamt", p1, 100);
        bill("cas_recbill", "D", "e_receivablelocamt", p1, 200, p2, 900);
        bill("cas_recbill", "A", "e_receivablelocamt", p1, 1000);
        bill("cas_paybill", "D", "e_localamt", p1, 50);
        bill("cas_paybill", "C", "e_localamt", p1, 30);
        DynamicObjectCollection rows = open("P1");
        assertEquals(1, rows.size());
        // Five of the expected amounts trace back to the data: 300 = 100 + 200 (the B and D
        // receipts), 200 (the D receipt), 100 (the B receipt), 50 (the D payment) and 80 = 50 + 30
        // (the D and C payments). The A receipt of 1000 and P2's 900 appear in none of them.
        // compareTo is used so that scale does not matter.
        int[] expected = {300, 200, 100, 50, 80, 150};
        for (int i = 0; i < 6; i++) {
            assertEquals(0, BigDecimal.valueOf(expected[i]).compareTo(rows.get(0).getBigDecimal("shkd_amount" + (i + 1))), "shkd_amount" + (i + 1));
        }
        assertTrue(view.getTips().isEmpty());
    }

    @Test
    public void withoutProjectNumberTellsAndAddsNoRow() {
        assertTrue(open(null).isEmpty());
        assertEquals(Collections.singletonList("传入参数为空"), view.getTips());
    }

    @Test
    public void okReturnsTheOneSelectedRow() {
        // P9 has no bills, yet row 0 of the collection is later expected to be returned, so the
        // view holds a row even without any bills.
        DynamicObjectCollection rows = open("P9");
        assertFalse(view.click("btnok"));
        // Selecting index 0 twice counts as two selected rows and is refused in the same way as no
        // selection.
        grid.selectRows(0, 0);
        assertFalse(view.click("btnok"));
        assertEquals(Arrays.asList("请选择一行数据", "请选择一行数据"), view.getTips());
        assertNull(view.getReturnedData());
        assertFalse(view.isClosed());
        grid.selectRows(0);
        assertTrue(view.click("btnok"));
        assertSame(rows.get(0), view.getReturnedData());
        assertTrue(view.isClosed());
    }
}
