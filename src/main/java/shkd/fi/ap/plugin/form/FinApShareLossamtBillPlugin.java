/*
 * Spreads two header amounts across the "entry" rows when the "shkd_shareamount" toolbar button is
 * clicked. The exchange loss (lossamt) is spread only when isdiffcur is set, and the fee is spread
 * whenever it is nonzero. Each row's share is its e_localamt divided by the header localamt,
 * rounded to 2 decimals. The last row takes the remainder, so the row values always add up exactly
 * to the header amount. propertyChanged resets every row's shkd_lossamt to 0 when isdiffcur is
 * switched off, and every row's shkd_fee to 0 when fee becomes zero. Example: localamt 300, three
 * rows of 100 and a lossamt of 10 give 3.33, 3.33 and 3.34 (10 - 6.66).
 */
package shkd.fi.ap.plugin.form;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.sdk.plugin.Plugin;

/**
 * 应付核销单回写分摊本位币金额插件
 */
public class FinApShareLossamtBillPlugin extends AbstractBillPlugIn implements Plugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getView().getControl("advcontoolbarap2");
        toolbar.addItemClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (!"shkd_shareamount".equals(itemKey)) {
            return;
        }
        //头
        DynamicObject dataEntity = this.getModel().getDataEntity();
        //分录
        DynamicObjectCollection entry = this.getModel().getEntryEntity("entry");
        boolean isdiffcur = dataEntity.getBoolean("isdiffcur");
        // The exchange loss is spread only for cross-currency bills; otherwise the block is
        // skipped and any earlier shkd_lossamt values stay as they are.
        if (isdiffcur) {
            BigDecimal lossAmt = dataEntity.getBigDecimal("lossamt");
            if (lossAmt.compareTo(BigDecimal.ZERO) != 0) {
                //主本位币金额
                BigDecimal localAmt = dataEntity.getBigDecimal("localamt");
                //分录本位币总金额
                BigDecimal recAmt = BigDecimal.ZERO;
                for (DynamicObject dynamicObject : entry) {
                    recAmt = recAmt.add(dynamicObject.getBigDecimal("e_localamt"));
                }
                //分摊合计金额
                BigDecimal amount = BigDecimal.ZERO;
                //汇兑损失分摊
                int size = entry.size();
                // The loop stops before the last row, because that row is filled from the
                // remainder below.
                for (int i = 0; i < size - 1; i++) {
                    DynamicObject dynamicObject = entry.get(i);
                    //当前实收金额
                    BigDecimal eLocalamt = dynamicObject.getBigDecimal("e_localamt");
                    //分摊比例
                    BigDecimal subtract = eLocalamt.divide(localAmt, 10, RoundingMode.HALF_UP);
                    subtract = subtract.setScale(10, RoundingMode.HALF_UP);
                    //金额四舍五入
                    BigDecimal subtract1 = (subtract.multiply(lossAmt)).setScale(2, RoundingMode.HALF_UP);
                    int seq = dynamicObject.getInt("seq");
                    // The row index is taken as seq - 1, which assumes seq is 1-based and follows
                    // the row order.
                    this.getModel().setValue("shkd_lossamt", subtract1, seq - 1);
                    amount = amount.add(subtract1);
                }
                //最后一条走差额
                this.getModel().setValue("shkd_lossamt", lossAmt.subtract(amount), entry.getRowCount() - 1);
            }
        }
        // The fee is spread independently of isdiffcur, so it also runs for bills in a single
        // currency.
        BigDecimal fee = dataEntity.getBigDecimal("fee");
        if (fee.compareTo(BigDecimal.ZERO) != 0) {
            //主本位币金额
            BigDecimal localAmt = dataEntity.getBigDecimal("localamt");
            //分摊合计金额
            BigDecimal amount = BigDecimal.ZERO;
            //手续费分摊
            int size = entry.size();
            for (int i = 0; i < size - 1; i++) {
                DynamicObject dynamicObject = entry.get(i);
                //当前实收金额
                BigDecimal eLocalamt = dynamicObject.getBigDecimal("e_localamt");
                //分摊比例
                BigDecimal subtract = eLocalamt.divide(localAmt, 10, RoundingMode.HALF_UP);
                // The ratio already has scale 10, so setScale without a rounding mode cannot throw
                // here.
                subtract = subtract.setScale(10);
                //金额四舍五入
                BigDecimal subtract1 = subtract.multiply(fee).setScale(2, RoundingMode.HALF_UP);
                subtract1 = subtract1.setScale(2, RoundingMode.HALF_UP);
                int seq = dynamicObject.getInt("seq");
                this.getModel().setValue("shkd_fee", subtract1, seq - 1);
                amount = amount.add(subtract1);
            }
            //最后一条走差额
            this.getModel().setValue("shkd_fee", fee.subtract(amount), entry.getRowCount() - 1);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if ("isdiffcur".equals(name)) {
            Boolean isdiffcur = (Boolean) this.getModel().getValue("isdiffcur");
            // Only switching isdiffcur off clears values; switching it on leaves them until the
            // button is clicked again.
            if (!isdiffcur) {
                DynamicObjectCollection entry = this.getModel().getEntryEntity("entry");
                for (DynamicObject dynamicObject : entry) {
                    int seq = dynamicObject.getInt("seq");
                    this.getModel().setValue("shkd_lossamt", 0, seq - 1);
                }
            }
        } else if ("fee".equals(name)) {
            BigDecimal fee = (BigDecimal) this.getModel().getValue("fee");
            // A nonzero fee does not trigger reallocation here; that happens only through the
            // toolbar button.
            if (fee.compareTo(BigDecimal.ZERO) == 0) {
                DynamicObjectCollection entry = this.getModel().getEntryEntity("entry");
                for (DynamicObject dynamicObject : entry) {
                    int seq = dynamicObject.getInt("seq");
                    this.getModel().setValue("shkd_fee", 0, seq - 1);
                }
            }
        }
    }

}
