// Stand-in for the Kingdee Cosmic platform: the workflow execution handed to a node plug-in.
package kd.bos.workflow.api;

public interface AgentExecution {

    /**
     * 流程所处理单据的 id
     */
    String getBusinessKey();
}
