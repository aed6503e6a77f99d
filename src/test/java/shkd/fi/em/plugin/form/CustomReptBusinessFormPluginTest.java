/*
 * Tests CustomReptBusinessFormPlugin. When a shkd_contractinfo bill is opened with
 * shkd_contractreport or shkd_projectreport as its parent form, it hides every bar item except
 * bar_close and leaves other controls alone. With any other parent it changes nothing. Metadata
 * with three bar items and one plain control is registered, one record is stored, and the bill is
 * opened once per parent.
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormView;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.orm.DataStore;
import shkd.TestData;

/** 任务 18：从报表打开的业务单据只留关闭按钮 / job 18: forms opened from the reports keep only bar_close */
public class CustomReptBusinessFormPluginTest {

    @Test
    public void hidesEveryBarItemButCloseWhenOpenedFromAReport() {
        DataStore.clear();
        FormMetadata meta = new FormMetadata("shkd_contractinfo");
        for (String key : new String[]{"bar_new", "bar_save", "bar_close", "shkd_name"}) {
            // Keys starting with "bar" become BarItemAp entries, so the plugin can tell toolbar
            // items from the field shkd_name.
            ControlAp<?> item = key.startsWith("bar") ? new BarItemAp() : new ControlAp<Object>();
            item.setKey(key);
            meta.getItems().add(item);
        }
        MetadataDao.register(meta);
        Object id = TestData.stored("shkd_contractinfo", "number", "K1").getPkValue();
        for (String parent : new String[]{"shkd_contractreport", "shkd_projectreport", "shkd_other"}) {
            BillShowParameter p = new BillShowParameter();
            p.setFormId("shkd_contractinfo");
            p.setPkId(id);
            p.setParentFormId(parent);
            FormView v = new FormView(p, null);
            v.addPlugin(new CustomReptBusinessFormPlugin());
            v.open();
            // getVisible gives null for a control whose visibility was never set. For report
            // parents only bar_new and bar_save get false; for shkd_other nothing is set.
            String hidden = "shkd_other".equals(parent) ? "null null null null" : "false false null null";
            // The parent id is the assertion message, so a failure names the iteration.
            assertEquals(hidden, v.getVisible("bar_new") + " " + v.getVisible("bar_save") + " " + v.getVisible("bar_close") + " " + v.getVisible("shkd_name"), parent);
        }
    }
}
