/*
 * Builds the report's data set. Filters are resolved through CustomRepListCommonHelper, contracts
 * are narrowed for the sourceMenu entry, and one query per bill type is chained into a single data
 * set. The set is then grouped by contract columns with the amounts summed. The helper is set to
 * contract mode and initialized first, before filters are built or bills queried.
 */
package shkd.fi.em.plugin.report;

import com.alibaba.nacos.common.utils.MapUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 合同关联单据报表列表插件
 *
 */
public class ContractBillRptListPlugin extends AbstractReportListDataPlugin {
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(ContractBillRptListPlugin.class);
    /**
     * Grouping keys: there is one output row per distinct combination of contract id, number,
     * name, type, framework flag and shkd_amountsum, and each field from getAmountFields is summed
     * within it.
     */
    private String[] groupByField = new String[]{"shkd_conid", "shkd_contractnum", "shkd_contractname", "shkd_contracttype", "shkd_frameworkcontract", "shkd_amountsum"};

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) throws Throwable {
        try {
            CustomRepListCommonHelper.setContractRep(true);
            CustomRepListCommonHelper.initialize();

            // 构建过滤条件
            Map<String, Object> filterMap = CustomRepListCommonHelper.buildFilter(reportQueryParam.getFilter());

            // 获取自定义参数
            Map<String, Object> customParam = reportQueryParam.getCustomParam();
            if (MapUtil.isNotEmpty(customParam)) {
                if (customParam.containsKey("sourceMenu")) {
                    logger.info("台账入口：员工服务云-报账平台");
                    // The role-based restriction applies only when the built filters do not
                    // already contain contractIds, so a contract filter the user supplied is kept
                    // as is.
                    if (!filterMap.containsKey("contractIds")) {
                        List<Object> ids = new ArrayList<>();
                        //查询参数配置里的只允许查看哪几个组织下的合同(按名字)
                        DynamicObjectCollection query = QueryServiceHelper.query("shkd_config", "shkd_value", new QFilter[]{new QFilter("number", "=", "concat_role")});
                        if(query != null && !query.isEmpty()){
                            String[] concatRoles = query.get(0).getString("shkd_value").split(",");
                        logger.info("查询工作流角色",concatRoles.length);
                        //根据名字查询组织，再查组织下的合同
                        DynamicObjectCollection wfRole = QueryServiceHelper.query("wf_role", "roleentry.org.id", new QFilter[]{new QFilter("number", "in", concatRoles),new QFilter("roleentry.user", "=", UserServiceHelper.getCurrentUserId())});
                        Set<Object> orgId = new HashSet<>();
                        for(DynamicObject d:wfRole){
                            logger.info("工作流"+d.get("roleentry.org.id"));
                            orgId.add(d.get("roleentry.org.id"));
                        }
                        DynamicObjectCollection contract = QueryServiceHelper.query("shkd_contractinfo", "id", new QFilter[]{new QFilter("shkd_manageorg.fbasedataid.id", "in", orgId)});
                        for(DynamicObject c:contract){
                            ids.add(c.getLong("id"));
                            logger.info("合同id"+c.getLong("id"));
                        }
                        }else {
                            // With no config row a single 0 is put into the list, so contractIds
                            // is still set and not empty.
                            ids.add(0);
                        }
                        filterMap.put("contractIds",ids);
                    }
                }
            }
            // dataSet starts null and each bill type's result is fed back into queryBillData as
            // the accumulated set. getBillTypes must yield at least one type, or dataSet is still
            // null at groupBy.
            DataSet dataSet = null;
            for (String billType : CustomRepListCommonHelper.getBillTypes()) {
                dataSet = CustomRepListCommonHelper.queryBillData(dataSet, filterMap, this.getClass().getName(), billType);
            }

            GroupbyDataSet groupbyDataSet = dataSet.groupBy(groupByField);
            for (String field : CustomRepListCommonHelper.getAmountFields()) {
                groupbyDataSet.sum(field);
            }
            return groupbyDataSet.finish();
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }
}
