/*
 * Builds the project report dataset. query configures CustomRepListCommonHelper and collects each
 * bill type's data into one dataset. It groups that data by project, or by project and contract
 * when shkd_hidecontract is on, and adds a payment-difference column. sumByProjectGroup then
 * appends subtotal rows for each level of the project-kind tree from queryProjectGroup, regroups
 * and orders them. The hideContract field is shared by query, addSumDataSetField,
 * sumByProjectGroup and getColumns, so getColumns reflects the flag left by the last query on this
 * instance.
 */
package shkd.fi.em.plugin.report;

import com.alibaba.nacos.common.utils.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * @title: 项目表报
 * @description: 单据核算维度：项目
 */
public class ProjectRptListPlugin extends AbstractReportListDataPlugin {

    private static final Log logger = LogFactory.getLog(ProjectRptListPlugin.class);

    /**
     * Read from the shkd_hidecontract filter in query. When true, rows are kept per contract and
     * the contract columns stay visible.
     */
    private boolean hideContract; //是否排除零星

    /**
     * Grouping keys for project-level rows: the project plus its project-kind group columns.
     */
    private String[] noConGroupFields = new String[]{"shkd_projectcode", "shkd_projectid", "shkd_projectname", "shkd_progrouppid",
            "shkd_progroupparentid", "shkd_progroupnumber", "shkd_progroupname", "shkd_progrouplongnum"};

    /**
     * Adds the contract columns to the project keys. shkd_amountsum is a key here, so it is
     * carried per contract rather than summed.
     */
    private String[] conGroupFields = new String[]{"shkd_projectcode", "shkd_projectid", "shkd_projectname", "shkd_progrouppid",
            "shkd_progroupparentid", "shkd_progroupnumber", "shkd_progroupname", "shkd_progrouplongnum", "shkd_conid",
            "shkd_contractnum", "shkd_contractname", "shkd_contracttype", "shkd_frameworkcontract", "shkd_amountsum"
    };

