/*
 * Runs as a workflow notification step: it uses the process's business key to look up the bill's
 * image mapping, loads the bill as the entity type named in that mapping, and saves an adjusted
 * page count onto it.
 */
package shkd.wfs.wf.plugin.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.sdk.plugin.Plugin;

/**
 * Workflow plugin that writes the bill's image page count (minus one, never below zero) back to the bill.
 */
public class ImageNumWritePlugin implements Plugin, IWorkflowPlugin {

    @Override
    public void notify(AgentExecution execution) {
        String docId = execution.getBusinessKey();
        DynamicObject imageMap = QueryServiceHelper.queryOne("task_billimagemap", "pagecount,billtype", new QFilter[]{new QFilter("billid", "=", docId)});
        // With no mapping row, the bill is left untouched.
        if (imageMap == null) {
            return;
        }
        DynamicObject billDy = BusinessDataServiceHelper.loadSingle(docId, imageMap.getString("billtype"));
        // For example, a page count of 3 writes 2, and a page count of 0 or 1 writes 0.
        long nWriteNum = Math.max(imageMap.getLong("pagecount") - 1L, 0L);
        billDy.set("shkd_pagecount", nWriteNum);
        SaveServiceHelper.save(new DynamicObject[]{billDy});
    }

}
