/*
 * Limits the receivable bill edit form to adjusting only localamt, but only when it is opened with
 * the "localamtChangeOp" custom parameter, as the receivable list plugin does. After binding,
 * every other header field and all entities are disabled, and new control metadata is pushed for
 * localamt. A change to localamt is copied to reclocalamt, unsettlelocalamt and
 * uninvoicedlocalamt. The last "entry" row then absorbs the difference so the row amounts sum to
 * the new total. The single plan row, if there is exactly one, is updated too, and shkd_ischange
 * is set.
 */
package shkd.fi.ap.plugin.form;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 应收单金额(本位币)微调编辑界面插件
 */
public class FinarBillLocalamtChangeEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        Object changeBill = fsp.getCustomParam("localamtChangeOp");
        // Without the parameter the bill is edited normally and none of these restrictions apply.
        if (changeBill == null) {
            return;
        }
        //获取单据实体
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        //除了本位币外字段设置不可编辑
        Map<String, IDataEntityProperty> headFields = dataEntityType.getFields();
        // localamt is the only header field left editable.
        for (String key : headFields.keySet()) {
            if ("localamt".equals(key)) {
                continue;
            }
            this.getView().setEnable(false, key);
        }
        //设置分录不可编辑
        Map<String, EntityType> allEntities = dataEntityType.getAllEntities();
        this.getView().setEnable(false, allEntities.keySet().toArray(new String[0]));
        //动态设置精度
        Map<String, Object> fieldMap = new HashMap<>(2);
        fieldMap.put("l", 52);
        this.getView().updateControlMetadata("localamt", fieldMap);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        FormShowParameter fsp = this.getView().getFormShowParameter();
        Object changeBill = fsp.getCustomParam("localamtChangeOp");
        // The same guard as in afterBindData keeps ordinary edits from triggering the adjustment.
        if (changeBill == null) {
            return;
        }
        if ("localamt".equals(name)) {
            // The fields written by localAmtChange have other names, so setting them does not
            // bring control back here.
            this.localAmtChange();
        }
    }

    /**
     * 本位币调整程序
     */
    private void localAmtChange() {
        BigDecimal localAmt = (BigDecimal) this.getModel().getValue("localamt");
        //应收单头调整
        this.getModel().setValue("reclocalamt", localAmt);
        this.getModel().setValue("unsettlelocalamt", localAmt);
        this.getModel().setValue("uninvoicedlocalamt", localAmt);
        //应收单收款分录调整
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entry");
        BigDecimal sumELocalAmt = BigDecimal.ZERO;
        // Every row's e_localamt, the last included, is summed before the difference is applied to
        // the last row. Example: rows 200.00, 150.00 and 150.00 with a new total of 499.98 give a
        // difference of -0.02, so the last row becomes 149.98. An empty entry leaves the rows
        // unchanged.
        for (int i = 0; i < entry.size(); i++) {
            BigDecimal eLocalAmt = (BigDecimal) getModel().getValue("e_localamt", i);
            sumELocalAmt = sumELocalAmt.add(eLocalAmt);
            if (i == entry.size() - 1) {
                //差值
                BigDecimal difference = localAmt.subtract(sumELocalAmt);
                BigDecimal newELocalAmt = eLocalAmt.add(difference);
                // All four local amount fields of the last row are set to the same adjusted value.
                this.getModel().setValue("e_localamt", newELocalAmt, i);
                this.getModel().setValue("e_reclocalamt", newELocalAmt, i);
                this.getModel().setValue("e_unsettlelocalamt", newELocalAmt, i);
                this.getModel().setValue("e_uninvoicedlocalamt", newELocalAmt, i);
            }
        }
        //计划行
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("planentity");
        // Plan amounts are rewritten only when there is exactly one plan row; otherwise they keep
        // their old values.
        if (entryEntity.size() == 1) {
            this.getModel().setValue("planpricetaxloc", localAmt, 0);
            this.getModel().setValue("unplansettlelocamt", localAmt, 0);
        }
        // Marks the bill as having had its base-currency amount adjusted by hand.
        this.getModel().setValue("shkd_ischange", Boolean.TRUE);
    }
}
