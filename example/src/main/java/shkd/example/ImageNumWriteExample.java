/*
 * Saves a bill, then an image record that points to it by the bill's primary key with a page count
 * of 3. It then runs ImageNumWritePlugin.notify with that key as the business key. Last, it reads
 * the bill back from DataStore and prints its billno and shkd_pagecount.
 */
package shkd.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import shkd.wfs.wf.plugin.workflow.ImageNumWritePlugin;

/**
 * 示例：替平台存一张单据及其影像记录（3 页），以单据 id 为业务主键执行流程节点插件，再读回单据的影像页数
 */
public class ImageNumWriteExample {

    public static void main(String[] args) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("er_dailyreimbursebill");
        bill.set("billno", "FYBX-0001");
        SaveServiceHelper.save(new DynamicObject[]{bill});

        DynamicObject imageMap = BusinessDataServiceHelper.newDynamicObject("task_billimagemap");
        // Uses the bill's primary key as read after the save above.
        imageMap.set("billid", bill.getPkValue());
        imageMap.set("billtype", "er_dailyreimbursebill");
        imageMap.set("pagecount", 3);
        SaveServiceHelper.save(new DynamicObject[]{imageMap});

        final String businessKey = String.valueOf(bill.getPkValue());
        // The lambda passed to notify returns only the bill id as the business key.
        new ImageNumWritePlugin().notify(() -> businessKey);

        // Reads the bill from the store, not from the in-memory object, so the printed count is
        // what the plugin saved.
        DynamicObject saved = DataStore.get("er_dailyreimbursebill", bill.getPkValue());
        System.out.println("bill " + saved.getString("billno") + " shkd_pagecount = " + saved.getLong("shkd_pagecount"));
    }
}
