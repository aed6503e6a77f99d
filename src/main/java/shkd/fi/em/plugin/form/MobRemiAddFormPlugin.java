/*
 * Adds two buttons to a mobile page, each opening a mobile expense form preset for training. One
 * opens the public reimbursement bill and the other the daily application bill. Both pass
 * reimbursetype and bizitem as train in the show parameter.
 */
package shkd.fi.em.plugin.form;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.fi.er.model.FormModel;
import kd.fi.er.model.MainPageModel;
import kd.sdk.plugin.Plugin;

public class MobRemiAddFormPlugin extends AbstractMobBillPlugIn implements Plugin {

    @Override


    public void registerListener(EventObject e) {
        // 添加菜单按钮点击事件
        this.addClickListeners("shkd_train_apply" ,"shkd_train");

    }


    /**
     * Both branches build the form the same way and differ only in the form id given to
     * MainPageModel.
     */
    public void click(EventObject evt) {


        Control key = (Control) evt.getSource();
        if ("shkd_train".equals(key.getKey())) {
            MainPageModel mainPageModel = new MainPageModel("er_publicreimbursebill_mob", null, "6", false);
            // The form model takes id, name, type and callback from the page model; its show
            // parameter then carries the two custom parameters.
            FormModel formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(), mainPageModel.getFormType(), mainPageModel.getCallBack());
            FormShowParameter formShowParameter = formModel.getFormShowParameter();
            formShowParameter.setCustomParam("reimbursetype", "train");
            formShowParameter.setCustomParam("bizitem","train");
            this.getView().showForm(formShowParameter);

        }else if ("shkd_train_apply".equals(key.getKey())) {
            MainPageModel mainPageModel = new MainPageModel("er_dailyapplybill_mob", null, "6", false);
            FormModel formModel = new FormModel(mainPageModel.getFormId(), mainPageModel.getFormName(), mainPageModel.getFormType(), mainPageModel.getCallBack());
            FormShowParameter formShowParameter = formModel.getFormShowParameter();
            formShowParameter.setCustomParam("reimbursetype", "train");
            formShowParameter.setCustomParam("bizitem","train");
            this.getView().showForm(formShowParameter);

        }

    }
}
