/*
 * Builds ap_settlebill bills with a currency-difference flag, a header local amount, an exchange
 * loss, a fee and entry rows of e_localamt. It then clicks shkd_shareamount and checks how
 * FinApShareLossamtBillPlugin spreads loss and fee over the rows into shkd_lossamt and shkd_fee.
 * Later edits to isdiffcur and fee are expected to re-spread the values without another click.
 */
package shkd.fi.ap.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static shkd.TestData.row;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.Toolbar;
import kd.bos.orm.DataStore;
import shkd.TestData;

/**
 * 任务 4：核销单分摊汇兑损失与手续费
 */
public class FinApShareLossamtBillPluginTest {

    @BeforeEach
    public void clearStore() {
        DataStore.clear();
    }

    /**
     * Each int in rowAmounts becomes one entry row. The share button is clicked before the view is
     * returned, so callers see shared values at once.
     */
    private FormView open(boolean isdiffcur, String localamt, String lossamt, String fee, int... rowAmounts) {
        DynamicObject bill = TestData.record("ap_settlebill", "isdiffcur", isdiffcur, "localamt", new BigDecimal(localamt),
                "lossamt", new BigDecimal(lossamt), "fee", new BigDecimal(fee));
        for (int amount : rowAmounts) {
            row(bill, "entry", "e_localamt", new BigDecimal(amount));
        }
        BillShowParameter p = new BillShowParameter();
        p.setFormId("ap_settlebill");
        FormView view = new FormView(p, DataStore.save(bill));
        view.addControl(new Toolbar("advcontoolbarap2", "shkd_shareamount"));
        view.addPlugin(new FinApShareLossamtBillPlugin());
        view.open();
        view.clickItem("shkd_shareamount");
        return view;
    }

    private static void assertRows(IDataModel model, String field, String... expected) {
        for (int i = 0; i < expected.length; i++) {
            // BigDecimal equality compares scale as well, so the expected strings fix the scale
            // the plugin must produce, and 0 differs from 0.00.
            assertEquals(new BigDecimal(expected[i]), model.getValue(field, i), field + " " + i);
        }
    }

    @Test
    public void sharesLossAndFeeByLocalAmountLastRowTakingTheRest() {
        IDataModel model = open(true, "300", "100.00", "10.00", 100, 100, 100).getModel();
        // As a worked example, 100.00 × 100/300 gives 33.33 for each of the first two rows. The
        // last row takes 100.00 − 66.66 = 33.34, so the shares still add up to 100.00. The fee of
        // 10.00 is split the same way into 3.33, 3.33 and 3.34.
        assertRows(model, "shkd_lossamt", "33.33", "33.33", "33.34");
        assertRows(model, "shkd_fee", "3.33", "3.33", "3.34");

        // Clearing isdiffcur sets the loss shares to zero but leaves the fee shares alone. Setting
        // the fee to zero afterwards zeroes the fee shares too.
        model.setValue("isdiffcur", false);
        assertRows(model, "shkd_lossamt", "0", "0", "0");
        assertRows(model, "shkd_fee", "3.33", "3.33", "3.34");
        model.setValue("fee", BigDecimal.ZERO);
        assertRows(model, "shkd_fee", "0", "0", "0");
    }

    @Test
    public void sameCurrencySharesOnlyTheFeeByWeight() {
        IDataModel model = open(false, "300", "100.00", "10.00", 50, 250).getModel();
        // With weights 50 and 250 out of 300, 10.00 × 50/300 rounds to 1.67, and the last row gets
        // 10.00 − 1.67 = 8.33. When isdiffcur is false the loss field stays null rather than zero.
        assertRows(model, "shkd_fee", "1.67", "8.33");
        assertEquals(null, model.getValue("shkd_lossamt", 0));
    }
}
