/*
 * Blocks submission of payable bills from business units 029 and 030 when the price-tax totals for
 * a project would exceed the project's shkd_kickbackamount. validate first keeps bills whose org
 * is one of the two units and whose first detail row has a project. It then queries stored
 * ap_finapbill bills in status B or C for those projects and sums their pricetaxtotal per unit and
 * project. Finally it checks each kept bill against that sum plus the bills already accepted
 * earlier in the same batch.
 */
package shkd.fi.ap.plugin.operate;

import com.alibaba.nacos.common.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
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
 * @Description 应付单按项目按业务单元分组 税额合计校验
 **/
public class FinapPicetaxTotalValidator extends AbstractValidator {

    private static String ENTRY_AP_FINAPBILL = "ap_finapbill";
    private static String ORG_NUMBER_LG = "029";    //业务单元编码
    private static String ORG_NUMBER_GD = "030";    //业务单元编码

    /**
     * 此处方法来进行校验的逻辑处理，若有某实体校验不通过，可通过调用addErrorMessage，来返回错误消息
     */
    @Override
    public void validate() {
        // Only the first detail row's project counts for a bill, and one id is added here for each
        // bill added to datas.
        List<Object> projectIds = new ArrayList<>();                                //制作应付单费用明细中的项目pk，用于后面sql in的筛选
        List<ExtendedDataEntity> datas = new ArrayList<ExtendedDataEntity>();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObject org = dynamicObject.getDynamicObject("org");
            if (org == null || StringUtils.isEmpty(org.getString("number"))) {
                continue;
            }
            if (!ORG_NUMBER_GD.equals(org.getString("number")) && !ORG_NUMBER_LG.equals(org.getString("number"))) {
                continue;
            }
            DynamicObjectCollection detailentry = dynamicObject.getDynamicObjectCollection("detailentry");
            DynamicObject project = detailentry.isEmpty() ? null : detailentry.get(0).getDynamicObject("project");
            if (project == null) {
                continue;   //没有明细或首行没有项目的不校验
            }
            datas.add(dataEntity);
            projectIds.add(project.getPkValue()); //收集应付单费用明细项目
        }
        // When no bill is kept, no query runs and no error is raised.
        if (CollectionUtils.isEmpty(projectIds)) {
            return;
        }
        QFilter[] filters = new QFilter[]{
                new QFilter("detailentry.project", "in", projectIds),   //项目
                new QFilter("billstatus","in",new String[]{"B", "C"}),     //应付单状态
                new QFilter("org.number","in",new String[]{ORG_NUMBER_LG, ORG_NUMBER_GD})  //业务单元
        };

        //查询应付单数据
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), ENTRY_AP_FINAPBILL,
                "id,billno,pricetaxtotal,detailentry.project.number as projectNum,org.number as orgnumber", filters, "");
        // A bill with several detail rows on the same project comes back once per row; distinct
        // collapses these identical rows so that its total is summed only once for that project.
        dataSet = dataSet.distinct();//去除重复

        GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{"orgnumber","projectNum"});
        DataSet finish = groupbyDataSet.sum("pricetaxtotal").finish();
        Map<String, BigDecimal> lgSumMap = new HashMap<>();
        Map<String, BigDecimal> gdSumMap = new HashMap<>();
        // Rows of unit 030 go to gdSumMap and all other rows to lgSumMap; the org filter leaves
        // only 029 for the latter.
        while(finish.hasNext()){
            Row next = finish.next();
            String org = next.getString("orgnumber");
            if(ORG_NUMBER_GD.equals(org)){
                gdSumMap.put(next.getString("projectNum"),next.getBigDecimal("pricetaxtotal"));
            }else{
                lgSumMap.put(next.getString("projectNum"),next.getBigDecimal("pricetaxtotal"));
            }
        }
        finish.close();
        dataSet.close();
        // Keyed by unit number and project number, such as "029_P01", this map holds the totals of
        // bills that passed earlier in this loop, so bills submitted together are checked
        // cumulatively.
        Map<String, BigDecimal> nowSubmitSum = new HashMap<>();  //本次提交之前的合计（按业务单元+项目）
        for (ExtendedDataEntity dataEntity : datas) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObject org = dynamicObject.getDynamicObject("org");
            if (org == null || StringUtils.isEmpty(org.getString("number"))) {
                continue;
            }
            Map<String, BigDecimal> sumMap = null;
            if(ORG_NUMBER_LG.equals(org.getString("number"))){
                sumMap = lgSumMap;
            }else if(ORG_NUMBER_GD.equals(org.getString("number"))){
                sumMap = gdSumMap;
            }else{
                continue;
            }
            DynamicObjectCollection detailentry = dynamicObject.getDynamicObjectCollection("detailentry");
            // Every entry in datas passed the first loop, so its detail entry is non-empty and row
            // 0 has a project.
            DynamicObject project = detailentry.get(0).getDynamicObject("project");
            BigDecimal shkdKickbackamount = project.getBigDecimal("shkd_kickbackamount"); //项目合同总金额的反点金额
            String projectNum = project.getString("number");//项目编码
            BigDecimal sum = dynamicObject.getBigDecimal("pricetaxtotal");  //单据的价税合计
            //本次提交的合计+已提交的合计+ 本次提交之前的合计 > 项目反点金额
            String sumKey = org.getString("number") + "_" + projectNum;
            // Example: with a kickback amount of 1000 and a stored sum of 600, a first bill of 300
            // gives 900 and passes, recording 300; a second bill of 200 then gives 200 + 300 + 600
            // = 1100 and fails.
            sum = sum.add(nowSubmitSum.getOrDefault(sumKey, BigDecimal.ZERO));
            if(sumMap.containsKey(projectNum)){
                sum = sum.add(sumMap.get(projectNum));
            }
            // The comparison uses the unrounded amounts; HALF_DOWN to two places only formats the
            // message.
            if(shkdKickbackamount.compareTo(sum) < 0){//校验
                this.addErrorMessage(dataEntity, "项目为【" + projectNum + "】的财务应付单应付金额汇总("+(sum.setScale(2, RoundingMode.HALF_DOWN))+")大于项目的佣金金额("+(shkdKickbackamount.setScale(2, RoundingMode.HALF_DOWN))+")");
            }else{
                // Only bills that pass add to the running total, so a rejected bill does not count
                // against later ones.
                nowSubmitSum.merge(sumKey, dynamicObject.getBigDecimal("pricetaxtotal"), BigDecimal::add);
            }
        }
    }
}
