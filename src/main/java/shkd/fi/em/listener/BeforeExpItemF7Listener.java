/*
 * Narrows an expense item picker to enabled leaf items that are linked both to the selected
 * business item and to the form's bill type. From that set it removes items whose org links exist
 * but none of which cover the selected administrative org or its related orgs, while items with no
 * org link stay. beforeF7Select reads the accounting org, administrative org and business item
 * from the view model. When no business item is chosen it adds an id = 0 filter instead of the
 * computed one.
 */
package shkd.fi.em.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @Description 基础资料F7费用项目点击事件
 */
public class BeforeExpItemF7Listener implements BeforeF7SelectListener {

    private IFormView view;//缓存视图

    private String billType;  // 单据类型编码

    private String accountancyOrg;

    private String administrativeOrg;

    private String businessItem;

    public BeforeExpItemF7Listener(IFormView view, String billType, String accountancyOrg, String administrativeOrg, String businessItem) {
        this.view = view;
        this.billType = billType;
        this.accountancyOrg = accountancyOrg;
        this.administrativeOrg = administrativeOrg;
        this.businessItem = businessItem;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        Object accountancyOrgO = view.getModel().getValue(this.accountancyOrg);
        Object administrativeOrgO = view.getModel().getValue(this.administrativeOrg);
        Object businessItemO = view.getModel().getValue(this.businessItem);
        // Either org empty means the picker opens without these filters.
        if (accountancyOrgO == null || administrativeOrgO == null) {
            return;
        }
        if(businessItemO == null){
            QFilter filter = new QFilter("id", "=", 0);
            ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
            cardF7Param.getListFilterParameter().getQFilters().add(filter);
        } else {
            Long accountancyOrgId = Long.parseLong(((DynamicObject) accountancyOrgO).getPkValue().toString());  // 核算组织
            Long administrativeOrgId = Long.parseLong(((DynamicObject) administrativeOrgO).getPkValue().toString());  // 行政组织
            Long businessItemId = Long.parseLong(((DynamicObject) businessItemO).getPkValue().toString());  // 业务事项
            QFilter treeFilter = getExpItemTreeFilter(administrativeOrgId,businessItemId);
            ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
            cardF7Param.getListFilterParameter().getQFilters().add(treeFilter);
            cardF7Param.getListFilterParameter().getQFilters().add(QFilter.of("isleaf=?", Boolean.TRUE));
            cardF7Param.setCustomParam("treeFilter", treeFilter.toSerializedString());
            cardF7Param.setCustomParam("useOrgId", accountancyOrgId);
        }

    }

    /**
     * For example, business item ids {1,2,3} intersected with bill type ids {2,3,4} give {2,3}. If
     * item 3 is linked only to orgs outside the selected tree, getNotRelDeptExpItemIds returns {3}
     * and the filter keeps {2}.
     */
    public QFilter getExpItemTreeFilter(Long adminOrgId,Long busItemId){
        // 业务事项关联费用项目交集单据类型匹配费用项目
        Set<Long> expItemIds = new HashSet<>(16);
        Set<Long> expItemIds1 = getRelatedExpItemsByBusItem(busItemId);
        Set<Long> expItemIds2 = getRelatedExpItemsByBillType();
        expItemIds.addAll(expItemIds1);
        // An empty set from either source empties the intersection.
        expItemIds.retainAll(expItemIds2);
        // 求交集后减去行政组织未关联的费用项目
        Set<Long> expItemIds3 = getNotRelDeptExpItemIds(expItemIds,adminOrgId);
        expItemIds.removeAll(expItemIds3);
        QFilter treeFilter = new QFilter("id", "in", expItemIds);
        treeFilter.and(new QFilter("enable", "=", Boolean.TRUE));
        return treeFilter;
    }


    /**
     * 获取当前单据类型匹配的费用项目
     * @return ids
     */
    public Set<Long> getRelatedExpItemsByBillType(){
        Set<Long> relatedExpItemPks = new HashSet<>(16);
        Map<Object,DynamicObject> billTypes = BusinessDataServiceHelper.loadFromCache("er_billtype", "id,number", new QFilter[] { new QFilter("number", "=", this.billType) });
        List<Long> billTypeIds = new ArrayList<>(10);
        // The cache map's keys are the bill type pks and are cast to Long. Only the first one is
        // used below.
        billTypes.keySet().forEach(p -> billTypeIds.add((Long) p));
        if(billTypeIds.size() > 0){
            QFilter typeFilter = new QFilter("billtype", "=", billTypeIds.get(0));
            DynamicObject[] relatedExpItems = BusinessDataServiceHelper.load("er_expenseitembill", "expenseitem.id", new QFilter[] { typeFilter });
            if(relatedExpItems != null && relatedExpItems.length > 0){
                relatedExpItemPks = Stream.of(relatedExpItems)
                        .map(v -> v.getLong("expenseitem.id"))
                        .collect(Collectors.toSet());
            }
        }
        return relatedExpItemPks;
    }

    /**
     * 获取根据业务事项匹配的费用项目
     * @param busItemId 业务事项
     * @return ids
     */
    private Set<Long> getRelatedExpItemsByBusItem(Long busItemId){
        Set<Long> relatedExpItemPks = new HashSet<>(8);
        DynamicObject[] reldepts = BusinessDataServiceHelper.load("bd_busitemrelexpitem_", "expenseitem.id",
                new QFilter[]{new QFilter("businessitem", "=", busItemId)});
        for(DynamicObject item : reldepts){
            relatedExpItemPks.add(item.getLong("expenseitem.id"));
        }
        return relatedExpItemPks;
    }


    /**
     * 获取与当前行政组织所有未关联的费用项
     * @param expItemIds 费用项id
     * @param deptId 行政组织id
     * @return set
     */
    private Set<Long> getNotRelDeptExpItemIds(Set<Long> expItemIds,Long deptId){
        // Limits both queries to the intersected items, so only those can be removed.
        QFilter expItemIdFil = new QFilter("expenseitem.id","in",expItemIds);
        Set<Long> allRelDeptExpItemIds = QueryServiceHelper.query("bd_expitemreldept", "expenseitem.id", new QFilter[] { expItemIdFil })
                .stream().map(item -> item.getLong("expenseitem.id")).collect(Collectors.toSet());
        Set<Long> relDeptExpItemIds = new HashSet<>(16);
        // The related orgs from getAdminOrgRelation plus deptId itself form the org tree an item
        // may be linked to.
        List<Long> allOrgs = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(deptId), true);
        allOrgs.add(deptId);
        QFilter relOrgFil = new QFilter("relorg", "in", allOrgs);
        DynamicObject[] reldepts = BusinessDataServiceHelper.load("bd_expitemreldept", "expenseitem.id, relorg",
                new QFilter[]{expItemIdFil,relOrgFil});
        for(DynamicObject item : reldepts){
            relDeptExpItemIds.add(item.getLong("expenseitem.id"));
        }
        // Leaves items that have dept links but none inside the org tree. Items with no dept link
        // never appear here and so are kept. For example, all linked {2,3} minus linked-in-tree
        // {2} gives {3}.
        allRelDeptExpItemIds.removeAll(relDeptExpItemIds);
        return allRelDeptExpItemIds;
    }

}
