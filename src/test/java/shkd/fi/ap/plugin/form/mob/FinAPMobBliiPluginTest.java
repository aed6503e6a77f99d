/*
 * Opens an ap_finapbill with two entry rows, only row 1 linked to project P001, and adds
 * shkd_btnok and FinAPMobBliiPlugin. Clicking the button is expected to use the entry's current
 * row, not a grid selection. With row 1 current, it opens shkd_mob_apply_pay modally with row 1
 * and no P001. With row 0 current, which has no project, it adds a tip and opens no further form.
 */
package shkd.fi.ap.plugin.form.mob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.TestData.row;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.orm.DataStore;
import shkd.TestData;

/**
 * 任务 3：移动端应付单「付款情况」按钮
 */
public class FinAPMobBliiPluginTest {

    @BeforeEach
    public void clearStore() {
        DataStore.clear();
    }

    @Test
    public void showsPaymentSituationOfTheCurrentRowsProject() {
        DynamicObject bill = TestData.record("ap_finapbill");
        row(bill, "entry");
        row(bill, "entry", "project", TestData.stored("bd_project", "number", "P001"));
        BillShowParameter p = new BillShowParameter();
        p.setFormId("ap_finapbill");
        FormView view = new FormView(p, DataStore.save(bill));
        view.addControl(new Control("shkd_btnok"));
        view.addPlugin(new FinAPMobBliiPlugin());
        view.open();

        // The current row index decides whose project is used, so the test sets it before each
        // click.
        view.getModel().setEntryCurrentRowIndex("entry", 1);
        view.click("shkd_btnok");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("shkd_mob_apply_pay", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(1, (int) shown.getCustomParam("row"));
        assertEquals("P001", shown.getCustomParam("no"));
        assertTrue(view.getTips().isEmpty());

        view.getModel().setEntryCurrentRowIndex("entry", 0);
        view.click("shkd_btnok");
        assertEquals(Collections.singletonList("关联项目为空"), view.getTips());
        // The one shown form is still the one opened by the first click.
        assertEquals(1, view.getShownForms().size());
    }
}