    /**
     * Group-only keys, so grouping by them merges every project of one group into a single
     * subtotal.
     */
    private String[] groupFields = new String[]{"shkd_progrouppid",
            "shkd_progroupparentid", "shkd_progroupnumber", "shkd_progroupname", "shkd_progrouplongnum"};

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        try {
            // The helper is configured through static calls; its amount fields and bill types are
            // read later in this method and in the grouping code.
            CustomRepListCommonHelper.setContractRep(false);
            hideContract = reportQueryParam.getFilter().getBoolean("shkd_hidecontract");
            CustomRepListCommonHelper.setHideContract(hideContract);
            CustomRepListCommonHelper.initialize();

            Map<String, Object> filterMap = CustomRepListCommonHelper.buildFilter(reportQueryParam.getFilter());
            Map<String, Object> customParam = reportQueryParam.getCustomParam();
            // Only present when the form was opened from the menu entry; the collected project ids
            // go into the filter map under the stakeholder key.
            if(MapUtil.isNotEmpty(customParam) && customParam.containsKey("sourceMenu")) {
                logger.info("台账入口：员工服务云-报账平台");
                DynamicObjectCollection query = QueryServiceHelper.query("bd_project", "id", new QFilter[]{new QFilter("shkd_project_stakeholders.fbasedataid.id", "=", UserServiceHelper.getCurrentUserId())});
                List<Object> projectId = new ArrayList<>();
                for(DynamicObject d : query) {
                    projectId.add(d.getLong("id"));
                    logger.info("项目id" + d.getLong("id"));
                }
                filterMap.put("shkd_project_stakeholders", projectId);
            }
            filterMap.put("hideContract", hideContract);
            DataSet dataSet = null;
            // The dataset starts as null, and each bill type's query receives the dataset built so
            // far, so the helper accumulates all bill types into one.
            for(String billType: CustomRepListCommonHelper.getBillTypes()) {
                dataSet = CustomRepListCommonHelper.queryBillData(dataSet, filterMap, this.getClass().getName(), billType);
            }
            DataSet sumDataSet;
            if(hideContract) {
                sumDataSet = groupByAndSum(conGroupFields, dataSet);
            } else {
                sumDataSet = groupByAndSum(noConGroupFields, dataSet);
            }

            // Copies every existing field and appends a computed column, so received 500 and paid
            // 300 give shkd_paydiff 200.
            String[] fieldNames = sumDataSet.getRowMeta().getFieldNames();
            String[] names = new String[fieldNames.length + 1];
            for(int i = 0; i < fieldNames.length; i++) {
                names[i] = fieldNames[i];
            }
            names[fieldNames.length] = " shkd_receivedamount-shkd_paidamount as shkd_paydiff";
            sumDataSet = sumDataSet.select(names);
            // Registering shkd_paydiff as an amount field makes later groupByAndSum calls sum it
            // along with the other amounts.
            CustomRepListCommonHelper.getAmountFields().add("shkd_paydiff");
            return sumByProjectGroup(sumDataSet);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

    /**
     * Entry 0 of the tree layers triggers one subtotal per project group over the grouped data.
     * Each later entry rolls up its nodes. Every new row set is reordered to the current field
     * list before union, because union pairs columns by position.
     */
    private DataSet sumByProjectGroup(DataSet dataSet) {
        DataSet dataSetFilter = dataSet;
        List<List<TreeNode>> lists = queryProjectGroup();
        for(int i = 0; i < lists.size(); i++) {
            if(i == 0) {
                DataSet sumDataSet = groupByAndSum(groupFields, dataSetFilter);
                sumDataSet = addSumDataSetField(sumDataSet);
                // Subtotals lack the project and contract columns until addSumDataSetField adds
                // them, and select puts them in dataSetFilter's order.
                sumDataSet = sumDataSet.select(dataSetFilter.getRowMeta().getFieldNames());
                dataSetFilter = dataSetFilter.union(sumDataSet);
            } else {
                for(TreeNode node : lists.get(i)) {
                    Map<String, Object> map = (Map<String, Object>)node.getData();
                    String[] fieldNames = dataSetFilter.getRowMeta().getFieldNames();
                    // Picks the rows belonging to this node: subtotal rows whose parent is the
                    // node (marked by project code '-') plus rows whose group number equals the
                    // node's number.
                    DataSet where = dataSetFilter.filter("(shkd_progroupparentid = " + node.getId() + " and shkd_projectcode = " + "'-'" + " ) or (" + "shkd_progroupnumber = " + "'" + map.get("number") + "' )");
                    DataSet sumDataSet = groupByAndSum(groupFields, where);
                    sumDataSet = addSumDataSetField(sumDataSet);

                    for (int k = 0; k < dataSetFilter.getRowMeta().getFieldNames().length; k++) {
                        if(("shkd_progroupparentid").equals(fieldNames[k])) {
                            // Relabels the summed rows as the node itself: a node with id 12,
                            // parent 5 and number "A01" yields a row with pid 12, parentid 5 and
                            // group number "A01". A value of 0 or an empty string is left as it
                            // was.
                            fieldNames[k] = "Case When shkd_progroupparentid" + " " + "<>" + " " + "0 then " + map.get("parentid") + " else " + "shkd_progroupparentid end" + " " + "shkd_progroupparentid";
                        } else if(("shkd_progroupname").equals(fieldNames[k])) {
                            fieldNames[k] = "Case When shkd_progroupname" + " " + "!=" + " " + "'' then " + "'" + map.get("name") + "'" + " else " + "shkd_progroupname end" + " " + "shkd_progroupname";
                        } else if(("shkd_progroupnumber").equals(fieldNames[k])) {
                            fieldNames[k] = "Case When shkd_progroupnumber" + " " + "!=" + " " + "'' then " + "'" + map.get("number") + "'" + " else " + "shkd_progroupnumber end" + " " + "shkd_progroupnumber";
                        } else if(("shkd_progrouplongnum").equals(fieldNames[k])) {
                            fieldNames[k] = "Case When shkd_progrouplongnum" + " " + "!=" + " " + "'' then " + "'" + map.get("longnumber") + "'" + " else " + "shkd_progrouplongnum end" + " " + "shkd_progrouplongnum";
                        } else if(("shkd_progrouppid").equals(fieldNames[k])) {
                            fieldNames[k] = "Case When shkd_progrouppid" + " " + "<>" + " " + "0 then " + map.get("id") + " else " + "shkd_progrouppid end" + " " + "shkd_progrouppid";
                        }
                    }
                    sumDataSet = sumDataSet.select(fieldNames);
                    dataSetFilter = dataSetFilter.union(sumDataSet);
                }
            }

        }
        // The final regroup with the report's keys collapses rows with identical key values into
        // one summed row.
        if(hideContract) {
            dataSetFilter = groupByAndSum(conGroupFields, dataSetFilter);
        } else {
            dataSetFilter = groupByAndSum(noConGroupFields, dataSetFilter);
        }
        // Within one group long number, a subtotal row's code '-' sorts ahead of project codes
        // that start with a digit or letter.
        return dataSetFilter.orderBy(new String[]{"shkd_progrouplongnum", "shkd_projectcode"});
    }

    /**
     * Keeps the given keys and sums every amount field the helper lists; the parameter shadows the
     * field of the same name.
     */
    private DataSet groupByAndSum(String[] conGroupFields, DataSet dataSet) {
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(conGroupFields);
        for(String field : CustomRepListCommonHelper.getAmountFields()) {
            groupbyDataSet.sum(field);
        }
        return groupbyDataSet.finish();
    }

    /**
     * Fills the columns a subtotal lacks with placeholders. Project code '-' is how later filters
     * spot subtotal rows, and the 0 ids make the form plugin ignore link clicks on them.
     */
    private DataSet addSumDataSetField(DataSet sumDataSet) {
        if(hideContract) {
            sumDataSet = sumDataSet.addField("0", "shkd_conid");
            sumDataSet = sumDataSet.addField("'-'", "shkd_contractnum");
            sumDataSet = sumDataSet.addField("'-'", "shkd_contractname");
            sumDataSet = sumDataSet.addField("'-'", "shkd_contracttype");
            sumDataSet = sumDataSet.addField("false", "shkd_frameworkcontract");
            sumDataSet = sumDataSet.addField("0", "shkd_contractid");
            sumDataSet = sumDataSet.addNullField(new String[]{"", "shkd_amountsum"});
        }
        sumDataSet = sumDataSet.addField("'-'", "shkd_projectcode");
        sumDataSet = sumDataSet.addField("'-'", "shkd_projectname");
        sumDataSet = sumDataSet.addField("0", "shkd_projectid");
        sumDataSet = sumDataSet.addField("0", "project");
        sumDataSet = sumDataSet.addField("0", "shkd_contractinfo");
        sumDataSet = sumDataSet.addField("'-'", "shkd_projectlongcode");
        return sumDataSet;
    }

    /**
     * Loads enabled project kinds with status C, ordered by level and number. Top-level kinds go
     * into a list of their own, and only those that are not leaves are kept. The rest are peeled
     * off in layers: each pass takes the nodes no remaining node names as parent. For a tree A→B→C
     * the result is [[C],[B],[A]], deepest layer first and top level last.
     */
    private List<List<TreeNode>> queryProjectGroup() {
        final List<List<TreeNode>> result = new ArrayList<>();
        List<TreeNode> list = new ArrayList<>();

        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("status", "=", "C"));
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_projectkind", "level,isleaf,number,name,id,longnumber,parent.id as parentid,parent.number as parentnumber,parent.name as parentname,parent.longnumber as parlongnumber", filters.toArray(new QFilter[0]), "").orderBy(new String[]{"level", "number"});
        List<TreeNode> zjList = new ArrayList<>();
        while (dataSet.hasNext()) {
            Row next = dataSet.next();
            TreeNode node = new TreeNode();
            node.setId(next.getString("id"));
            node.setText(next.getString("name"));
            Map<String, Object> map = new HashMap<>();
            map.put("name", next.getString("name"));
            map.put("number", next.getString("number"));
            map.put("id", next.getLong("id"));
            map.put("longnumber", next.getString("longnumber"));
            node.setData(map);
            // A null or 0 parent id marks a top-level kind; child nodes also store their parent's
            // details for the relabelling in sumByProjectGroup.
            if(next.getLong("parentid") == null || next.getLong("parentid") == 0) {
                if(!next.getBoolean("isleaf")) {
                    list.add(node);
                }
            } else {
                node.setParentid(next.getString("parentid"));
                map.put("parentid", next.getLong("parentid"));
                map.put("parentnumber", next.getString("parentnumber"));
                map.put("parentname", next.getString("parentname"));
                map.put("parlongnumber", next.getString("parlongnumber"));
                zjList.add(node);
            }
        }
        // The DataSet is closed once iteration ends, since nothing reads it afterwards.
        dataSet.close();

        if(zjList.size() > 0) {
            while(zjList.size() > 0) {
                List<TreeNode> list1 = new ArrayList<>();
                for (TreeNode node1 : zjList) {
                    boolean isLastLeave = true;
                    for (TreeNode node2 : zjList) {
                        if (node1.getId().equals(node2.getParentid())) {
                            isLastLeave = false;
                            break;
                        }
                    }
                    if (isLastLeave) {
                        list1.add(node1);
                    }
                }
                result.add(list1);
                zjList.removeAll(list1);
            }
        }

        result.add(list);
        return result;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Without the flag the contract columns are not among the grouping keys, so they are
        // hidden rather than shown empty.
        if(!hideContract) {
            Set<String> hideField = new HashSet<>();
            hideField.add("shkd_contractnum");
            hideField.add("shkd_conid");
            hideField.add("shkd_contractname");
            hideField.add("shkd_contracttype");
            hideField.add("shkd_frameworkcontract");
            hideField.add("shkd_amountsum");
            for(AbstractReportColumn column : columns) {
                ReportColumn rColumn = (ReportColumn)column;
                String key = rColumn.getFieldKey();
                if(hideField.contains(key)) {
                    rColumn.setHide(true);
                }
            }
        }
        return super.getColumns(columns);
    }

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return super.queryBatchBy(queryParam);
    }
}
