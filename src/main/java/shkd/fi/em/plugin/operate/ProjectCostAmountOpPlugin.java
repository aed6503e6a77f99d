/*
 * A validator that warns, without blocking, when a reimbursement bill asks for more money for a
 * project than the project has left. For bills of org "030" or "029", it sums the bill's entry
 * amounts per project. For each of these projects, costAmount subtracts the entry amounts of trip,
 * public and daily reimbursement bills in the listed statuses from the project's shkd_costamount.
 * It adds a warning when the remainder is below the bill's sum.
 */
package shkd.fi.em.plugin.operate;

import com.alibaba.nacos.common.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.plugin.Plugin;

/*
* 报销单校验项目可用费用金额
* 查询项目 可用费用金额 计算
* */
public class ProjectCostAmountOpPlugin extends AbstractOperationServicePlugIn implements Plugin{

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("std_project");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // 可用费用金额不足时进行校验，但不阻止操作
                ExtendedDataEntity[] extendedDataEntities = getDataEntities();
                for(ExtendedDataEntity e:extendedDataEntities){
                    Map<Long,BigDecimal> projectAmount = new HashMap<>();   //本单的项目金额
                    DynamicObject dataEntity = e.getDataEntity();
                    DynamicObject org = dataEntity.getDynamicObject("org");
                    // Bills with no org or an empty org number are skipped.
                    if(org==null||StringUtils.isEmpty(org.getString("number"))){
                        continue;
                    }
                    // Only orgs numbered "030" or "029" are checked; all other orgs pass without a
                    // check.
                    if(!"030".equals(org.getString("number"))&&!"029".equals(org.getString("number"))){
                        continue;
                    }
                    // 判断单据类型获取 报销单明细
                    String name = dataEntity.getDynamicObjectType().getName();
                    String entry = null;
                    String key = null;
                    // Trip bills keep their amounts in tripentry.tripappamount; any other bill
                    // type is read from expenseentryentity.expenseamount.
                    if("er_tripreimbursebill".equals(name)){
                        // 差旅报销单 分录
                        entry="tripentry";
                        key="tripappamount";
                    }else {
                        // 其余两个报销单
                        entry="expenseentryentity";
                        key="expenseamount";
                    }
                    // 单据项目 与 金额 缓存
                    DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection(entry);
                    // Amounts are summed per project ID: rows of 100 and 50 on project A give A =
                    // 150. Rows without a project are ignored.
                    for (DynamicObject d:entries){
                        DynamicObject project = d.getDynamicObject("std_project");
                        if(project!=null){
                            if(!projectAmount.containsKey(project.getLong("id"))){
                                projectAmount.put(project.getLong("id"),d.getBigDecimal(key));
                            }else {
                                BigDecimal total = projectAmount.get(project.getLong("id"));
                                total = total.add(d.getBigDecimal(key));
                                projectAmount.put(project.getLong("id"),total);
                            }
                        }
                    }
                    // costAmount is called once per distinct project, with that project's summed
                    // amount.
                    for (Long id:projectAmount.keySet()){
                        costAmount(id,projectAmount.get(id),e);
                    }
                }
            }
            /*
            * @param id 项目库id
            * @param now 单据占用金额
            * */
            private void costAmount(Long id, BigDecimal now, ExtendedDataEntity e) {
                // The status filter is shared by all three queries; only the project condition in
                // slot 1 is changed between them.
                QFilter[] qFilters = new QFilter[]{
                        new QFilter("billstatus","in",new String[]{"B","C","E","F","G"}),
                        new QFilter("tripentry.std_project","=",id)
                };
                DynamicObject project = BusinessDataServiceHelper.loadSingle(id, "bd_project");
                // 可用金额等于 项目费用金额 - 该项目下各报销单已占用金额
                BigDecimal cost = project.getBigDecimal("shkd_costamount");
                DynamicObjectCollection query1 = QueryServiceHelper.query("er_tripreimbursebill", "tripentry.tripappamount", qFilters);
                for (DynamicObject d:query1){
                    cost = cost.subtract(d.getBigDecimal("tripentry.tripappamount"));
                }
                // Public and daily reimbursement bills share the same entry and field names, so
                // one filter serves both queries.
                qFilters[1] = new QFilter("expenseentryentity.std_project","=",id);
                DynamicObjectCollection query2 = QueryServiceHelper.query("er_publicreimbursebill", "expenseentryentity.expenseamount", qFilters);
                for (DynamicObject d:query2){
                    cost = cost.subtract(d.getBigDecimal("expenseentryentity.expenseamount"));
                }
                DynamicObjectCollection query3 = QueryServiceHelper.query("er_dailyreimbursebill", "expenseentryentity.expenseamount", qFilters);
                for (DynamicObject d:query3){
                    cost = cost.subtract(d.getBigDecimal("expenseentryentity.expenseamount"));
                }
                // 当可用金额小于本单占用金额，加入提示
                if(cost.compareTo(now)<0){
                    addWarningMessage(e, project.getString("name")+"可用费用金额不足,可用余额为"+cost.setScale(2, RoundingMode.HALF_UP));
                }
            }
        });
    }
}
