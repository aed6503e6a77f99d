/*
 * Adds a toolbar action to a list that opens a new daily application form in a main tab, preset
 * for training through the reimbursetype and bizitem custom parameters. Other toolbar items are
 * not handled here.
 */
package shkd.fi.em.plugin.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.sdk.plugin.Plugin;

public class RemibillListPlugin extends AbstractListPlugin implements Plugin {

    @Override
    public void itemClick(ItemClickEvent evt){
        String itemKey = evt.getItemKey();

        if ("shkd_add".equals(itemKey)){
            BillShowParameter billShowParameter = new BillShowParameter();
            // MainNewTabPage opens the form as a new tab of the main page.
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setFormId("er_dailyapply_standard");
            billShowParameter.setCustomParam("reimbursetype", "train");
            billShowParameter.setCustomParam("bizitem","train");
            getView().showForm(billShowParameter);


        }


    }

}
