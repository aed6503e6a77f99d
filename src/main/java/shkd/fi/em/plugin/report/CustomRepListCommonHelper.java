/*
 * Builds bill report data by project or by contract. buildFilter turns the report's filter input
 * into a plain map. buildBillFilters turns that map into query filters, and the two field builders
 * give aliased columns, for eight bill entities. queryBillData queries one entity and unions it
 * onto earlier results. Each entity's rows keep their own amount columns and get "0" columns for
 * all other entities' amounts, so every union side ends with the same getSelectFields column set.
 * Two per-thread flags pick the mode; set them, then call initialize, before queryBillData on the
 * same thread. The bill type set and field map are static and shared by all threads.
 */
package shkd.fi.em.plugin.report;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.DateUtils;

/**
 * @Description 报表公共类
 */

public class CustomRepListCommonHelper {

    /**
     * Used only by buildBillFilters, to log when the shkd_project_stakeholders project filter is
     * applied.
     */
    private static final Log logger = LogFactory.getLog(CustomRepListCommonHelper.class);

    //单据类型
    public static Set<String> billTypes = new HashSet<>();

    //查询字段（每个查询线程各一份）
    public static ThreadLocal<Set<String>> selectFields = ThreadLocal.withInitial(HashSet::new);

    //单据对应字段
    public static Map<String, String[]> fieldMap = new HashMap<>();

    //金额字段（每个查询线程各一份）
    public static ThreadLocal<Set<String>> amountFields = ThreadLocal.withInitial(HashSet::new);

    //是否隐藏合同，默认是不隐藏（每个查询线程各一份）
    public static ThreadLocal<Boolean> hideContract = ThreadLocal.withInitial(() -> false);

    //是否是合同维度（每个查询线程各一份）
    public static ThreadLocal<Boolean> contractRep = ThreadLocal.withInitial(() -> false);

