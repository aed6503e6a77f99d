/*
 * Warns, without an error, when a payment application of business unit 029 applies more for a
 * project than has been received for that project. validate collects the projects from every entry
 * row of the unit's bills. It then queries cas_recbill receipts of unit 029 in status D for those
 * projects and sums entry e_actamt per project. Finally it totals each bill's e_applyamount per
 * project and compares the two amounts.
 */
package shkd.fi.ap.plugin.operate;

import com.alibaba.nacos.common.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;

/**
 * @Description 付款申请单申请金额与收款单关联申请金额校验（按照项目分组）
 **/
public class PayApplyAmountValidator extends AbstractValidator {

    private static String ENTRY_AP_PAYAPPLY = "ap_payapply";
    private static String ENTRY_CAS_RECBILL = "cas_recbill";
    private static String ORG_NUMBER_LG = "029";    //业务单元编码
    private static String ORG_NUMBER_GD = "030";    //业务单元编码

    /**
     * 此处方法来进行校验的逻辑处理，若有某实体校验不通过，可通过调用addErrorMessage，来返回错误消息
     */
    @Override
    public void validate() {
        List<String> projectNumbers = new ArrayList<>();            //付款申请单分录里面的所有项目NO，用于后面sql in的筛选
        List<Object> projectIds = new ArrayList<>();                //制作付款申请单分录中的项目pk，用于后面sql in的筛选
        List<ExtendedDataEntity> datas = new ArrayList<ExtendedDataEntity>();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObject org = dynamicObject.getDynamicObject("settleorg");
            if (org == null || StringUtils.isEmpty(org.getString("number"))) {
                continue;
            }
            // Only settlement org 029 is checked; bills of any other unit are skipped entirely.
            if (!ORG_NUMBER_LG.equals(org.getString("number"))) {
                continue;
            }
            datas.add(dataEntity);
            DynamicObjectCollection detailentry = dynamicObject.getDynamicObjectCollection("entry");
            // Entry rows without a project are skipped here and again in the per-bill totals
            // below.
            for (DynamicObject detail : detailentry) {
                DynamicObject project = detail.getDynamicObject("project");
                if (project == null) {
                    continue;
                }
                projectNumbers.add(project.getString("number"));
                projectIds.add(project.getPkValue());
            }
        }
        // If no kept bill has a project row, nothing is queried and no message is raised.
        if (CollectionUtils.isEmpty(projectIds)) {
            return;
        }

        QFilter[] filters = new QFilter[]{
                new QFilter("entry.project", "in", projectIds),   //项目
                new QFilter("billstatus", "=", "D"),                //收款单状态
                new QFilter("org.number","=", ORG_NUMBER_LG)
        };

        //查询收款单数据
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), ENTRY_CAS_RECBILL,
                "id,billno,actrecamt,entry.e_actamt as actamt,entry.project.number as projectNum,org.number as orgnumber", filters, "");
        // Each receipt entry row adds its own e_actamt. Because the filter fixes the unit to 029,
        // the map below is keyed by project number alone.
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{"orgnumber","projectNum"});
        DataSet finish = groupbyDataSet.sum("actamt").finish();
        Map<String, BigDecimal> lgSumMap = new HashMap<>();
        while(finish.hasNext()){
            Row next = finish.next();
            lgSumMap.put(next.getString("projectNum"), next.getBigDecimal("actamt"));
        }
        finish.close();
        dataSet.close();

        for (ExtendedDataEntity dataEntity : datas) {
            DynamicObject  dynamicObject = dataEntity.getDataEntity();
            DynamicObject org = dynamicObject.getDynamicObject("settleorg");
            if (org == null || StringUtils.isEmpty(org.getString("number"))) {
                continue;
            }
            // LinkedHashMap keeps projects in order of first appearance, so warnings follow the
            // bill's row order; a bill with no project rows produces no message.
            Map<String, BigDecimal> entryProSum = new LinkedHashMap<String, BigDecimal>();
            DynamicObjectCollection detailentry = dynamicObject.getDynamicObjectCollection("entry");
            for(DynamicObject detail : detailentry){        //先理付款申请单 并按照项目分组
                DynamicObject project = detail.getDynamicObject("project");
                if (project == null) {
                    continue;
                }
                String projectNum = project.getString("number");
                BigDecimal applyAmount = detail.getBigDecimal("e_applyamount");
                // Example: entry rows P1 300, P2 100 and P1 200 give P1 500 and P2 100.
                if(entryProSum.containsKey(projectNum)){
                    applyAmount = applyAmount.add(entryProSum.get(projectNum));
                    entryProSum.put(projectNum,applyAmount);
                }else{
                    entryProSum.put(projectNum,applyAmount);
                }
            }
            // Each project gives at most one warning per bill. Continuing the example, received P1
            // receipts of 450 produce a warning that 500 exceeds 450, and P2, with no status D
            // receipt, produces the empty-receipt warning.
            for(String projectNum : entryProSum.keySet()){   //每个项目只提示一次
                if(lgSumMap.containsKey(projectNum)){//校验
                    if(entryProSum.get(projectNum).compareTo(lgSumMap.get(projectNum)) > 0){
                        // Both checks add warnings rather than errors.
                        this.addWarningMessage(dataEntity, "项目为【" + projectNum + "】的申请金额("+(entryProSum.get(projectNum).setScale(2, RoundingMode.HALF_DOWN))+")大于收款单收款金额汇总("+(lgSumMap.get(projectNum).setScale(2, RoundingMode.HALF_DOWN))+")!");
                    }
                }else{
                    //未找到对应的已收款状态的收款单
                    this.addWarningMessage(dataEntity, "项目【"+projectNum+"】的已收款状态的收款单金额为空！");
                }
            }
        }

    }
}
