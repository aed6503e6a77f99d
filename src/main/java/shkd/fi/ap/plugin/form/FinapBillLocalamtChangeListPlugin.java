/*
 * Adds a "shkd_localamtchange" list button that opens one bill for base-currency adjustment. The
 * user must select exactly one bill. The bill is loaded using the list's own form id, and the
 * click stops silently when the bill's currency equals its base currency. The current user must be
 * the bill's creator or an administrator. The bill then opens modally with the "localamtChangeOp"
 * parameter, which the matching edit plugin uses to enter adjustment mode.
 */
package shkd.fi.ap.plugin.form;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.sdk.plugin.Plugin;

/**
 * 集成付款单金额(本位币)微调列表界面插件
 */
public class FinapBillLocalamtChangeListPlugin extends AbstractListPlugin implements Plugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"shkd_localamtchange"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key=evt.getItemKey();
        if ("shkd_localamtchange".equals(key)){
            ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
            // Both an empty selection and a multi-bill selection fail this check.
            if (selectedRows.size() != 1) {
                this.getView().showTipNotification("每次只能对一张单据进行微调");
                return;
            }
            // The single selected row supplies the primary key of the bill to load.
            ListSelectedRow selectedRow = ((IListView) getView()).getCurrentSelectedRowInfo();
            // The cast requires the list's primary key to be a Long.
            Long pkId = (Long) selectedRow.getPrimaryKeyValue();
            DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(pkId, ((IListView) this.getView()).getBillFormId());
            long currency = billInfo.getDynamicObject("currency").getLong("id");
            long baseCurrency = billInfo.getDynamicObject("basecurrency").getLong("id");
            //若单据币别和本位币一致不允许微调
            if (currency == baseCurrency) {
                return;
            }
            long currentUserId = UserServiceHelper.getCurrentUserId();
            boolean adminUser = PermissionServiceHelper.isAdminUser(currentUserId);
            long creator = billInfo.getDynamicObject("creator").getLong("id");
            //非管理员且非制单人不可微调
            if (creator != currentUserId && !adminUser) {
                this.getView().showTipNotification("当前用户没有金额(本位币)微调权限");
                return;
            }
            //弹出单据编辑
            this.showBillForm(pkId);
        }
    }

    /**
     * 弹出单据编辑界面
     */
    private void showBillForm(long pkId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        //设置要打开的单据ID
        billShowParameter.setPkId(pkId);
        //设置标识
        billShowParameter.setFormId(((IListView) this.getView()).getBillFormId());
        //设置自定义参数
        billShowParameter.setCustomParam("localamtChangeOp", "localamtChangeOp");
        //设置打开窗口 二种方式 设置当前窗口和设置弹窗
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(billShowParameter);
    }
}
