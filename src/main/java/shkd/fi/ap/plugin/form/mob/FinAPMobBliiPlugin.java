/*
 * On the mobile bill, the shkd_btnok button opens a modal form for the project of the current
 * "entry" row. click checks the row index and the project, then passes the row index as "row" and
 * the project number as "no". It also registers a close callback on this plugin under the action
 * id "shkd_payment", so data returned by the opened form comes back here.
 */
package shkd.fi.ap.plugin.form.mob;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.sdk.plugin.Plugin;

public class FinAPMobBliiPlugin extends AbstractMobBillPlugIn implements Plugin {
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("shkd_btnok");
    }

    /*
    按钮的点击事件
     */
    @Override
    public void click(EventObject evt) {
        //监听事件
        Control source = (Control) evt.getSource();
        if ("shkd_btnok".equals(source.getKey())) {
            //获取当前行
            int row = this.getModel().getEntryCurrentRowIndex("entry");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entry");
            // A negative index or one past the end of the entry ends the click with no message.
            if (row < 0 || row >= entryEntity.size()) {
                return;
            }
            //获取当前行数据
            DynamicObject rowData = entryEntity.get(row);
            DynamicObject project = rowData.getDynamicObject("project");
            // Without a project there is no number to pass as "no", so the form is not opened.
            if (project == null) {
                this.getView().showTipNotification("关联项目为空");
                return;
            }
            String projectNumber = project.getString("number");

            //打开应付情况界面
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("row", row);
            formShowParameter.setCustomParam("no", projectNumber);
            formShowParameter.setFormId("shkd_mob_apply_pay");
            // 设置回调函数
            CloseCallBack closeCallBack = new CloseCallBack(this, "shkd_payment");
            formShowParameter.setCloseCallBack(closeCallBack);
            //打开界面
            this.getView().showForm(formShowParameter);
        }
    }
}
