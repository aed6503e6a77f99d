/*
 * Presets the default value of one common filter column on a list page. The list's bill form id is
 * looked up as a number in shkd_def_org, and that record names the column and may name an
 * organization. Without a configured organization, the column defaults to the organization of the
 * current request.
 */
package shkd.fi.em.plugin.form;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class CommonListPlugin extends AbstractListPlugin implements Plugin {
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		DynamicObject load = BusinessDataServiceHelper.loadSingle("shkd_def_org", new QFilter[]{new QFilter("number", "=",((IListView)this.getView()).getBillFormId())});
		// Lists with no configuration record keep their normal filter defaults.
		if (load==null) return;
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		for (FilterColumn column : commonFilterColumns) {
			// Only the column whose field name equals the configured name is changed; the others
			// keep their defaults.
			if (column.getFieldName().equals(load.getString("name"))){
				if (load.getDynamicObject("shkd_org")==null){
					long orgId = RequestContext.get().getOrgId();
					DynamicObject org = BusinessDataServiceHelper.loadSingle("bos_org", new QFilter[]{new QFilter("id", "=", orgId)});
					column.setDefaultValue(org.getString("id"));
				}else{
					column.setDefaultValue(load.getDynamicObject("shkd_org").getString("id"));
				}
			}
		}
	}
}
