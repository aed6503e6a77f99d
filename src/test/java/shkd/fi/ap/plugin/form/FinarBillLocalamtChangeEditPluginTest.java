/*
 * Runs the same checks as the payable edit test, but against ar_finarbill and
 * FinarBillLocalamtChangeEditPlugin, reusing d and open from that test. With localamtChangeOp,
 * only localamt stays editable. Its change flows to three header copies, to the four amount fields
 * of the last entry row and to the plan row.
 */
package shkd.fi.ap.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static shkd.TestData.row;
import static shkd.fi.ap.plugin.form.FinapBillLocalamtChangeEditPluginTest.d;
import static shkd.fi.ap.plugin.form.FinapBillLocalamtChangeEditPluginTest.open;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.orm.DataStore;
import shkd.TestData;

/**
 * 任务 8：应收单编辑界面「金额(本位币)微调」
 */
public class FinarBillLocalamtChangeEditPluginTest {

    /**
     * All four row amounts are set equal on each row, and every one of them is expected to follow
     * the change on the last row.
     */
    private static final String[] ROW_FIELDS = {"e_localamt", "e_reclocalamt", "e_unsettlelocalamt", "e_uninvoicedlocalamt"};

    @BeforeEach
    public void clearStore() {
        DataStore.clear();
    }

    private static DynamicObject bill() {
        // The header value of 1000 matches the entry rows, 300 + 700, and the single plan row.
        DynamicObject bill = TestData.record("ar_finarbill", "billno", "AR-1", "localamt", d("1000"), "reclocalamt", d("1000"),
                "unsettlelocalamt", d("1000"), "uninvoicedlocalamt", d("1000"));
        for (String amount : new String[]{"300", "700"}) {
            DynamicObject r = row(bill, "entry");
            for (String f : ROW_FIELDS) {
                r.set(f, d(amount));
            }
        }
        row(bill, "planentity", "planpricetaxloc", d("1000"), "unplansettlelocamt", d("1000"));
        return bill;
    }

    @Test
    public void onlyLocalamtEditableAndItsChangeSpreadToTheLastRowAndPlan() {
        FormView view = open(bill(), new FinarBillLocalamtChangeEditPlugin(), true);
        assertFalse(view.getEnable("reclocalamt"));
        assertFalse(view.getEnable("entry"));
        assertNull(view.getEnable("localamt"));
        assertEquals(Collections.singletonMap("l", (Object) 52), view.getControlMetadata("localamt"));

        IDataModel m = view.getModel();
        // As a worked example, changing 1000 to 999.90 is a difference of −0.10. Row 0 stays at
        // 300, the last row becomes 700 − 0.10 = 699.90 in all four fields, and the header copies
        // and plan row become 999.90.
        m.setValue("localamt", d("999.90"));
        for (String f : new String[]{"reclocalamt", "unsettlelocalamt", "uninvoicedlocalamt"}) {
            assertEquals(d("999.90"), m.getValue(f), f);
        }
        for (String f : ROW_FIELDS) {
            assertEquals(d("300"), m.getValue(f, 0));
            assertEquals(d("699.90"), m.getValue(f, 1), f);
        }
        assertEquals(d("999.90"), m.getValue("planpricetaxloc", 0));
        assertEquals(d("999.90"), m.getValue("unplansettlelocamt", 0));
        assertEquals(Boolean.TRUE, m.getValue("shkd_ischange"));
    }

    @Test
    public void withoutTheParamNothingChanges() {
        FormView view = open(bill(), new FinarBillLocalamtChangeEditPlugin(), false);
        // Without the param, the entry stays enabled, localamt gets no metadata, and reclocalamt
        // and the last row keep 1000 and 700.
        view.getModel().setValue("localamt", d("999.90"));
        assertNull(view.getEnable("entry"));
        assertNull(view.getControlMetadata("localamt"));
        assertEquals(d("1000"), view.getModel().getValue("reclocalamt"));
        assertEquals(d("700"), view.getModel().getValue("e_localamt", 1));
    }
}
