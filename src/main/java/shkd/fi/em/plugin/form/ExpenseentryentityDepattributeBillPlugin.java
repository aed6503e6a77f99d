/*
 * Keeps the shkd_depattribute column of expense entry rows in step with the duty attribute,
 * shkd_orgduty, of the relevant department. On a new bill, row 0 gets the duty of the current
 * user's main department. Each added row gets the duty of the applier's main department. Changing
 * a row's cost department copies that department's duty to the same row. A user's main department
 * is the dpt of the first job entry not flagged part-time.
 */
package shkd.fi.em.plugin.form;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.sdk.plugin.Plugin;

public class ExpenseentryentityDepattributeBillPlugin extends AbstractFormPlugin implements Plugin {
    @Override
    public void afterCreateNewData(EventObject e) {

        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("expenseentryentity");
        // Only the first row is set, and only when the new bill already has rows.
        if (entryEntity.size()!=0){
            DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(UserServiceHelper.getCurrentUserId(), "bos_user");
            DynamicObjectCollection collection = (DynamicObjectCollection)user.get("entryentity");

            List<DynamicObject> mainJob = collection.stream().filter((dyn) -> (!dyn.getBoolean("ispartjob"))).collect(Collectors.toList());
            // Users without a main job leave the field empty rather than failing.
            if (mainJob.isEmpty())     return;

            DynamicObject mainDept = mainJob.get(0);
            DynamicObject mainOrg = mainDept.getDynamicObject("dpt");
            // The department is reloaded from bos_org so that its shkd_orgduty field can be read.
            DynamicObject org = BusinessDataServiceHelper.loadSingle(mainOrg.getPkValue(), "bos_org");
            this.getModel().setValue("shkd_depattribute",org.getDynamicObject("shkd_orgduty"),0);

        }

    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only cost department edits matter; the new department object is read directly for its
        // duty, with no reload.
        if ("entrycostdept".equals(name)){
            for (ChangeData changeData : e.getChangeSet()) {
                Object newValue = changeData.getNewValue();
                // Clearing the cost department leaves the row's previous duty in place.
                if (newValue!=null){
                    DynamicObject dynamicObject = (DynamicObject)newValue;
                    this.getModel().setValue("shkd_depattribute",dynamicObject.getDynamicObject("shkd_orgduty"),changeData.getRowIndex());
                }
            }
        }




    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String name = e.getEntryProp().getName();
        if ("expenseentryentity".equals(name)){
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            for(RowDataEntity r : rowDataEntities){

                // The applier is read per added row, so rows added together all get the same duty.
                DynamicObject applier = this.getModel().getDataEntity().getDynamicObject("applier");
                if(applier  != null){
                    DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(applier.getPkValue(), "bos_user");
                    DynamicObjectCollection collection = (DynamicObjectCollection)user.get("entryentity");
                    List<DynamicObject> mainJob = collection.stream().filter((dyn) -> (!dyn.getBoolean("ispartjob"))).collect(Collectors.toList());
                    if (!mainJob.isEmpty()) {

                        DynamicObject mainDept = mainJob.get(0);
                        DynamicObject mainOrg = mainDept.getDynamicObject("dpt");
                        DynamicObject org = BusinessDataServiceHelper.loadSingle(mainOrg.getPkValue(), "bos_org");
                        this.getModel().setValue("shkd_depattribute",org.getDynamicObject("shkd_orgduty"),r.getRowIndex());
                    }


                }


            }

            // Refreshes the entry grid once after all new rows have been set.
            this.getView().updateView("expenseentryentity");
        }
    }
}
