/*
 * Adds the users listed in the shkd_config record numbered "project_user" to each project's
 * stakeholder list, then saves the projects. The config's shkd_cover flag decides whether the
 * existing stakeholders are kept or cleared first.
 */
package shkd.fi.em.plugin.operate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.plugin.Plugin;

/*
 * 将 （参与人配置） 中配置人员添加到 项目干系人 中
 * */
public class ProjectAddStakeholdersOpPlugin extends AbstractOperationServicePlugIn implements Plugin {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("shkd_project_stakeholders");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] d = e.getDataEntities();
        // The config record is loaded once and used for every entity in the batch.
        DynamicObject adduser = BusinessDataServiceHelper.loadSingle(
                "shkd_config",
                new QFilter[]{ new QFilter("number","=","project_user") }
        );
        for (DynamicObject dynamicObject : d) {
            DynamicObjectCollection stakeholders = dynamicObject.getDynamicObjectCollection("shkd_project_stakeholders");
            Set<String> users = new HashSet<>();
            // When cover is off, the numbers of the current stakeholders are collected so that
            // configured users already present are not added twice.
            if(!adduser.getBoolean("shkd_cover")){
                for (DynamicObject stakeholder : stakeholders) {
                    users.add(stakeholder.getDynamicObject("fbasedataid").getString("number"));
                }
            }else{
                //不保留默认
                stakeholders.clear();
            }
            for(DynamicObject u:adduser.getDynamicObjectCollection("shkd_user")){
                if(users.contains(u.getDynamicObject("fbasedataid").getString("number"))){
                    continue;
                }
                // Each configured user not matched by number is appended as a new multi-base-data
                // row referencing that user.
                DynamicObject add = stakeholders.addNew();
                add.set("fbasedataid",u.getDynamicObject("fbasedataid"));
            }

        }
        // All entities are saved together after their collections have changed.
        SaveServiceHelper.save(d);
    }
}
