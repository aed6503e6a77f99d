/*
 * Builds a one-row summary of receipts and payments for a project whose number arrives as the
 * custom parameter "no", and lets the user return a selected summary row to the calling form.
 * afterCreateNewData queries receipt bills (cas_recbill) and payment bills (cas_paybill) for that
 * project, totals their local amounts by status, and appends one row with six amounts to the entry
 * shkd_entryentity. beforeClick guards the btnok button so the click handler only proceeds with
 * exactly one selected row, and click then hands that row back to the parent view and closes this
 * one.
 */
package shkd.fi.ap.plugin.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.plugin.Plugin;

public class PaymentSituationFormPlugin extends AbstractFormPlugin implements Plugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering btnok routes its clicks to both beforeClick and click below.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object no = customParams.get("no");
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity().getDynamicObjectCollection("shkd_entryentity");
        // Without a project number no query runs and the entry stays empty, so a later btnok click
        // is rejected by beforeClick.
        if (no == null) {
            this.getView().showTipNotification("传入参数为空");
        } else {

            QFilter[] qFilter = new QFilter[]{new QFilter("entry.project.number", "=", no),
                    new QFilter("billstatus", "=", "D")};

            //合同金额
            BigDecimal contractAmount = BigDecimal.ZERO;
            //分包收款累计
            BigDecimal outsourceReceipts = BigDecimal.ZERO;
            //收款累计
            BigDecimal receiptsCumulative = BigDecimal.ZERO;
            //已付金额
            BigDecimal payment = BigDecimal.ZERO;
            //累计付款金额
            BigDecimal cumulativePayment = BigDecimal.ZERO;

            // Both queries below read only bills whose status is B, C, D or E, and they share this
            // list.
            List<String> state = new ArrayList<>();
            state.add("B");
            state.add("C");
            state.add("D");
            state.add("E");
            DynamicObjectCollection query1 = QueryServiceHelper.query("cas_recbill",
                    "billno,entry.e_receivablelocamt,billStatus",
                    new QFilter[]{new QFilter("entry.project.number", "=", no),
                            new QFilter("billStatus", "in", state)});
            // Each returned receipt row adds its receivable amount to the first total, and rows in
            // status D also add to the second total. Because entry fields are selected, a receipt
            // with several entry rows for the project comes back once per entry row, so each entry
            // amount is counted.
            for (DynamicObject d : query1) {
                String status = d.getString("billStatus");
                if (!"A".equals(status) && !"G".equals(status)) {
                    contractAmount = contractAmount.add(d.getBigDecimal("entry.e_receivablelocamt"));
                }
                if ("D".equals(d.getString("billStatus"))) {
                    outsourceReceipts = outsourceReceipts.add(d.getBigDecimal("entry.e_receivablelocamt"));
                }
            }

            DynamicObjectCollection query2 = QueryServiceHelper.query("cas_paybill",
                    "billno,entry.e_localamt,billStatus",
                    new QFilter[]{new QFilter("entry.project.number", "=", no),
                            new QFilter("billStatus", "in", state)});
            // Payment rows follow the same pattern: every row feeds receiptsCumulative, and rows
            // in status D also feed cumulativePayment.
            for (DynamicObject d : query2) {
                String status = d.getString("billStatus");
                if (!"A".equals(status) && !"G".equals(status)) {
                    receiptsCumulative = receiptsCumulative.add(d.getBigDecimal("entry.e_localamt"));
                }
                if ("D".equals(d.getString("billStatus"))) {
                    cumulativePayment = cumulativePayment.add(d.getBigDecimal("entry.e_localamt"));
                }
            }
            // 构建返回给表单的数据对象
            DynamicObject dynamicObject = dynamicObjectCollection.addNew();
            // The six columns are the two receipt totals and their difference, the status D
            // payment total, the total of all payments, and status D receipts minus status D
            // payments. For example, receipts of 1000 with 600 in status D, and payments of 300
            // with 250 in status D, give 1000, 600, 400, 250, 300 and 350.
            dynamicObject.set("shkd_amount1", contractAmount);
            dynamicObject.set("shkd_amount2", outsourceReceipts);
            dynamicObject.set("shkd_amount3", contractAmount.subtract(outsourceReceipts));
            dynamicObject.set("shkd_amount4", cumulativePayment);
            dynamicObject.set("shkd_amount5", receiptsCumulative);
            dynamicObject.set("shkd_amount6", outsourceReceipts.subtract(cumulativePayment));
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        // An empty selection and a multi-row selection both cancel the click with the same prompt,
        // which leaves click to run only when exactly one row is selected.
        if ("btnok".equals(source.getKey())) {
            // 获取分录数据
            EntryGrid shkd_entryentity = getView().getControl("shkd_entryentity");
            int[] rowInds = shkd_entryentity.getSelectRows();
            //拦截
            if (rowInds.length == 0) {
                this.getView().showTipNotification("请选择一行数据");
                evt.setCancel(true);
            }
            if (rowInds.length > 1) {
                this.getView().showTipNotification("请选择一行数据");
                evt.setCancel(true);
            }
        }
    }

    public void click(EventObject evt) {
        //监听事件
        Control source = (Control) evt.getSource();
        if ("btnok".equals(source.getKey())) {
            // 获取分录数据
            EntryGrid shkd_entryentity = getView().getControl("shkd_entryentity");
            int[] rowInds = shkd_entryentity.getSelectRows();
            //获取分录数据
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("shkd_entryentity");
            //获取当前行
            int currentRow = rowInds[0];
            //获取获取当前行数据
            DynamicObject rowData = dynamicObjectCollection.get(currentRow);
            //数据传回
            this.getView().returnDataToParent(rowData);
            this.getView().close();
        }
    }
}
