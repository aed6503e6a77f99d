/*
 * Narrows a business item picker to enabled leaf items that are linked to the form's bill type and
 * are either linked to the selected administrative org (or orgs related to it) or linked to no org
 * at all. beforeF7Select reads both org fields from the view model on each click and builds the
 * filter through getBusItemTreeFilter. That method combines three id sets from
 * getRelatedBusItemsByBillType, getRelatedBusItemsByDept and getNoRelatedBusItemsByDept. The
 * filter and the accounting org id are also handed to the opened list as custom params.
 */
package shkd.fi.em.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * @Description 基础资料F7业务事项点击事件
 */
public class BeforeBusItemF7Listener implements BeforeF7SelectListener {

    private IFormView view;//缓存视图

    private String billType;  // 单据类型编码

    /**
     * Model key of the accounting org field, not an org value. The value behind it is read afresh
     * on each F7 click.
     */
    private String accountancyOrg;

    private String administrativeOrg;


    public BeforeBusItemF7Listener(IFormView view,String billType,String accountancyOrg,String administrativeOrg) {
        this.view = view;
        this.billType = billType;
        this.accountancyOrg = accountancyOrg;
        this.administrativeOrg = administrativeOrg;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        Object accountancyOrgO = view.getModel().getValue(this.accountancyOrg);
        Object administrativeOrgO = view.getModel().getValue(this.administrativeOrg);
        // If either org is empty the picker opens without any of these filters.
        if(accountancyOrgO == null || administrativeOrgO == null){
            return;
        }
        // Converts the pk to text and parses it, so the pk must be numeric.
        Long accountancyOrgId = Long.parseLong(((DynamicObject) accountancyOrgO).getPkValue().toString());  // 核算组织
        Long administrativeOrgId = Long.parseLong(((DynamicObject) administrativeOrgO).getPkValue().toString());  // 行政组织
        QFilter treeFilter = getBusItemTreeFilter(administrativeOrgId);
        ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
        // Appended to the list's existing filters, so all of them apply together.
        cardF7Param.getListFilterParameter().getQFilters().add(treeFilter);
        cardF7Param.getListFilterParameter().getQFilters().add(QFilter.of("isleaf=?", Boolean.TRUE));
        // The same filter is serialized into custom params, together with the accounting org id,
        // so the opened list form can read them.
        cardF7Param.setCustomParam("treeFilter", treeFilter.toSerializedString());
        cardF7Param.setCustomParam("useOrgId", accountancyOrgId);
    }

    public QFilter getBusItemTreeFilter( Long administrativeOrgId) {
        //根据单据类型查询业务事项
        Set<Long> relatedBusItemPks = getRelatedBusItemsByBillType();
        // The or-expression is built before and() is applied, giving billType AND (dept OR
        // unlinked) AND enabled. For example, bill type ids {1,2,3}, org-linked {1} and unlinked
        // {3} give {1,3}.
        QFilter treeFilter = new QFilter("id", "in", relatedBusItemPks);
        //行政组织查关联的业务事项and查未关联业务事项 交集
        treeFilter.and(new QFilter("id", "in", getRelatedBusItemsByDept(administrativeOrgId)).or(new QFilter("id", "in", getNoRelatedBusItemsByDept())));
        //业务生效
        treeFilter.and(new QFilter("enable", "=", Boolean.TRUE));
        return treeFilter;
    }

    /**
     * 获取当前单据类型匹配的业务事项
     * @return ids
     */
    public Set<Long> getRelatedBusItemsByBillType(){
        Set<Long> relatedBusItemPks = new HashSet<>();
        QFilter filter = new QFilter("number", "=", this.billType);
        // Loads every bill type with this number, but only the first loaded id is used below.
        DynamicObject[] billTypes = BusinessDataServiceHelper.load("er_billtype", "id,number", new QFilter[] { filter });
        List<Long> billTypeId = new ArrayList<>(10);
        for (DynamicObject billType : billTypes) {
            billTypeId.add(Long.parseLong(billType.getPkValue() + ""));
        }
        if(billTypeId.size() > 0){
            QFilter typeFilter = new QFilter("billtype", "=", billTypeId.get(0));
            DynamicObject[] relatedBusItems = BusinessDataServiceHelper.load("bd_businessitembill", "businessitem", new QFilter[] { typeFilter });
            if(relatedBusItems != null && relatedBusItems.length > 0){
                // Maps each relation row to its business item id. Repeated items collapse in the
                // set.
                relatedBusItemPks = Stream.of(relatedBusItems)
                        .map(v -> Long.parseLong(v.getDynamicObject("businessitem").getPkValue().toString()))
                        .collect(Collectors.toSet());
            }
        }
        return relatedBusItemPks;
    }

    /**
     * 根据行政组织获取匹配的业务事项
     * @param orgId 行政组织
     * @return ids
     */
    private static List<Long> getRelatedBusItemsByDept(Long orgId){
        List<Long> relBusItemPks = new ArrayList<>(10);
        // Collects the orgs that getAdminOrgRelation returns for orgId and then adds orgId itself,
        // so links to the selected org are matched too.
        List<Long> allOrgs = OrgUnitServiceHelper.getAdminOrgRelation(Collections.singletonList(orgId), true);
        allOrgs.add(orgId);
        DynamicObject[] reldepts = BusinessDataServiceHelper.load("bd_busitemreldept", "businessitem, relorg",
                new QFilter[]{new QFilter("relorg", "in", allOrgs)});
        for(DynamicObject item : reldepts){
            DynamicObject busItem = (DynamicObject)item.get("businessitem");
            relBusItemPks.add(Long.parseLong(busItem.getPkValue() + ""));
        }
        return relBusItemPks;
    }

    /**
     * 获取未关联任何组织的业务事项
     * @return ids
     */
    private static List<Object> getNoRelatedBusItemsByDept(){
        List<Object> ids = new ArrayList<>(16);
        // Selects ids of business items that have no row in the dept relation table, through the
        // "ssc" route. The callback fills the outer list directly, and its return value is not
        // used.
        String sql = "SELECT fid FROM t_bd_businessitem A WHERE NOT EXISTS (SELECT 1 FROM t_bd_businessitemreldept B WHERE A.fid = B.fbusinesstypeid)";
        DB.query(DBRoute.of("ssc"),sql,(rs) -> {
            while (rs.next()) {
                ids.add(rs.getLong("fid"));
            }
            return ids;
        });
        return ids;
    }

}
