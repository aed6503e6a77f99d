/*
 * Restricts the rows a project F7 lookup offers, by adding a filter to the list show parameter
 * before the lookup opens. With permission set, only projects whose stakeholders include the
 * current user are listed. Otherwise only projects whose create organization is one of those
 * chosen in the form's shkd_orgs field are listed. The view, user id and flag are set once in the
 * constructor, so a new listener is needed when any of them should change.
 */
package shkd.fi.em.listener;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeProjectF7Listener implements BeforeF7SelectListener  {

    /**
     * Form whose model supplies the shkd_orgs selection read in the non-permission branch.
     */
    private IFormView view;

    private String billType;
    private long currentUserId;
    private boolean permission;


    public BeforeProjectF7Listener(IFormView view, String billType, long currentUserId, boolean permission) {
        this.view = view;
        this.billType = billType;
        this.currentUserId = currentUserId;
        this.permission = permission;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter cardF7Param = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // The two filters are exclusive: when permission is true the organization selection is
        // never read.
        if (permission) {
            cardF7Param.getListFilterParameter().getQFilters().add(new QFilter("shkd_project_stakeholders.fbasedataid.id", "=", currentUserId));
        }
        else {
            //检查当前单据上是否存在组织信息
            DynamicObjectCollection orgs = (DynamicObjectCollection) this.view.getModel().getValue("shkd_orgs");
            // With no organizations chosen no filter is added, and the lookup keeps whatever
            // filters it already had.
            if (!orgs.isEmpty()) {
                // A set drops duplicate organization ids before they become the "in" list, e.g.
                // rows A, B, A give two ids.
                Set<Object> ids = new HashSet<>();
                for (DynamicObject org : orgs) {
                    ids.add(org.getDynamicObject("fbasedataid").getPkValue());
                }

                cardF7Param.getListFilterParameter().getQFilters().add(new QFilter("createorg", "in", ids.toArray()));

            }
        }
    }
}
