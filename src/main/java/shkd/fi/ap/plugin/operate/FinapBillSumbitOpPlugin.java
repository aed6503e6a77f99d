/*
 * Registers FinapPicetaxTotalValidator on the payable bill's submit operation and adds the fields
 * it reads to the loaded properties.
 */
package shkd.fi.ap.plugin.operate;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Description 财务应付单 提交校验插件
 */
public class FinapBillSumbitOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without these keys the bills handed to the validator would not carry the project, its
        // kickback amount or the org.
        e.getFieldKeys().add("detailentry.project");
        e.getFieldKeys().add("detailentry.project.shkd_kickbackamount");
        e.getFieldKeys().add("org");
    }

    /**
     * 提交时增加校验插件
     * 应付单提交前，按项目汇总应付单的价税合计，如果大于项目的反点金额则报错提示。
     * @param e
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new FinapPicetaxTotalValidator()); //提交校验
    }
}
