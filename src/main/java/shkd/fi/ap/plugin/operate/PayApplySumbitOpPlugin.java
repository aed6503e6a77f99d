/*
 * Registers PayApplyAmountValidator on the payment application's submit operation. It also loads
 * the fields the validator reads: the settlement org and each entry row's project and applied
 * amount, plus the header applied amount.
 */
package shkd.fi.ap.plugin.operate;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.sdk.plugin.Plugin;

/**
 * @Description 付款申请单 提交校验插件
 */
public class PayApplySumbitOpPlugin extends AbstractOperationServicePlugIn implements Plugin {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These keys are added here so that the bill objects carry these fields when validate
        // runs.
        e.getFieldKeys().add("applyamount");
        e.getFieldKeys().add("entry.e_applyamount");
        e.getFieldKeys().add("entry.project");
        e.getFieldKeys().add("settleorg");
    }

    /**
     * 提交时增加校验插件
     * 校验付款申请单的金额合计（按项目匹配分录求和）,大于与项目匹配的收款单的收款合计金额时，给出警告提示
     * @param e
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PayApplyAmountValidator()); //提交校验
    }
}
