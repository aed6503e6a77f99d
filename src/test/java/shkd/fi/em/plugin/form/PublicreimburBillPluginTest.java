/*
 * Tests that PublicreimburBillPlugin, on opening an er_publicreimbursebill, sets shkd_mainbiztype
 * from reimbursetype: train gives BZLX005.003, entertainment gives BZLX005.006 and meetting gives
 * BZLX005.005. Any other type, or none, leaves the field empty. mainbiztype opens a bill with the
 * given type and returns the resulting field value.
 */
package shkd.fi.em.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static shkd.TestData.record;
import static shkd.TestData.stored;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;

/** 任务 22：对公报销单按报销类型带出业务事项 */
public class PublicreimburBillPluginTest {

    @BeforeEach
    public void setUp() {
        DataStore.clear();
        // Each number is stored twice, once per relbilltype, so matching by number alone is
        // ambiguous and the plugin must also pick the 对公报销单 item.
        for (String type : new String[]{"日常报销单", "对公报销单"}) {
            for (String number : new String[]{"BZLX005.003", "BZLX005.005", "BZLX005.006"}) {
                stored("bd_businessitem", "number", number, "relbilltype", type);
            }
        }
    }

    private static DynamicObject mainbiztype(String reimbursetype) {
        DynamicObject bill = record("er_publicreimbursebill", "reimbursetype", reimbursetype, "shkd_mainbiztype", null);
        BillShowParameter p = new BillShowParameter();
        p.setFormId("er_publicreimbursebill");
        FormView v = new FormView(p, bill);
        v.addPlugin(new PublicreimburBillPlugin());
        v.open();
        return (DynamicObject) v.getModel().getValue("shkd_mainbiztype");
    }

    @Test
    public void trainTakesItsBusinessItem() {
        DynamicObject item = mainbiztype("train");
        assertEquals("BZLX005.003", item.getString("number"));
        // The chosen item belongs to the public reimbursement bill type, not the daily one with
        // the same number.
        assertEquals("对公报销单", item.getString("relbilltype"));
    }

    @Test
    public void otherTypesMapOrLeaveIt() {
        assertEquals("BZLX005.006", mainbiztype("entertainment").getString("number"));
        assertEquals("BZLX005.005", mainbiztype("meetting").getString("number"));
        // An unmapped type and a null type both leave shkd_mainbiztype null instead of failing.
        assertNull(mainbiztype("expense"));
        assertNull(mainbiztype(null));
    }
}
