/*
 * Narrows the source rows a conversion may draw from to those whose asset unit matches the target
 * bill's cost company. When the target has no cost company, the draw filter is left untouched.
 */
package shkd.fi.em.plugin.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.orm.query.QFilter;
import kd.sdk.plugin.Plugin;

public class PurchasebillPlugin extends AbstractConvertPlugIn implements Plugin {
    @Override
    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
        DynamicObject targetDataEntity = e.getTargetDataEntity();
        DynamicObject costcompany = targetDataEntity.getDynamicObject("costcompany");
        if(costcompany != null) {
            if(e.getPlugFilter() == null) {
                // With no earlier plugin filter this one becomes it; otherwise it is ANDed onto
                // the existing one, so both conditions hold.
                e.setPlugFilter(new QFilter("assetunit.id","=",costcompany.getLong("id")));
            }else{
                e.getPlugFilter().and(new QFilter("assetunit.id","=",costcompany.getLong("id")));
            }
        }

    }
}
