/*
 * Opens an ap_finapbill form with two entry rows: row 0 is linked to saved project P001 and row 1
 * has no project. It adds a toolbar holding shkd_payment and the entry grid, then exercises
 * FinApBillPlugin's button. With exactly one selected row that has a project, the button is
 * expected to open shkd_apply_pay modally, carrying the row index, the project number and a close
 * callback. Zero rows, several rows or a row without a project are expected to give tips instead.
 */
package shkd.fi.ap.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.TestData.row;
import static shkd.TestData.stored;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.orm.DataStore;
import shkd.TestData;

/**
 * 任务 1：应付单「付款情况」按钮
 */
public class FinApBillPluginTest {

    private FormView view;
    private EntryGrid grid;

    @BeforeEach
    public void open() {
        // The store is cleared first so that projects and bills saved by an earlier test do not
        // remain.
        DataStore.clear();
        DynamicObject bill = TestData.record("ap_finapbill");
        row(bill, "entry", "project", stored("bd_project", "number", "P001"));
        // This second row has no project, and needsExactlyOneRowWithAProject selects it to reach
        // the empty-project tip.
        row(bill, "entry");
        BillShowParameter p = new BillShowParameter();
        p.setFormId("ap_finapbill");
        view = new FormView(p, DataStore.save(bill));
        view.addControl(new Toolbar("advcontoolbarap2", "shkd_payment"));
        grid = view.addControl(new EntryGrid("entry"));
        view.addPlugin(new FinApBillPlugin());
        view.open();
    }

    @Test
    public void oneRowShowsPaymentSituationOfItsProject() {
        grid.selectRows(0);
        assertTrue(view.clickItem("shkd_payment"));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("shkd_apply_pay", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // The custom param row is the selected grid index, 0 here, and no is the number of that
        // row's project, P001.
        assertEquals(0, (int) shown.getCustomParam("row"));
        assertEquals("P001", shown.getCustomParam("no"));
        // The close callback's action id equals the button key, shkd_payment.
        assertEquals("shkd_payment", shown.getCloseCallBack().getActionId());
        assertTrue(view.getTips().isEmpty());
    }

    @Test
    public void needsExactlyOneRowWithAProject() {
        // The first two clicks return false and the third returns true. All three only add a tip
        // and open no form, and the tips come in click order.
        assertFalse(view.clickItem("shkd_payment"));
        grid.selectRows(0, 1);
        assertFalse(view.clickItem("shkd_payment"));
        grid.selectRows(1);
        assertTrue(view.clickItem("shkd_payment"));
        assertEquals(Arrays.asList("未选中分录", "请选择一行分录", "分录行项目为空"), view.getTips());
        assertTrue(view.getShownForms().isEmpty());
    }
}
