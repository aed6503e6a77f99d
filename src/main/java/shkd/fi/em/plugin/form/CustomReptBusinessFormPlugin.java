/*
 * Hides every toolbar button except the close button on a form opened from one of two report
 * pages. The form's runtime metadata is read to list its controls, and each bar item other than
 * bar_close is made invisible. Opened from any other parent, the form is left as it is.
 */
package shkd.fi.em.plugin.form;

import java.util.EventObject;

import kd.bos.entity.MainEntityType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.BarItemAp;

public class CustomReptBusinessFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        if("shkd_contractreport".equals(parentFormId)||"shkd_projectreport".equals(parentFormId)){
            MainEntityType mainType = this.getModel().getDataEntityType();
            // Metadata is read by the entity number of the bound model, so the runtime form layout
            // supplies the button keys.
            FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(mainType.getName(), MetaCategory.Form), MetaCategory.Form);
            for (ControlAp<?> control : formMeta.getItems()) {
                if (control instanceof BarItemAp && !"bar_close".equals(control.getKey())) {
                    this.getView().setVisible(false, new String[]{control.getKey()});
                }
            }
        }
    }
}
