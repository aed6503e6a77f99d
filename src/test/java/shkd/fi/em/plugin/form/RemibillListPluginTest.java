/*
 * Tests RemibillListPlugin on the er_dailyreimbursebill list. Clicking the toolbar item shkd_add
 * shows er_dailyapply_standard in a main new tab with reimbursetype and bizitem set to "train",
 * while clicking tblnew shows no form.
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.DataStore;

/** 任务 23：报销列表新增按钮打开培训日常申请 */
public class RemibillListPluginTest {

    @BeforeEach
    public void setUp() {
        DataStore.clear();
    }

    @Test
    public void addShowsTrainApplyInANewTab() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("er_dailyreimbursebill");
        FormView v = new FormView(p, null);
        v.addControl(new Toolbar("toolbarap", "tblnew", "shkd_add"));
        v.addPlugin(new RemibillListPlugin());
        v.open();
        assertTrue(v.clickItem("tblnew"));
        // tblnew causes no form to be shown, so the plugin reacts only to shkd_add.
        assertTrue(v.getShownForms().isEmpty());
        assertTrue(v.clickItem("shkd_add"));
        // Exactly one form is shown for shkd_add.
        assertEquals(1, v.getShownForms().size());
        FormShowParameter f = v.getShownForms().get(0);
        assertEquals("er_dailyapply_standard", f.getFormId());
        assertEquals(ShowType.MainNewTabPage, f.getOpenStyle().getShowType());
        assertEquals("train", f.getCustomParam("reimbursetype"));
        assertEquals("train", f.getCustomParam("bizitem"));
    }
}
