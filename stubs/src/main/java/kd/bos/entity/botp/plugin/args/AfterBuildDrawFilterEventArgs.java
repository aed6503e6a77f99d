// Stand-in for the Kingdee Cosmic platform: the BOTP draw event, where a plug-in adds its filter on the source bills.
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class AfterBuildDrawFilterEventArgs {

    private final DynamicObject targetDataEntity;
    private QFilter plugFilter;

    /**
     * @param plugFilter 已有的插件过滤条件，可为 null
     */
    public AfterBuildDrawFilterEventArgs(DynamicObject targetDataEntity, QFilter plugFilter) {
        this.targetDataEntity = targetDataEntity;
        this.plugFilter = plugFilter;
    }

    /**
     * 拉单的目标单
     */
    public DynamicObject getTargetDataEntity() {
        return targetDataEntity;
    }

    public QFilter getPlugFilter() {
        return plugFilter;
    }

    public void setPlugFilter(QFilter plugFilter) {
        this.plugFilter = plugFilter;
    }
}