    /**
     * 构建单据过滤条件
     *
     * @param entityNumber 单据标识
     * @param filterMap    过滤条件
     * @return 过滤条件列表
     */
    public static List<QFilter> buildBillFilters(String entityNumber, Map<String, Object> filterMap) {
        // Filters are only appended, so the list is an AND of every condition added below. The
        // result depends on entityNumber and on the two per-thread flags read through
        // isContractRep and isHideContract. The map is the one built by buildFilter, plus any keys
        // such as creator or shkd_project_stakeholders that callers add themselves. buildFilter
        // never puts those two keys.
        List<QFilter> filters = new ArrayList<>();

        //按创建时间过滤
        if (filterMap.get("startdate") != null && filterMap.get("stopdate") != null) {
            filters.add(new QFilter("createtime", ">=", filterMap.get("startdate")));
            filters.add(new QFilter("createtime", "<", filterMap.get("stopdate")));
        }

        // Each case picks the entry path that holds project and contract (billentry, entry or
        // detailentry), the organisation field (org or openorg) and the status value (C, or D for
        // the two cash bills). Beyond those three settings, the eight cases repeat the same
        // contract or project logic. A change to that logic has to be made in every case.
        switch (entityNumber) {
            case "im_purinbill":
                //采购入库 过滤条件
                if (isContractRep()) { //合同维度
                    // Contract mode. The cast expects an ArrayList, which is what buildFilter
                    // stores; another List type under this key would throw ClassCastException. A
                    // missing or empty list adds no "in" filter, so all contracts pass.
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    // Added even when no contracts were chosen, so in contract mode every row must
                    // have a contract reference. A zero id means the entry has none.
                    filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    // Only containsKey is checked, so the value is compared as given. The creator
                    // compared is the contract's creator, not the bill's.
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    // The nacos isNotEmpty is false for null and "", so a missing or blank
                    // contract type adds no filter. A non-String value under conType would throw
                    // ClassCastException.
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else { //项目维度
                    // Project mode: the same pattern as contract mode, but on the entry's project
                    // reference, and the creator compared is the project's creator.
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("billentry.project", "in", filterMap.get("projectIds")));
                    }
                    // Drops entries without a project, whether or not any projectIds were chosen.
                    filters.add(new QFilter("billentry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.project.creator", "=", filterMap.get("creator")));
                    }
                    // Filters on project id with whatever collection the caller stored. Unlike
                    // projectIds, there is no empty check, so an empty collection is passed to the
                    // "in" filter as it is.
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("billentry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    // When project mode also shows contract columns, entries without a contract
                    // are excluded too. The chosen contract ids then narrow the projects' rows.
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    }
                }
                // The bill header organisation, used for the four goods bills and the two finance
                // bills; the cash bills use openorg instead.
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("org", "in", filterMap.get("orgIds")));
                }
                // Only bills with status C reach the report for this entity.
                filters.add(new QFilter("billstatus", "=", "C"));
                break;
            // Same filters as the purchase inbound case, on the billentry path.
            case "pm_purorderbill": //采购订单 过滤条件
                if (isContractRep()) {
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else {
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("billentry.project", "in", filterMap.get("projectIds")));
                    }
                    filters.add(new QFilter("billentry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.project.creator", "=", filterMap.get("creator")));
                    }
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("billentry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    }
                }
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("org", "in", filterMap.get("orgIds")));
                }
                filters.add(new QFilter("billstatus", "=", "C"));
                break;
            // Same filters as the purchase inbound case, on the billentry path.
            case "sm_salorder":
                //销售订单 过滤条件
                if (isContractRep()) {
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else {
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("billentry.project", "in", filterMap.get("projectIds")));
                    }
                    filters.add(new QFilter("billentry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.project.creator", "=", filterMap.get("creator")));
                    }
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("billentry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    }
                }
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("org", "in", filterMap.get("orgIds")));
                }
                filters.add(new QFilter("billstatus", "=", "C"));
                break;
            // Same filters as the purchase inbound case, on the billentry path.
            case "im_saloutbill":
                //销售出库 过滤条件
                if (isContractRep()) {
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("billentry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else {
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("billentry.project", "in", filterMap.get("projectIds")));
                    }
                    filters.add(new QFilter("billentry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("billentry.project.creator", "=", filterMap.get("creator")));
                    }
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("billentry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    }
                }
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("org", "in", filterMap.get("orgIds")));
                }
                filters.add(new QFilter("billstatus", "=", "C"));
                break;
            // The payment bill keeps status D instead of C, and it is added first rather than
            // last. Order does not change the AND result. Project and contract are on the entry
            // path here.
            case "cas_paybill":
                filters.add(new QFilter("billstatus", "=", "D"));
                if (isContractRep()) {
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    filters.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("entry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("entry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else {
                    // The stakeholder filter comes before projectIds here, in the reverse of the
                    // goods bills; the conditions combine the same way.
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("entry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("entry.project", "in", filterMap.get("projectIds")));
                    }
                    filters.add(new QFilter("entry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("entry.project.creator", "=", filterMap.get("creator")));
                    }
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    }
                }
                // The cash bills are filtered by openorg rather than org.
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("openorg", "in", filterMap.get("orgIds")));
                }
                break;
            // The receivable bill: status C on the entry path, with org as the organisation field.
            case "ar_finarbill":
                filters.add(new QFilter("billstatus", "=", "C"));
                if (isContractRep()) {
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    filters.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("entry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("entry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else {
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("entry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("entry.project", "in", filterMap.get("projectIds")));
                    }
                    filters.add(new QFilter("entry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("entry.project.creator", "=", filterMap.get("creator")));
                    }
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    }
                }
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("org", "in", filterMap.get("orgIds")));
                }
                break;
            // The payable bill uses the detailentry path for project and contract, with status C
            // and org.
            case "ap_finapbill":
                filters.add(new QFilter("billstatus", "=", "C"));
                if (isContractRep()) {
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("detailentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    filters.add(new QFilter("detailentry.shkd_contractinfo", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("detailentry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("detailentry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else {
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("detailentry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("detailentry.project", "in", filterMap.get("projectIds")));
                    }
                    filters.add(new QFilter("detailentry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("detailentry.project.creator", "=", filterMap.get("creator")));
                    }
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("detailentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("detailentry.shkd_contractinfo", "<>", 0));
                    }
                }
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("org", "in", filterMap.get("orgIds")));
                }
                break;
            // The receipt bill mirrors the payment bill: status D, the entry path and openorg.
            case "cas_recbill":
                filters.add(new QFilter("billstatus", "=", "D"));
                if (isContractRep()) {
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                        filters.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    filters.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("entry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        filters.add(new QFilter("entry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                } else {
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        logger.info("过滤项目");
                        filters.add(new QFilter("entry.project.id", "in", filterMap.get("shkd_project_stakeholders")));
                    }
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("projectIds"))) {
                        filters.add(new QFilter("entry.project", "in", filterMap.get("projectIds")));
                    }
                    filters.add(new QFilter("entry.project", "<>", 0));
                    if (filterMap.containsKey("creator")) {
                        filters.add(new QFilter("entry.project.creator", "=", filterMap.get("creator")));
                    }
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("contractIds"))) {
                            filters.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        filters.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    }
                }
                if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList<?>) filterMap.get("orgIds"))) {
                    filters.add(new QFilter("openorg", "in", filterMap.get("orgIds")));
                }
                break;
            // Any entity outside the eight throws, so queryBillData fails before querying an
            // unknown bill.
            default:
                throw new IllegalStateException("Unexpected value: " + entityNumber);
        }
        return filters;
    }

    /**
     * 查询数据
     *
     * @param dataSet      dataSet
     * @param filterMap    过滤条件
     * @param requestTable 查询算法标识
     * @param localTable   单据标识
     * @return DataSet
     */
    public static DataSet queryBillData(DataSet dataSet, Map<String, Object> filterMap, String requestTable, String localTable) {
        // Queries one bill entity and gives rows holding exactly the getSelectFields columns. When
        // dataSet is not null, the rows are unioned onto it, so callers can pass each result back
        // in to build one dataset across entities. requestTable is passed as the query's algorithm
        // key, and localTable is the entity. It needs initialize on this thread first, since
        // getFieldMap must have an entry for every bill type.
        DataSet result;
        List<String> fields;
        // The column list follows the current contractRep flag. That flag must match the value
        // used when setSelectFields ran, or the later select names columns this query did not
        // fetch.
        if (isContractRep()) {
            fields = buildBillFieldsByCon(localTable);
        } else {
            fields = buildBillFieldsByPro(localTable);
        }
        // Throws IllegalStateException for an entity outside the eight, before any query runs.
        List<QFilter> filters = buildBillFilters(localTable, filterMap);
        // The columns are joined as one comma-separated select string with aliases. An empty order
        // string leaves the rows unsorted.
        result = QueryServiceHelper.queryDataSet(requestTable, localTable, String.join(",", fields),
                filters.toArray(new QFilter[0]), "");
        // Payment bills are split in two. The full query result and a copy of its business type
        // 202 rows are each widened to the common columns, then unioned. The rows with type 202
        // appear in both inputs to the union.
        if ("cas_paybill".equals(localTable)) {
            // biztype is fetched as paymenttype.biztype in both field builders only so that it can
            // be tested here. The later select drops it.
            DataSet unVerifyDataSet = result.where("biztype = '202'");
            // For every other bill type, the 202 subset gets a "0" column under each of that
            // type's amount names, from getFieldMap. For cas_paybill itself it gets "0" under
            // shkd_paidamount.
            for (String billType : getBillTypes()) {
                if (billType.equals(localTable)) {
                    unVerifyDataSet = unVerifyDataSet.addField("0", "shkd_paidamount");
                } else {
                    for (String target : getFieldMap().get(billType)) {
                        unVerifyDataSet = unVerifyDataSet.addField("0", target);
                    }
                }
            }
            // Narrows the subset to the per-thread select set, so it has the same columns as the
            // full result before the union.
            unVerifyDataSet = unVerifyDataSet.select(getSelectFields().toArray(new String[0]));
            // The full result gets the same "0" columns for other bill types. For cas_paybill
            // itself it gets "0" under shkd_advpayamount and shkd_unverifipayamount, the two names
            // the subset did not receive.
            for (String billType : getBillTypes()) {
                if (billType.equals(localTable)) {
                    result = result.addField("0", "shkd_advpayamount");
                    result = result.addField("0", "shkd_unverifipayamount");
                } else {
                    for (String target : getFieldMap().get(billType)) {
                        result = result.addField("0", target);
                    }
                }
            }
            result = result.select(getSelectFields().toArray(new String[0]));
            // Both sides were reduced to getSelectFields, so the union lines up column for column.
            result = result.union(unVerifyDataSet); //合并数据集
        } else if ("cas_recbill".equals(localTable)) {
            // Receipt bills follow the payment bill pattern, with business type 101 and the three
            // receipt amount names in place of the payment ones.
            DataSet unVerifyDataSet = result.where("biztype = '101'");
            for (String billType : getBillTypes()) {
                if (billType.equals(localTable)) {
                    unVerifyDataSet = unVerifyDataSet.addField("0", "shkd_receivedamount");
                } else {
                    for (String target : getFieldMap().get(billType)) {
                        unVerifyDataSet = unVerifyDataSet.addField("0", target);
                    }
                }
            }
            unVerifyDataSet = unVerifyDataSet.select(getSelectFields().toArray(new String[0]));
            for (String billType : getBillTypes()) {
                if (billType.equals(localTable)) {
                    result = result.addField("0", "shkd_advamount");
                    result = result.addField("0", "shkd_unverifiadvamount");
                } else {
                    for (String target : getFieldMap().get(billType)) {
                        result = result.addField("0", target);
                    }
                }
            }
            result = result.select(getSelectFields().toArray(new String[0]));
            result = result.union(unVerifyDataSet); //合并数据集
        } else {
            // For the other six entities, each other bill type's amount names are added as "0".
            // For example, im_purinbill fetches shkd_purinamount, and the loop adds the twelve
            // other names out of the thirteen in the field map, as zeros.
            for (String billType : getBillTypes()) {
                if (billType.equals(localTable)) {
                    continue;
                }
                for (String target : getFieldMap().get(billType)) {
                    result = result.addField("0", target);
                }
            }
            // Drops helper columns such as project, contractinfo or billstatus, which are fetched
            // but are not in the select set.
            result = result.select(getSelectFields().toArray(new String[0]));
        }
        // A null dataSet starts a new chain; otherwise the new rows are appended through union,
        // and the combined dataset is returned.
        if (dataSet == null) {
            return result;
        } else {
            dataSet = dataSet.union(result);
            return dataSet;
        }
    }

    /**
     * Columns for project mode: an amount or amounts, the project reference, nine project and
     * project group columns, and six contract columns only when isHideContract is true. Aliases
     * are shared across entities, so the same alias, such as shkd_projectid, lines up in the
     * union. Unlike buildBillFieldsByCon, there is no default case, so an unknown entity returns
     * an empty list.
     */
    public static List<String> buildBillFieldsByPro(String entityNumber) {

        List<String> fields = new ArrayList<>();
        switch (entityNumber) {
            case "im_purinbill": //采购入库
                //采购入库金额
                fields.add("billentry.curamountandtax as shkd_purinamount");
                // The raw project reference is fetched but is not in the select set, so
                // queryBillData's final select drops it.
                fields.add("billentry.project as project");

                //项目维度信息
                fields.add("billentry.project.id as shkd_projectid");
                fields.add("billentry.project.number as shkd_projectcode");
                fields.add("billentry.project.longnumber as shkd_projectlongcode");
                fields.add("billentry.project.name as shkd_projectname");
                fields.add("billentry.project.group.name as shkd_progroupname");
                fields.add("billentry.project.group.number as shkd_progroupnumber");
                fields.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("billentry.project.group.id as shkd_progrouppid");
                // Gives the group's parent id, or the group's own id when it has no parent. For
                // example, group 5 with parent 0 gives 5, and group 7 with parent 3 gives 3.
                fields.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid"); // 项目父组
                // These six columns match the six contract names that setSelectFields adds in
                // project mode when the flag is true, so both must see the same flag value.
                if (isHideContract()) { //如果隐藏了
                    fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            // The same layout as purchase inbound, with the order amount under shkd_purbillamount.
            case "pm_purorderbill": //采购订单
                //采购订单金额
                fields.add("billentry.curamountandtax as shkd_purbillamount");
                fields.add("billentry.project as project");

                //项目维度信息
                fields.add("billentry.project.id as shkd_projectid");
                fields.add("billentry.project.number as shkd_projectcode");
                fields.add("billentry.project.longnumber as shkd_projectlongcode");
                fields.add("billentry.project.name as shkd_projectname");
                fields.add("billentry.project.group.name as shkd_progroupname");
                fields.add("billentry.project.group.number as shkd_progroupnumber");
                fields.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("billentry.project.group.id as shkd_progrouppid");
                fields.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid"); // 项目父组

                if (isHideContract()) { //如果隐藏了
                    fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            // The same layout, with the sales order amount under shkd_saleamount.
            case "sm_salorder": //销售订单
                //销售金额
                fields.add("billentry.curamountandtax as shkd_saleamount");
                fields.add("billentry.project as project");

                //项目维度信息
                fields.add("billentry.project.id as shkd_projectid");
                fields.add("billentry.project.number as shkd_projectcode");
                fields.add("billentry.project.longnumber as shkd_projectlongcode");
                fields.add("billentry.project.name as shkd_projectname");
                fields.add("billentry.project.group.name as shkd_progroupname");
                fields.add("billentry.project.group.number as shkd_progroupnumber");
                fields.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("billentry.project.group.id as shkd_progrouppid");
                fields.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid"); // 项目父组

                if (isHideContract()) { //如果隐藏了
                    fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            // The same layout, with the sales outbound amount under shkd_saleoutamount.
            case "im_saloutbill": // 销售出库
                //销售金额
                fields.add("billentry.curamountandtax as shkd_saleoutamount");
                fields.add("billentry.project as project");

                //项目维度信息
                fields.add("billentry.project.id as shkd_projectid");
                fields.add("billentry.project.number as shkd_projectcode");
                fields.add("billentry.project.longnumber as shkd_projectlongcode");
                fields.add("billentry.project.name as shkd_projectname");
                fields.add("billentry.project.group.name as shkd_progroupname");
                fields.add("billentry.project.group.number as shkd_progroupnumber");
                fields.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("billentry.project.group.id as shkd_progrouppid");
                fields.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid"); // 项目父组

                if (isHideContract()) { //如果隐藏了
                    fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            // Fetches three amount columns from two entry fields; e_payablelocamt feeds both
            // shkd_advpayamount and shkd_paidamount. queryBillData then puts "0" under some of
            // these names in each half of its split.
            case "cas_paybill": // 付款单
                //预付款未核销
                fields.add("entry.e_payablelocamt as shkd_advpayamount"); //为预付款未核销金额
                fields.add("entry.e_unsettledlocalamt as shkd_unverifipayamount"); //为应付款未核销
                fields.add("entry.e_payablelocamt as shkd_paidamount"); //已付款金额
                fields.add("entry.project as project");

                if (isHideContract()) { //如果隐藏了
                    fields.add("entry.shkd_contractinfo.id as shkd_conid");
                    fields.add("entry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("entry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                // Needed by queryBillData's biztype = '202' split; the final select drops it.
                fields.add("paymenttype.biztype as biztype");

                //项目维度信息
                fields.add("entry.project.id as shkd_projectid");
                // The project columns follow the contract block here, but order does not matter,
                // because the select keeps columns by name.
                fields.add("entry.project.number as shkd_projectcode");
                fields.add("entry.project.longnumber as shkd_projectlongcode");
                fields.add("entry.project.name as shkd_projectname");
                fields.add("entry.project.group.name as shkd_progroupname");
                fields.add("entry.project.group.number as shkd_progroupnumber");
                fields.add("entry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("entry.project.group.id as shkd_progrouppid");
                fields.add(" Case When entry.project.group.parent = 0 then entry.project.group.id else entry.project.group.parent end shkd_progroupparentid"); // 项目父组

                break;
            // The payable bill has one amount, the unsettled base amount, on the detailentry path.
            case "ap_finapbill": // 应付单
                //未核销应付款
                fields.add("detailentry.unsettleamtbase as shkd_payableamount");
                fields.add("detailentry.project as project");

                //项目维度信息
                fields.add("detailentry.project.id as shkd_projectid");
                fields.add("detailentry.project.number as shkd_projectcode");
                fields.add("detailentry.project.longnumber as shkd_projectlongcode");
                fields.add("detailentry.project.name as shkd_projectname");
                fields.add("detailentry.project.group.name as shkd_progroupname");
                fields.add("detailentry.project.group.number as shkd_progroupnumber");
                fields.add("detailentry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("detailentry.project.group.id as shkd_progrouppid");
                fields.add(" Case When detailentry.project.group.parent = 0 then detailentry.project.group.id else detailentry.project.group.parent end shkd_progroupparentid"); // 项目父组

                if (isHideContract()) { //如果隐藏了
                    fields.add("detailentry.shkd_contractinfo.id as shkd_conid");
                    fields.add("detailentry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("detailentry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("detailentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("detailentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("detailentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            // Like the payment bill: e_receivablelocamt feeds both shkd_advamount and
            // shkd_receivedamount, and biztype drives the 101 split.
            case "cas_recbill": // 收款单
                //预收款未核销
                fields.add("entry.e_receivablelocamt as shkd_advamount"); //预收款
                fields.add("entry.e_unsettledlocalamt as shkd_unverifiadvamount"); //为未核销应收款
                fields.add("entry.e_receivablelocamt as shkd_receivedamount"); // 为收款金额
                fields.add("entry.project as project");
                // billstatus is fetched without an alias and is not in the select set, so it is
                // dropped.
                fields.add("billstatus");

                fields.add("receivingtype.biztype as biztype");

                //项目维度信息
                fields.add("entry.project.id as shkd_projectid");
                fields.add("entry.project.number as shkd_projectcode");
                fields.add("entry.project.longnumber as shkd_projectlongcode");
                fields.add("entry.project.name as shkd_projectname");
                fields.add("entry.project.group.name as shkd_progroupname");
                fields.add("entry.project.group.number as shkd_progroupnumber");
                fields.add("entry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("entry.project.group.id as shkd_progrouppid");
                fields.add(" Case When entry.project.group.parent = 0 then entry.project.group.id else entry.project.group.parent end shkd_progroupparentid"); // 项目父组

                if (isHideContract()) { //如果隐藏了
                    fields.add("entry.shkd_contractinfo.id as shkd_conid");
                    fields.add("entry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("entry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            case "ar_finarbill":
                //应收款
                fields.add("entry.e_reclocalamt as shkd_recamount"); //这个是应收金额
                // The receivable bill gives two amounts, shkd_recamount and shkd_receivabletotal,
                // matching its two names in setFieldMap.
                fields.add("entry.e_unsettlelocalamt as shkd_receivabletotal"); //这个是未核销的应收款金额
                fields.add("entry.project as project");

                //项目维度信息
                fields.add("entry.project.id as shkd_projectid");
                fields.add("entry.project.number as shkd_projectcode");
                fields.add("entry.project.longnumber as shkd_projectlongcode");
                fields.add("entry.project.name as shkd_projectname");
                fields.add("entry.project.group.name as shkd_progroupname");
                fields.add("entry.project.group.number as shkd_progroupnumber");
                fields.add("entry.project.group.longnumber as shkd_progrouplongnum");
                fields.add("entry.project.group.id as shkd_progrouppid");
                fields.add(" Case When entry.project.group.parent = 0 then entry.project.group.id else entry.project.group.parent end shkd_progroupparentid"); // 项目父组

                if (isHideContract()) { //如果隐藏了
                    fields.add("entry.shkd_contractinfo.id as shkd_conid");
                    fields.add("entry.shkd_contractinfo.number as shkd_contractnum");
                    fields.add("entry.shkd_contractinfo.name as shkd_contractname");
                    fields.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fields.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fields.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
        }
        // Empty for an unknown entity. In queryBillData, buildBillFilters throws for such a name
        // before the query runs.
        return fields;
    }

    /**
     * 构建单据查询字段
     *
     * @param entityNumber 单据标识
     * @return List<String>
     */
    public static List<String> buildBillFieldsByCon(String entityNumber) {

        // Columns for contract mode: the amount columns, the contract reference and nine contract
        // columns under the names setSelectFields adds in contract mode. An unknown entity throws
        // instead of giving an empty list.
        List<String> fields = new ArrayList<>();
        switch (entityNumber) {
            case "im_purinbill": //采购入库
                //采购入库金额
                fields.add("billentry.curamountandtax as shkd_purinamount");
                // The raw reference, unlike the id and detail columns, is not in the select set,
                // so queryBillData's final select drops it.
                fields.add("billentry.shkd_contractinfo as shkd_contractinfo");
                fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                fields.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fields.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fields.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");

                break;
            // Same contract columns as purchase inbound, with the order amount.
            case "pm_purorderbill": //采购订单
                //采购订单金额
                fields.add("billentry.curamountandtax as shkd_purbillamount");
                fields.add("billentry.shkd_contractinfo as shkd_contractinfo");
                fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                fields.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid"); // 合同编号
                fields.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");// 开始时间
                fields.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");// 结束时间
                break;
            // Same contract columns, with the sales order amount.
            case "sm_salorder": //销售订单
                //销售金额
                fields.add("billentry.curamountandtax as shkd_saleamount");
                fields.add("billentry.shkd_contractinfo as shkd_contractinfo");
                fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                fields.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid"); // 合同编号
                fields.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");// 开始时间
                fields.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");// 结束时间
                break;
            // Same contract columns, with the sales outbound amount.
            case "im_saloutbill": // 销售出库
                //销售金额
                fields.add("billentry.curamountandtax as shkd_saleoutamount");
                fields.add("billentry.shkd_contractinfo as shkd_contractinfo");
                fields.add("billentry.shkd_contractinfo.id as shkd_conid");
                fields.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fields.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                fields.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid"); // 合同编号
                fields.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");// 开始时间
                fields.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");// 结束时间
                break;
            // Same three payment amount columns as in project mode, on the entry contract path.
            case "cas_paybill": // 付款单
                //预付款未核销
                fields.add("entry.e_payablelocamt as shkd_advpayamount"); //为预付款未核销金额
                fields.add("entry.e_unsettledlocalamt as shkd_unverifipayamount"); //为应付款未核销
                fields.add("entry.e_payablelocamt as shkd_paidamount"); //已付款金额
                fields.add("entry.shkd_contractinfo as shkd_contractinfo");
                fields.add("entry.shkd_contractinfo.id as shkd_conid");
                fields.add("entry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("entry.shkd_contractinfo.name as shkd_contractname");
                fields.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                // Fetched for queryBillData's biztype = '202' split in contract mode.
                fields.add("paymenttype.biztype as biztype");
                fields.add("entry.shkd_contractinfo.shkd_contractid as shkd_contractid"); // 合同编号
                fields.add("entry.shkd_contractinfo.shkd_begindate as shkd_begindate");// 开始时间
                fields.add("entry.shkd_contractinfo.shkd_enddate as shkd_enddate");// 结束时间
                break;
            case "ap_finapbill": // 应付单
                //未核销应付款
                fields.add("detailentry.unsettleamtbase as shkd_payableamount");
                // The project reference is fetched here only for this entity in contract mode; the
                // final select drops it.
                fields.add("detailentry.project as project");
                fields.add("detailentry.shkd_contractinfo as shkd_contractinfo");
                fields.add("detailentry.shkd_contractinfo.id as shkd_conid");
                fields.add("detailentry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("detailentry.shkd_contractinfo.name as shkd_contractname");
                fields.add("detailentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("detailentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("detailentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                fields.add("detailentry.shkd_contractinfo.shkd_contractid as shkd_contractid"); // 合同编号
                fields.add("detailentry.shkd_contractinfo.shkd_begindate as shkd_begindate");// 开始时间
                fields.add("detailentry.shkd_contractinfo.shkd_enddate as shkd_enddate");// 结束时间
                break;
            // Receipt bill columns; biztype drives queryBillData's biztype = '101' split.
            case "cas_recbill": // 收款单
                //预收款未核销
                fields.add("entry.e_receivablelocamt as shkd_advamount"); //预收款
                fields.add("entry.e_unsettledlocalamt as shkd_unverifiadvamount"); //为未核销应收款
                fields.add("entry.e_receivablelocamt as shkd_receivedamount"); // 为收款金额
                // Not in the select set, so the final select drops it.
                fields.add("billstatus");
                fields.add("receivingtype.biztype as biztype");
                fields.add("entry.shkd_contractinfo as shkd_contractinfo");
                fields.add("entry.shkd_contractinfo.id as shkd_conid");
                fields.add("entry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("entry.shkd_contractinfo.name as shkd_contractname");
                fields.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                fields.add("entry.shkd_contractinfo.shkd_contractid as shkd_contractid"); // 合同编号
                fields.add("entry.shkd_contractinfo.shkd_begindate as shkd_begindate");// 开始时间
                fields.add("entry.shkd_contractinfo.shkd_enddate as shkd_enddate");// 结束时间
                break;
            // Receivable bill columns, with the same two amounts as in project mode.
            case "ar_finarbill":
                //应收款
                fields.add("entry.e_reclocalamt as shkd_recamount"); //这个是应收金额
                fields.add("entry.e_unsettlelocalamt as shkd_receivabletotal"); //这个是未核销的应收款金额
                fields.add("entry.shkd_contractinfo as shkd_contractinfo");
                fields.add("entry.shkd_contractinfo.id as shkd_conid");
                fields.add("entry.shkd_contractinfo.number as shkd_contractnum");
                fields.add("entry.shkd_contractinfo.name as shkd_contractname");
                fields.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fields.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fields.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                fields.add("entry.shkd_contractinfo.shkd_contractid as shkd_contractid"); // 合同编号
                fields.add("entry.shkd_contractinfo.shkd_begindate as shkd_begindate");// 开始时间
                fields.add("entry.shkd_contractinfo.shkd_enddate as shkd_enddate");// 结束时间
                break;
            // Throws for an entity outside the eight, like buildBillFilters.
            default:
                throw new IllegalStateException("Unexpected value: " + entityNumber);
        }
        // Every listed case returns at least twelve columns.
        return fields;
    }

    /**
     * @description 初始化静态变量
     */
    public static void initialize() {
        // Order matters: setSelectFields ends by copying getAmountFields, so amount fields must be
        // filled first. It also reads both per-thread flags, so setContractRep and setHideContract
        // must be called before this on the same thread. The bill types and field map are static;
        // calling this again re-adds the same eight entries, leaving their contents unchanged.
        setBillTypes();
        setAmountFields();
        setFieldMap();
        setSelectFields();
    }

    /**
     * @description 从报表过滤条件中取出项目、合同、组织、日期和合同类型
     * @param filter 报表过滤条件
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    public static Map<String, Object> buildFilter(FilterInfo filter) {
        // Only keys with a value are put. An empty selection leaves the key out, and
        // buildBillFilters treats a missing key as no restriction. The id lists are ArrayLists,
        // which matches the casts in buildBillFilters.
        Map<String, Object> result = new HashMap<>();
        // Each selected project contributes its primary key, giving the list that buildBillFilters
        // uses under projectIds.
        DynamicObjectCollection projectcol = filter.getDynamicObjectCollection("shkd_projects");

        if (projectcol != null && !projectcol.isEmpty()) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject obj : projectcol) {
                ids.add(obj.getPkValue());
            }
            result.put("projectIds", ids);
        }

        // The same for contracts, stored under contractIds.
        DynamicObjectCollection contractcol = filter.getDynamicObjectCollection("shkd_contracts");
        if (contractcol != null && !contractcol.isEmpty()) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject obj : contractcol) {
                ids.add(obj.getPkValue());
            }
            result.put("contractIds", ids);
        }

        // The same for organisations, stored under orgIds and matched against org or openorg.
        DynamicObjectCollection orgcol = filter.getDynamicObjectCollection("shkd_orgs");
        if (orgcol != null && !orgcol.isEmpty()) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject obj : orgcol) {
                ids.add(obj.getPkValue());
            }
            result.put("orgIds", ids);
        }


        // Both dates must be set, as buildBillFilters also requires. DateUtils formats the start
        // with true and the stop with false, and those values become the ">=" and "<" bounds on
        // createtime.
        if (filter.getDate("startdate") != null && filter.getDate("stopdate") != null) {
            Date startdate = filter.getDate("startdate");
            Date stopdate = filter.getDate("stopdate");
            result.put("startdate", DateUtils.getDataFormat(startdate, true));
            result.put("stopdate", DateUtils.getDataFormat(stopdate, false));
        }

        // A blank type is skipped, so no conType key is put.
        String conType = filter.getString("shkd_contype");
        if (StringUtils.isNotEmpty(conType)) {
            result.put("conType", conType);
        }


        // A filter with nothing chosen gives an empty map, which leaves only the fixed status and
        // non-zero reference filters.
        return result;

    }

    /**
     * One static set shared by all threads. It is empty until setBillTypes runs, and queryBillData
     * then adds no zero columns.
     */
    public static Set<String> getBillTypes() {
        return billTypes;
    }

    //设置单据类型
    public static void setBillTypes() {
        // The same eight entities that buildBillFilters handles. The field map needs a key for
        // each, because queryBillData looks each one up.
        billTypes.add("im_purinbill");
        billTypes.add("pm_purorderbill");
        billTypes.add("sm_salorder");
        billTypes.add("im_saloutbill");
        billTypes.add("cas_paybill");
        billTypes.add("ap_finapbill");
        billTypes.add("ar_finarbill");
        billTypes.add("cas_recbill");
    }

    /**
     * The set belongs to the current thread, via ThreadLocal. Callers get the live set, so changes
     * to it affect later selects on this thread.
     */
    public static Set<String> getSelectFields() {
        return selectFields.get();
    }

    //设置查询字段
    public static void setSelectFields() {
        // Clears and refills the set, so a second call after changing a flag replaces the earlier
        // column set rather than adding to it.
        Set<String> selectFields = getSelectFields();
        selectFields.clear();
        // Contract mode: nine contract columns plus the amounts, 22 names in all. These must all
        // be fetched by buildBillFieldsByCon.
        if (isContractRep()) {
            selectFields.add("shkd_conid");
            selectFields.add("shkd_contractnum");
            selectFields.add("shkd_contractname");
            selectFields.add("shkd_contracttype");
            selectFields.add("shkd_frameworkcontract");
            selectFields.add("shkd_contractid"); // 合同编号
            selectFields.add("shkd_begindate");// 合同开始时间
            selectFields.add("shkd_enddate");// 合同结束时间
            selectFields.add("shkd_amountsum");
        } else {
            // Project mode adds the six contract columns only when isHideContract is true, giving
            // 28 names; otherwise it gives 22.
            if (isHideContract()) {
                selectFields.add("shkd_conid");
                selectFields.add("shkd_contractnum");
                selectFields.add("shkd_contractname");
                selectFields.add("shkd_contracttype");
                selectFields.add("shkd_frameworkcontract");
                selectFields.add("shkd_amountsum");
            }
            // All nine project columns, which buildBillFieldsByPro fetches for each of the eight
            // entities.
            selectFields.add("shkd_projectcode");
            selectFields.add("shkd_projectlongcode");
            selectFields.add("shkd_projectname");
            selectFields.add("shkd_projectid");
            selectFields.add("shkd_progroupname");
            selectFields.add("shkd_progroupnumber");
            selectFields.add("shkd_progrouplongnum");
            selectFields.add("shkd_progrouppid");
            selectFields.add("shkd_progroupparentid");
        }
        // Adds the thirteen amount names from this thread's amount set, which must already be
        // filled, as initialize ensures.
        selectFields.addAll(getAmountFields());
    }

    /**
     * One static map shared by all threads, keyed by entity. Until setFieldMap runs,
     * queryBillData's get returns null for each bill type.
     */
    public static Map<String, String[]> getFieldMap() {
        return fieldMap;
    }

    //设置单据对应字段
    public static void setFieldMap() {
        // Lists each entity's amount aliases, the same names its field builders fetch. Together
        // they give thirteen names, matching setAmountFields, so each union side carries every
        // amount column once.
        fieldMap.put("im_purinbill", new String[]{"shkd_purinamount"});
        fieldMap.put("pm_purorderbill", new String[]{"shkd_purbillamount"});
        fieldMap.put("sm_salorder", new String[]{"shkd_saleamount"});
        fieldMap.put("im_saloutbill", new String[]{"shkd_saleoutamount"});
        fieldMap.put("cas_paybill", new String[]{"shkd_advpayamount", "shkd_unverifipayamount", "shkd_paidamount"});
        fieldMap.put("ap_finapbill", new String[]{"shkd_payableamount"});
        fieldMap.put("ar_finarbill", new String[]{"shkd_recamount", "shkd_receivabletotal"});
        fieldMap.put("cas_recbill", new String[]{"shkd_advamount", "shkd_unverifiadvamount", "shkd_receivedamount"});
    }

    /**
     * A per-thread set, returned live.
     */
    public static Set<String> getAmountFields() {
        return amountFields.get();
    }

    //金额字段
    public static void setAmountFields() {
        // Cleared first, so repeated calls leave the same thirteen names.
        Set<String> amountFields = getAmountFields();
        amountFields.clear();
        //金额字段
        amountFields.add("shkd_purinamount");
        amountFields.add("shkd_purbillamount");
        amountFields.add("shkd_saleamount");
        amountFields.add("shkd_saleoutamount"); //销售出库金额
        amountFields.add("shkd_advpayamount"); //预付款单未核销金额
        amountFields.add("shkd_unverifipayamount"); //应付款单未核销金额
        amountFields.add("shkd_paidamount"); //付款单已付款金额
        amountFields.add("shkd_payableamount");
        amountFields.add("shkd_advamount"); //预收款单未核销金额
        amountFields.add("shkd_unverifiadvamount"); //未核销预收款金额
        amountFields.add("shkd_receivedamount"); //收款金额
        amountFields.add("shkd_recamount");
        amountFields.add("shkd_receivabletotal");
    }


    /**
     * Per-thread flag, false by default. The value stays on the thread until set again.
     */
    public static boolean isHideContract() {
        return hideContract.get();
    }

    /**
     * Set this before initialize, because setSelectFields reads it then and the field builders
     * read it later.
     */
    public static void setHideContract(boolean hideContract) {
        CustomRepListCommonHelper.hideContract.set(hideContract);
    }

    /**
     * Per-thread flag, false by default, chooses contract or project mode in the filters, the
     * columns and the select set.
     */
    public static boolean isContractRep() {
        return contractRep.get();
    }

    /**
     * Set this before initialize on the same thread, and leave it unchanged until queryBillData
     * has finished.
     */
    public static void setContractRep(boolean contractRep) {
        CustomRepListCommonHelper.contractRep.set(contractRep);
    }

}
