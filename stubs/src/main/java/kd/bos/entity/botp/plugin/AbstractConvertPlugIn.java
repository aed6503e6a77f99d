// Stand-in for the Kingdee Cosmic platform: the base of BOTP conversion plug-ins; every event does nothing by default.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

public abstract class AbstractConvertPlugIn {

    private MainEntityType tgtMainType;

    /**
     * 目标单的主实体类型
     */
    public MainEntityType getTgtMainType() {
        return tgtMainType;
    }

    /**
     * 平台一方：转换开始前设定目标单类型
     */
    public void setTgtMainType(MainEntityType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
    }
}
