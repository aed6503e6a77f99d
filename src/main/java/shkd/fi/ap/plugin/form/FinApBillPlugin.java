/*
 * Adds a guarded "shkd_payment" button to a bill form's "advcontoolbarap2" toolbar.
 * beforeItemClick cancels the click unless exactly one row of the "entry" grid is selected.
 * itemClick then reads that row's project and opens the "shkd_apply_pay" form as a modal dialog,
 * passing the row index and the project number. A close callback tagged with the same key routes
 * the dialog's result back to closedCallBack. itemClick relies on beforeItemClick having run
 * first, which is what makes entry[0] exist.
 */
package shkd.fi.ap.plugin.form;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.sdk.plugin.Plugin;

public class FinApBillPlugin extends AbstractBillPlugIn implements Plugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener, neither beforeItemClick nor itemClick would fire for this
        // toolbar's items.
        Toolbar toolbar = this.getView().getControl("advcontoolbarap2");
        toolbar.addItemClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("shkd_payment".equals(itemKey)) {
            EntryGrid entryGrid = this.getView().getControl("entry");
            int[] entries = entryGrid.getSelectRows();
            // The two checks are independent: no selection and a multi-row selection are each
            // cancelled with their own tip.
            if (entries.length == 0) {
                evt.setCancel(true);
                this.getView().showTipNotification("未选中分录");
            }
            if (entries.length > 1) {
                evt.setCancel(true);
                this.getView().showTipNotification("请选择一行分录");
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.click(evt);
        String itemKey = evt.getItemKey();
        if ("shkd_payment".equals(itemKey)) {
            EntryGrid entryGrid = this.getView().getControl("entry");
            int[] entry = entryGrid.getSelectRows();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entry");
            // The grid's selected row index is used directly as the index into the entry
            // collection.
            DynamicObject dynamicObject = entryEntity.get(entry[0]);
            DynamicObject project = dynamicObject.getDynamicObject("project");
            // A row without a project stops here, before any form is opened.
            if (project == null) {
                this.getView().showTipNotification("分录行项目为空");
                return;
            }
            String projectNumber = project.getString("number");
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The dialog receives "row" and "no" as custom parameters so it knows which entry row
            // and which project it serves.
            formShowParameter.setCustomParam("row", entry[0]);
            formShowParameter.setCustomParam("no", projectNumber);
            //设置标识
            formShowParameter.setFormId("shkd_apply_pay");
            //设置回调
            CloseCallBack closeCallBack = new CloseCallBack(this, "shkd_payment");
            // The "shkd_payment" action id is what closedCallBack matches on when the dialog
            // closes.
            formShowParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        if ("shkd_payment".equals(actionId)) {
            closedCallBackEvent.getReturnData();
        }
    }
}
