/*
 * Checks the Option tab, which turns a budget and an option price into lot counts for two
 * instruments, BankNifty with 25 units a lot and Nifty with 50. Each instrument shows a floor row
 * and a ceil row of lots, quantity, investment and difference from the budget, so tests read both
 * rows of one instrument as one string split by " | ". Also covered are colours, comma locales,
 * saved inputs, rejected inputs and recomputing a row from typed lots.
 */
package com.vallerio.positionsizer;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class OptionFragmentTest extends AppTest {

    private static String bankNifty(MainActivity activity) {
        return texts(activity, R.id.bnklot1, R.id.bnkqty1, R.id.bnkinvst1, R.id.bnkdiff1) + " | "
                + texts(activity, R.id.bnklot2, R.id.bnkqty2, R.id.bnkinvst2, R.id.bnkdiff2);
    }

    private static String nifty(MainActivity activity) {
        return texts(activity, R.id.niflot1, R.id.nifqty1, R.id.nifinvst1, R.id.nifdiff1) + " | "
                + texts(activity, R.id.niflot2, R.id.nifqty2, R.id.nifinvst2, R.id.nifdiff2);
    }

    private static int colour(MainActivity activity, int id) {
        return ((TextView) tab(activity).getView().findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void budgetAndPriceGiveFloorAndCeilLots() {
        MainActivity activity = startOn(R.id.navigation_gifts);
        type(activity, R.id.input_budget, "12000");
        type(activity, R.id.input_price, "100");
        // 12000 / 100 = 120 units; 120 / 25 = 4.8 gives 4 lots (100 units, 10000, −2000) and 5
        // lots (125 units, 12500, +500).
        assertEquals("04 100 10000.00 -2000.00 | 05 125 12500.00 +500.00", bankNifty(activity));
        // 120 / 50 = 2.4 gives 2 and 3 lots; lot counts are padded to two digits.
        assertEquals("02 100 10000.00 -2000.00 | 03 150 15000.00 +3000.00", nifty(activity));
        // A floor row with at least one lot shows its lot count in lightgreen.
        assertEquals(activity.getResources().getColor(R.color.lightgreen), colour(activity, R.id.niflot1));

        type(activity, R.id.input_budget, "1000");
        assertEquals("00", text(activity, R.id.niflot1));
        // 1000 / 100 is 10 units, under one lot of either instrument, so the floor rows show 00 in
        // darkred.
        assertEquals(activity.getResources().getColor(R.color.darkred), colour(activity, R.id.niflot1));
        assertEquals(activity.getResources().getColor(R.color.darkred), colour(activity, R.id.bnklot1));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void investmentsWithPaiseWorkInACommaLocale() {
        MainActivity activity = startOn(R.id.navigation_gifts);
        type(activity, R.id.input_budget, "3000");
        type(activity, R.id.input_price, "100.01");
        // 3000 / 100.01 ≈ 30 units, so 1 and 2 BankNifty lots; 25 × 100.01 = 2500.25 and 3000 −
        // 2500.25 = 499.75, shown with commas while lots and quantities stay plain.
        assertEquals("01 25 2500,25 -499,75 | 02 50 5000,50 +2000,50", bankNifty(activity));
    }

    @Test
    public void inputsAreSavedAndBadInputsComputeNothing() {
        MainActivity activity = startOn(R.id.navigation_gifts);
        // All four rows as shown before any input, compared after inputs that must compute
        // nothing.
        String empty = bankNifty(activity) + nifty(activity);
        type(activity, R.id.input_budget, "12000");
        type(activity, R.id.input_price, ".");
        assertEquals("0.", text(activity, R.id.input_price));
        type(activity, R.id.input_price, "");
        assertEquals(empty, bankNifty(activity) + nifty(activity));
        EditText price = tab(activity).getView().findViewById(R.id.input_price);
        price.append("1234567");
        // A seven-digit insert into the price is dropped whole, as on the Equity tab.
        assertEquals("", price.getText().toString());
        type(activity, R.id.input_budget, "0");
        type(activity, R.id.input_price, "100");
        // A zero budget computes nothing even with a valid price.
        assertEquals(empty, bankNifty(activity) + nifty(activity));
        type(activity, R.id.input_budget, "12000");

        activity = start();
        assertEquals("12000 100", texts(activity, R.id.input_budget, R.id.input_price));
        // Both inputs are restored at the next start and the rows are recomputed from them.
        assertEquals("02 100 10000.00 -2000.00 | 03 150 15000.00 +3000.00", nifty(activity));
    }

    @Test
    public void typedCeilLotsRecomputeTheirRow() {
        MainActivity activity = startOn(R.id.navigation_gifts);
        type(activity, R.id.input_budget, "12000");
        type(activity, R.id.input_price, "100");
        type(activity, R.id.bnklot2, "6");
        // Six typed lots give 6 × 25 = 150 units, 15000 invested and 3000 over the 12000 budget;
        // typed lots keep no zero padding.
        assertEquals("6 150 15000.00 +3000.00", texts(activity, R.id.bnklot2, R.id.bnkqty2, R.id.bnkinvst2, R.id.bnkdiff2));
        type(activity, R.id.niflot2, "2");
        // Two typed Nifty lots give 100 units and 10000, which is 2000 under budget.
        assertEquals("2 100 10000.00 -2000.00", texts(activity, R.id.niflot2, R.id.nifqty2, R.id.nifinvst2, R.id.nifdiff2));
    }
}
