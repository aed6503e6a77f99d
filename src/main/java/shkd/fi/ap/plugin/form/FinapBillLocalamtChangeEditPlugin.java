/*
 * Turns the bill edit form into a restricted editor for the base-currency amount, but only when it
 * is opened with the "localamtChangeOp" custom parameter, as the list plugin does. After binding,
 * every header field except amountbase is disabled, along with all entities, and new control
 * metadata is pushed for amountbase. When amountbase changes, localAmtChange copies the value to
 * the header totals. It then shifts the last "detailentry" row by the difference so the rows sum
 * to the new total, updates the plan row if there is exactly one, and sets shkd_ischange.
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
import kd.sdk.plugin.Plugin;

/**
 * 集成付款单金额(本位币)微调编辑界面插件
 */
public class FinapBillLocalamtChangeEditPlugin extends AbstractFormPlugin implements Plugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        Object changeBill = fsp.getCustomParam("localamtChangeOp");
        // Without the parameter this is an ordinary edit session and the plugin leaves the form
        // untouched.
        if (changeBill == null) {
            return;
        }
        //获取单据实体
        MainEntityType dataEntityType = this.getModel().getDataEntityType();
        //除了本位币外字段设置不可编辑
        Map<String, IDataEntityProperty> headFields = dataEntityType.getFields();
        // Only amountbase stays editable, so it is the only header value a user can change in this
        // mode.
        for (String key : headFields.keySet()) {
            if ("amountbase".equals(key)) {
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
        this.getView().updateControlMetadata("amountbase", fieldMap);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        FormShowParameter fsp = this.getView().getFormShowParameter();
        Object changeBill = fsp.getCustomParam("localamtChangeOp");
        // The same guard keeps ordinary edits from running the adjustment.
        if (changeBill == null) {
            return;
        }
        if ("amountbase".equals(name)) {
            // The values set inside localAmtChange use other field names, so they do not re-enter
            // this branch.
            this.localAmtChange();
        }
    }

    /**
     * 本位币调整程序
     */
    private void localAmtChange() {
        BigDecimal localAmt = (BigDecimal) this.getModel().getValue("amountbase");
        this.getModel().setValue("pricetaxtotalbase", localAmt);
        this.getModel().setValue("unsettleamountbase", localAmt);
        //付款分录本位币调整
        DynamicObjectCollection entry = this.getModel().getEntryEntity("detailentry");
        BigDecimal sumELocalAmt = BigDecimal.ZERO;
        // The loop sums every row's e_amountbase, including the last one, before computing the
        // difference at the last row. Example: new total 1000.05 with rows 600.00 and 400.00 gives
        // a difference of 0.05, so the last row becomes 400.05. With no rows nothing is adjusted.
        for (int i = 0; i < entry.size(); i++) {
            BigDecimal eLocalAmt = (BigDecimal) getModel().getValue("e_amountbase", i);
            sumELocalAmt = sumELocalAmt.add(eLocalAmt);
            if (i == entry.size() - 1) {
                //差值
                BigDecimal difference = localAmt.subtract(sumELocalAmt);
                BigDecimal newELocalAmt = eLocalAmt.add(difference);
                // The three amount fields on that last row are kept equal to the adjusted value.
                this.getModel().setValue("e_amountbase", newELocalAmt, i);
                this.getModel().setValue("e_pricetaxtotalbase", newELocalAmt, i);
                this.getModel().setValue("unsettleamtbase", newELocalAmt, i);
            }
        }
        //计划行
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("planentity");
        // With zero or several plan rows the plan amounts are left unchanged, because there is no
        // rule here for splitting them.
        if (entryEntity.size() == 1) {
            this.getModel().setValue("planpricetaxloc", localAmt, 0);
            this.getModel().setValue("unplansettlelocamt", localAmt, 0);
        }
        // The flag records on the bill that its base-currency amount was adjusted by hand.
        this.getModel().setValue("shkd_ischange", Boolean.TRUE);
    }
}
