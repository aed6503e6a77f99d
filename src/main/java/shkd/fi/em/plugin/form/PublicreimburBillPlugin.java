/*
 * Sets the main business item of a new bill from its reimbursetype value. Three types map to
 * business item numbers. Expense, any unlisted type or a missing value leave the field unset. The
 * item is looked up in bd_businessitem by number and by its related bill type.
 */
package shkd.fi.em.plugin.form;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class PublicreimburBillPlugin extends AbstractBillPlugIn implements Plugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        String reimbursetype = (String)this.getModel().getValue("reimbursetype");

        String name = null;
        // A null type means no lookup is done and the field stays as created.
        if (reimbursetype== null)    return;
        switch (reimbursetype){
            case "entertainment":
                name = "BZLX005.006";
                break;
            case "meetting":
                name = "BZLX005.005";
                break;
            case "train":
                name = "BZLX005.003";
                break;
            // expense falls through to default, so it is handled like any unlisted type.
            case "expense":
            default:
                return;
        }

        // name is set whenever this point is reached, since every other path returns.
        if (name!=null){
            DynamicObject mainbiztype = BusinessDataServiceHelper.loadSingle("bd_businessitem", new QFilter[]{new QFilter("relbilltype", "=", "对公报销单"), new QFilter("number", "=", name)});
            this.getModel().setValue("shkd_mainbiztype",mainbiztype);
        }

    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String name = e.getEntryProp().getName();
    }
}
