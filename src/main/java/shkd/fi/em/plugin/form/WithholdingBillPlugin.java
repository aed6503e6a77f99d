/*
 * Wires two lookups on a bill and keeps them consistent. At initialization, the business item and
 * expense item fields get F7 listeners built from the entity name and the cost company and cost
 * department field keys. The expense item listener also receives the business item key. When the
 * business item changes, every row's expense item is cleared.
 */
package shkd.fi.em.plugin.form;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

import shkd.fi.em.listener.BeforeBusItemF7Listener;
import shkd.fi.em.listener.BeforeExpItemF7Listener;

public class WithholdingBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, RowClickEventListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);




    }

    @Override
    public void initialize() {
        super.initialize();
        String entityName = this.getModel().getDataEntityType().getName();
        // 业务事项
        BasedataEdit mainbiztype = (BasedataEdit)this.getControl("shkd_mainbiztype");
        mainbiztype.addBeforeF7SelectListener(new BeforeBusItemF7Listener(this.getView(),entityName,"costcompany","costdept"));
        // 费用事项
        BasedataEdit expenseItemF7 = (BasedataEdit)this.getControl("expenseitem");
        // The business item key is handed to the expense item listener as well; propertyChanged
        // below clears expense items whenever that field changes.
        expenseItemF7.addBeforeF7SelectListener(new BeforeExpItemF7Listener(this.getView(), entityName, "costcompany", "costdept","shkd_mainbiztype"));

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Edits to any other field leave the entry rows untouched.
        if("shkd_mainbiztype".equals(name)){
            // 清空费用项目
            DynamicObjectCollection entry = this.getModel().getEntryEntity("expenseentryentity");
            for(DynamicObject dynamicObject : entry){
                // seq is 1-based while setValue takes a 0-based row index, e.g. seq 3 is row 2.
                int seq = dynamicObject.getInt("seq");
                this.getModel().setValue("expenseitem",null,seq-1);
            }
        }
    }

}
