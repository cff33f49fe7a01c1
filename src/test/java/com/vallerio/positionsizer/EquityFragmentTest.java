/*
 * Drives the Equity tab through its inputs and checks the quantity, stop and target outputs in
 * each direction and in each of the percentage, value and price modes, along with what survives a
 * restart. With the defaults of budget 1000, price 100 and margin 1, the quantity is 1000 × 1 /
 * 100 = 10, and most expected amounts below are a distance times that quantity. Outputs are read
 * as space-joined strings, so one assertion covers a whole row.
 */
package com.vallerio.positionsizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class EquityFragmentTest extends AppTest {

    private static void click(MainActivity activity, int id) {
        tab(activity).getView().findViewById(id).performClick();
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((RadioButton) tab(activity).getView().findViewById(id)).isChecked();
    }

    private static boolean shown(MainActivity activity, int id) {
        return tab(activity).getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The stop's percentage, distance, price and loss, as the tab shows them. */
    private static String stop(MainActivity activity) {
        // Order matters: expected strings list percentage, distance, price, loss in this sequence.
        return texts(activity, R.id.slper, R.id.slval, R.id.slprice, R.id.loss);
    }

    private static String target(MainActivity activity) {
        return texts(activity, R.id.tarper, R.id.tarval, R.id.tarprice, R.id.profit);
    }

    /** Budget, price, margin, quantity and the two percentages. */
    private static String inputs(MainActivity activity) {
        return texts(activity, R.id.input_budget, R.id.input_price, R.id.input_margin, R.id.qty_val,
                R.id.input_slper, R.id.input_tarper);
    }

    @Test
    public void quantityIsComputedAndInputsComeBackAtNextStart() {
        MainActivity activity = start();
        assertEquals("1000 100 1 10 1 1", inputs(activity));
        assertTrue(checked(activity, R.id.radio_long));

        type(activity, R.id.input_budget, "2000");
        type(activity, R.id.input_margin, "5");
        type(activity, R.id.input_price, "333");
        // 2000 × 5 / 333 is about 30.03, shown as the whole number 30.
        assertEquals("30", text(activity, R.id.qty_val));
        type(activity, R.id.input_slper, "2");
        type(activity, R.id.input_tarper, "3");

        // A second start on the same preferences must restore every typed value and the computed
        // quantity.
        activity = start();
        assertEquals("2000 333 5 30 2 3", inputs(activity));
        assertEquals("30", prefs().getString("equityqty", null));
    }

    @Test
    public void percentageModeRoundsDistancesForLongAndShort() {
        MainActivity activity = start();
        type(activity, R.id.input_slper, "1.234");
        type(activity, R.id.input_tarper, "2");
        // 1.234% of 100 is 1.234, raised to the next 0.05 step, 1.25; long stop is 100 − 1.25 =
        // 98.75 and the loss 1.25 × 10 = 12.50.
        assertEquals("1.234 1.25 98.75 12.50₹", stop(activity));
        assertEquals("2 2.00 102.00 20.00₹", target(activity));

        click(activity, R.id.radio_short);
        // Going short mirrors prices around the entry, 100 + 1.25 and 100 − 2, while distances and
        // amounts stay the same.
        assertEquals("1.234 1.25 101.25 12.50₹", stop(activity));
        assertEquals("2 2.00 98.00 20.00₹", target(activity));

        // a distance already on a 0.05 step stays: 1% of 110 is 1.10
        type(activity, R.id.input_price, "110");
        type(activity, R.id.input_slper, "1");
        // Still short from the earlier click: quantity 1000 / 110 ≈ 9.09 gives 9, stop 110 + 1.10
        // = 111.10 and loss 1.10 × 9 = 9.90.
        assertEquals("1 1.10 111.10 9.90₹", stop(activity));
    }

    @Test
    public void valueModeGivesPercentagesPricesAndAmounts() {
        MainActivity activity = start();
        click(activity, R.id.radio_value);
        type(activity, R.id.input_slval, "2");
        type(activity, R.id.input_tarval, "5");
        // A distance of 2 on price 100 is 2.00%, the long stop 98.00 and the loss 2 × 10 = 20.00.
        assertEquals("2.00 2 98.00 20.00₹", stop(activity));
        assertEquals("5.00 5 105.00 50.00₹", target(activity));
        click(activity, R.id.radio_short);
        assertEquals("2.00 2 102.00 20.00₹", stop(activity));
        assertEquals("5.00 5 95.00 50.00₹", target(activity));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void valueModeReadsThePercentageResultsInACommaLocale() {
        MainActivity activity = start();
        click(activity, R.id.radio_value);
        type(activity, R.id.input_tarval, "5");
        // The stop row comes from the default value here; only the amount takes the German decimal
        // comma, while percentage, distance and price keep a point.
        assertEquals("1.00 1.00 99.00 10,00₹", stop(activity));
    }

    @Test
    public void priceModeGivesPercentagesDistancesAndAmounts() {
        MainActivity activity = start();
        click(activity, R.id.radio_price);
        type(activity, R.id.input_slprice, "97");
        type(activity, R.id.input_tarprice, "110");
        // A stop price of 97 is 3.00 below the entry, which is 3.00% of 100, and the loss is 3 ×
        // 10 = 30.00.
        assertEquals("3.00 3.00 97 30.00₹", stop(activity));
        assertEquals("10.00 10.00 110 100.00₹", target(activity));
    }

    @Test
    public void directionIsSavedAndModeShowsItsInputs() {
        MainActivity activity = start();
        click(activity, R.id.radio_short);
        activity = start();
        // The chosen direction is saved, so the new activity starts on short.
        assertTrue(checked(activity, R.id.radio_short));

        // In each mode the typed inputs are shown and the matching output of that kind is hidden,
        // while the other two kinds are shown as outputs.
        assertTrue(shown(activity, R.id.input_slper) && shown(activity, R.id.input_tarper)
                && shown(activity, R.id.slval) && shown(activity, R.id.slprice) && !shown(activity, R.id.slper));
        click(activity, R.id.radio_value);
        assertTrue(shown(activity, R.id.input_slval) && shown(activity, R.id.input_tarval)
                && shown(activity, R.id.slper) && shown(activity, R.id.slprice) && !shown(activity, R.id.input_slper));
        click(activity, R.id.radio_price);
        assertTrue(shown(activity, R.id.input_slprice) && shown(activity, R.id.input_tarprice)
                && shown(activity, R.id.slper) && shown(activity, R.id.slval) && !shown(activity, R.id.input_slval));
    }

    @Test
    public void entryPriceRulesAndBadInputsLeaveOutputs() {
        MainActivity activity = start();
        // Snapshot of every output, compared after inputs that must compute nothing.
        String before = text(activity, R.id.qty_val) + stop(activity) + target(activity);
        type(activity, R.id.input_price, ".");
        // A lone point typed into the price becomes "0.".
        assertEquals("0.", text(activity, R.id.input_price));
        type(activity, R.id.input_price, "");
        type(activity, R.id.input_price, "100");
        type(activity, R.id.input_budget, "");
        type(activity, R.id.input_margin, "0");
        // Empty price, empty budget and zero margin must each leave the earlier outputs untouched.
        assertEquals(before, text(activity, R.id.qty_val) + stop(activity) + target(activity));

        // a lone point, as typing a decimal begins, computes nothing in any input
        type(activity, R.id.input_budget, "1000");
        type(activity, R.id.input_margin, ".");
        type(activity, R.id.input_budget, ".");
        type(activity, R.id.input_budget, "1000");
        type(activity, R.id.input_margin, "1");
        type(activity, R.id.input_slper, ".");
        type(activity, R.id.input_tarper, ".");
        assertEquals(before, text(activity, R.id.qty_val) + stop(activity) + target(activity));
        click(activity, R.id.radio_value);
        type(activity, R.id.input_slval, ".");
        // Snapshot in value mode, since switching mode changes which outputs are shown.
        String shown = stop(activity) + target(activity);
        type(activity, R.id.input_tarval, ".");
        click(activity, R.id.radio_price);
        type(activity, R.id.input_slprice, ".");
        type(activity, R.id.input_tarprice, ".");
        assertEquals(shown, stop(activity) + target(activity));

        EditText price = tab(activity).getView().findViewById(R.id.input_price);
        // setText and append go straight to the field, checking its input limits apart from the
        // type helper.
        price.setText("12345");
        price.append("6");
        price.append("7");
        // Six digits before the point are accepted; the seventh is rejected.
        assertEquals("123456", price.getText().toString());
        price.setText("");
        price.append("1234567");
        // An insert that would make seven digits is dropped whole, leaving the field empty.
        assertEquals("", price.getText().toString());
        price.setText("1.2");
        price.append("3");
        price.append("4");
        // At most two decimals: "3" is accepted and "4" is rejected.
        assertEquals("1.23", price.getText().toString());
    }
}
