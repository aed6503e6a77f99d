/*
 * Opens a saved ap_finapbill in a bill form, with or without the custom param localamtChangeOp,
 * and checks FinapBillLocalamtChangeEditPlugin. With the param, the other checked fields and both
 * entries are disabled, and amountbase stays editable with metadata {l: 52}. A new amountbase
 * value then flows to the header copies, the last detail row and the plan row, and sets
 * shkd_ischange. Without the param nothing is locked or spread. The helpers d and open are shared
 * with the receivable edit test.
 */
package shkd.fi.ap.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.TestData.row;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.DataStore;
import shkd.TestData;

/**
 * 任务 6：应付单编辑界面「金额(本位币)微调」
 */
public class FinapBillLocalamtChangeEditPluginTest {

    @BeforeEach
    public void clearStore() {
        DataStore.clear();
    }

    static BigDecimal d(String v) {
        return new BigDecimal(v);
    }

    /**
     * The bill is saved and only its key is passed, together with a null data object. The form id
     * is taken from the bill's entity name.
     */
    static FormView open(DynamicObject bill, AbstractFormPlugin plugin, boolean changeOp) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(bill.getDynamicObjectType().getName());
        p.setPkId(DataStore.save(bill).getPkValue());
        if (changeOp) {
            // The param's value equals its name, and the list plugin tests expect the same pair on
            // the form they open.
            p.setCustomParam("localamtChangeOp", "localamtChangeOp");
        }
        FormView view = new FormView(p, null);
        view.addPlugin(plugin);
        view.open();
        return view;
    }

    /**
     * The header total of 1000 equals the two detail rows, 400 + 600, and also the single plan
     * row, so every target of the spread starts out consistent.
     */
    private static DynamicObject bill() {
        DynamicObject bill = TestData.record("ap_finapbill", "billno", "AP-1", "amountbase", d("1000"),
                "pricetaxtotalbase", d("1000"), "unsettleamountbase", d("1000"));
        row(bill, "detailentry", "e_amountbase", d("400"), "e_pricetaxtotalbase", d("400"), "unsettleamtbase", d("400"));
        row(bill, "detailentry", "e_amountbase", d("600"), "e_pricetaxtotalbase", d("600"), "unsettleamtbase", d("600"));
        row(bill, "planentity", "planpricetaxloc", d("1000"), "unplansettlelocamt", d("1000"));
        return bill;
    }

    @Test
    public void onlyAmountbaseEditableAndItsChangeSpreadToTheLastRowAndPlan() {
        FormView view = open(bill(), new FinapBillLocalamtChangeEditPlugin(), true);
        assertFalse(view.getEnable("billno"));
        assertFalse(view.getEnable("pricetaxtotalbase"));
        assertFalse(view.getEnable("detailentry"));
        assertFalse(view.getEnable("planentity"));
        // getEnable gives null for amountbase, meaning no enable state is set on it, while false
        // marks the locked fields and entries.
        assertNull(view.getEnable("amountbase"));
        assertEquals(Collections.singletonMap("l", (Object) 52), view.getControlMetadata("amountbase"));

        IDataModel m = view.getModel();
        // As a worked example, changing 1000 to 1000.05 is a difference of 0.05. The header copies
        // take the new value, row 0 stays at 400, and the last row becomes 600 + 0.05 = 600.05 in
        // all three row fields. The one plan row becomes 1000.05.
        m.setValue("amountbase", d("1000.05"));
        assertEquals(d("1000.05"), m.getValue("pricetaxtotalbase"));
        assertEquals(d("1000.05"), m.getValue("unsettleamountbase"));
        for (String f : new String[]{"e_amountbase", "e_pricetaxtotalbase", "unsettleamtbase"}) {
            assertEquals(d("400"), m.getValue(f, 0));
            assertEquals(d("600.05"), m.getValue(f, 1), f);
        }
        assertEquals(d("1000.05"), m.getValue("planpricetaxloc", 0));
        assertEquals(d("1000.05"), m.getValue("unplansettlelocamt", 0));
        assertEquals(Boolean.TRUE, m.getValue("shkd_ischange"));
    }

    @Test
    public void withoutTheParamNothingChanges() {
        FormView view = open(bill(), new FinapBillLocalamtChangeEditPlugin(), false);
        // This is the same edit without the param. Nothing is disabled, no metadata is set, the
        // copies keep 1000 and 600, and shkd_ischange stays null.
        view.getModel().setValue("amountbase", d("1000.05"));
        assertNull(view.getEnable("billno"));
        assertNull(view.getControlMetadata("amountbase"));
        assertEquals(d("1000"), view.getModel().getValue("pricetaxtotalbase"));
        assertEquals(d("600"), view.getModel().getValue("e_amountbase", 1));
        assertNull(view.getModel().getValue("shkd_ischange"));
    }
}
