/*
 * Tests the workflow plugin that writes a trip reimbursement bill's image page count back to the
 * bill. storeBill saves a bill and, unless pagecount is null, a task_billimagemap row pointing at
 * it; notifyAndReload calls notify with the bill id as business key and reloads the bill from the
 * store.
 */
package shkd.wfs.wf.plugin.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务 29：流程节点按影像页数回写单据
 */
public class ImageNumWritePluginTest {

    @BeforeEach
    public void clearStore() {
        DataStore.clear();
    }

    private DynamicObject storeBill(Integer pagecount) {
        DynamicObject bill = new DynamicObject("er_tripreimbursebill");
        SaveServiceHelper.save(new DynamicObject[]{bill});
        if (pagecount != null) {
            DynamicObject imageMap = new DynamicObject("task_billimagemap");
            imageMap.set("billid", bill.getPkValue());
            imageMap.set("billtype", "er_tripreimbursebill");
            imageMap.set("pagecount", pagecount);
            SaveServiceHelper.save(new DynamicObject[]{imageMap});
        }
        return bill;
    }

    private DynamicObject notifyAndReload(DynamicObject bill) {
        final String businessKey = bill.getPkValue().toString();
        new ImageNumWritePlugin().notify(() -> businessKey);
        return DataStore.get("er_tripreimbursebill", bill.getPkValue());
    }

    @Test
    public void writesPageCountLessOne() {
        // Three pages become 2, one less than the page count.
        assertEquals(2L, notifyAndReload(storeBill(3)).getLong("shkd_pagecount"));
    }

    @Test
    public void neverBelowZero() {
        // Zero pages give 0, not -1.
        assertEquals(0L, notifyAndReload(storeBill(0)).getLong("shkd_pagecount"));
    }

    @Test
    public void billWithoutImageMapIsLeftAlone() {
        // With no image map row the field is never set on the bill.
        assertFalse(notifyAndReload(storeBill(null)).containsProperty("shkd_pagecount"));
    }
}
