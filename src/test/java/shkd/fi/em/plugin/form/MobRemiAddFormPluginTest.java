/*
 * Tests MobRemiAddFormPlugin. Clicking shkd_train shows er_publicreimbursebill_mob and clicking
 * shkd_train_apply shows er_dailyapplybill_mob, each with the custom params reimbursetype and
 * bizitem set to "train".
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static shkd.TestData.record;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.orm.DataStore;

/** 任务 21：移动端报销菜单打开培训对公报销与日常申请 */
public class MobRemiAddFormPluginTest {

    @BeforeEach
    public void setUp() {
        DataStore.clear();
    }

    @Test
    public void menuButtonsShowTheTrainForms() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("shkd_mob_remiadd");
        FormView v = new FormView(p, record("shkd_mob_remiadd"));
        // Both buttons are added before open, so they exist when the plugin runs during open.
        v.addControl(new Control("shkd_train"));
        v.addControl(new Control("shkd_train_apply"));
        v.addPlugin(new MobRemiAddFormPlugin());
        v.open();
        v.click("shkd_train");
        v.click("shkd_train_apply");
        List<FormShowParameter> shown = v.getShownForms();
        // One form is shown per click, in click order, which is why index 0 is the reimbursement
        // form and index 1 the apply form.
        assertEquals(2, shown.size());
        assertEquals("er_publicreimbursebill_mob", shown.get(0).getFormId());
        assertEquals("er_dailyapplybill_mob", shown.get(1).getFormId());
        for (FormShowParameter f : shown) {
            assertEquals("train", f.getCustomParam("reimbursetype"));
            assertEquals("train", f.getCustomParam("bizitem"));
        }
    }
}
