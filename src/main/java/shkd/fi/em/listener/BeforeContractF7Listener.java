/*
 * Narrows a contract archive picker. For the project report form it filters by the projects chosen
 * in shkd_projects. For any other form it filters by the form's shkd_contype value and, when
 * permission is true, by the management orgs of roles the current user holds. The role numbers
 * come from the shkd_config row numbered concat_role. In every case it then filters by the
 * creation orgs picked in shkd_orgs, and all appended filters apply together.
 */
package shkd.fi.em.listener;

import com.alibaba.nacos.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import shkd.fi.em.common.AppflgConstant;

/**
 * 选择合同基础档案时，按项目、合同类型、管理组织权限及创建组织进行数据过滤
 */
public class BeforeContractF7Listener implements BeforeF7SelectListener {

    private IFormView view;

    private String billType;

    private long currentUserId;  //当前登录用户ID
    private boolean permission;  //当前单据是否需要校验合同基础档案管理组织权限

    public BeforeContractF7Listener(IFormView view, String billType,long currentUserId, boolean permission) {
        this.view = view;
        this.billType = billType;
        this.currentUserId = currentUserId;
        this.permission = permission;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter cardF7Param = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if(AppflgConstant.ENTRY_SHKD_PROJECTREPORT.equals(this.billType)){
            MulBasedataDynamicObjectCollection projects = (MulBasedataDynamicObjectCollection)this.view.getModel().getValue("shkd_projects");
            // With no projects chosen, no project filter is added and the list is not narrowed by
            // project.
            if(!projects.isEmpty()){
                Set<Object> ids = new HashSet<>();
                for(DynamicObject project : projects){
                    // Each element is a link row, and its fbasedataid holds the referenced
                    // project, whose pk is collected.
                    ids.add(project.getDynamicObject("fbasedataid").getPkValue());
                }
                cardF7Param.getListFilterParameter().getQFilters().add(new QFilter("shkd_project","in", ids.toArray()));
            }
        } else{
            // Matched against the archive's shkd_contracttype, which ContractBillTask sets to
            // er_contractbill on the archives it generates.
            String conType = (String) this.view.getModel().getValue("shkd_contype");
            if (StringUtils.isNotEmpty(conType)) {
                cardF7Param.getListFilterParameter().getQFilters().add(new QFilter("shkd_contracttype", "=", conType));
            }

            if(permission){
                //过滤 查询合同基础档案时需要 带有合同基础档案管理组织节点
                DynamicObjectCollection query = QueryServiceHelper.query("shkd_config", "shkd_value", new QFilter[]{new QFilter("number", "=", "concat_role")});
                // Without a concat_role config row no permission filter is added. Only the first
                // row is used.
                if (query != null && !query.isEmpty()) {
                    // shkd_value is a comma-separated list of role numbers; for example "R1,R2"
                    // gives ["R1","R2"].
                    String[] concatRoles = query.get(0).getString("shkd_value").split(",");
                    // Returns one row per matching role entry of the current user. The org list
                    // may therefore repeat ids, and it is empty when the user holds none of the
                    // roles.
                    DynamicObjectCollection wfRole = QueryServiceHelper.query("wf_role", "roleentry.org.id", new QFilter[]{new QFilter("number", "in", concatRoles), new QFilter("roleentry.user", "=", UserServiceHelper.getCurrentUserId())});
                    List<Object> orgId = new ArrayList<>();
                    for (DynamicObject d : wfRole) {
                        orgId.add(d.get("roleentry.org.id"));
                    }
                    QueryServiceHelper.query("shkd_contractinfo", "id", new QFilter[]{new QFilter("shkd_manageorg.fbasedataid.id", "in", orgId)});
                    cardF7Param.getListFilterParameter().getQFilters().add(new QFilter("shkd_manageorg.fbasedataid.id", "in", orgId));
                }
            }
        }
        //按创建组织过滤
        MulBasedataDynamicObjectCollection orgs = (MulBasedataDynamicObjectCollection)this.view.getModel().getValue("shkd_orgs");
        // With no creation orgs chosen, this filter is skipped.
        if(!orgs.isEmpty()){
            Set<Object> ids = new HashSet<>();
            for(DynamicObject org : orgs){
                ids.add(org.getDynamicObject("fbasedataid").getPkValue());
            }
            cardF7Param.getListFilterParameter().getQFilters().add(new QFilter("createorg","in", ids.toArray()));
        }
    }
}
