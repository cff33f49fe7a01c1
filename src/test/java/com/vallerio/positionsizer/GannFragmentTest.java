/*
 * Checks the Gann tab's 7 × 7 grid, which the adapter fills from the String array that
 * calculateGann returns for a price, with cell position row × 7 + column. Tests type a price
 * through the UI or call calculateGann directly, then read cell text, background drawable and
 * typeface. They also check that the price is saved and restored, that recycled views show the
 * right cells, and that clearing or a lone point empties the adapter.
 */
package com.vallerio.positionsizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.res.ResourcesCompat;
import android.widget.GridView;
import android.widget.TextView;

import com.vallerio.positionsizer.fragment.GannFragment;

import org.junit.Test;

public class GannFragmentTest extends AppTest {

    private static GridView grid(MainActivity activity) {
        return tab(activity).getView().findViewById(R.id.gridview);
    }

    private static TextView cell(MainActivity activity, int position) {
        // A null convertView asks the adapter for a fresh view, giving the expected content of any
        // position.
        return (TextView) grid(activity).getAdapter().getView(position, null, grid(activity));
    }

    private static int background(TextView cell) {
        // The drawable resource the background was created from, used to tell the cell colours
        // apart.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    @Test
    public void typedPriceFillsTheGrid() {
        MainActivity activity = startOn(R.id.navigation_gann);
        type(activity, R.id.input_price, "110");
        assertEquals(49, grid(activity).getAdapter().getCount());
        // For price 110, cell 11 (row 1, column 4) holds the price itself, cell 24 is the centre,
        // and cell 1 shows no text.
        assertEquals("107.64 110.00 110.25 81.00 ", cell(activity, 10).getText() + " " + cell(activity, 11).getText()
                + " " + cell(activity, 12).getText() + " " + cell(activity, 24).getText() + " " + cell(activity, 1).getText());

        // scrolled to the end, the grid reuses the cells of the first rows
        GridView grid = grid(activity);
        // Selecting the last of the 49 cells scrolls the grid, so views leave the top and are
        // reused further down.
        grid.setSelection(48);
        idle();
        assertTrue(grid.getFirstVisiblePosition() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each visible child must show what a fresh view for its position would, proving
            // reused views are refilled.
            assertEquals(cell(activity, grid.getFirstVisiblePosition() + i).getText(), ((TextView) grid.getChildAt(i)).getText());
        }
    }

    @Test
    public void priceIsPlacedOnlyStrictlyBetweenTwoSecondRingCells() {
        GannFragment gann = new GannFragment();
        String[] cells = gann.calculateGann(110);
        // 7 + 4 is row 1, column 4 of the array.
        assertEquals("110.00", cells[7 + 4]);
        // 7 × 4 + 1 is row 4, column 1; a lower price lands in another slot.
        assertEquals("100.50", gann.calculateGann(100.5)[7 * 4 + 1]);

        // a price equal to a cell takes none of the eight slots between the second-ring cells
        String[] onACell = gann.calculateGann(110.25);
        for (int slot : new int[] {29, 15, 9, 11, 19, 33, 39, 37}) {
            // "-1.00" marks a slot with no price in it.
            assertEquals("-1.00", onACell[slot]);
        }
    }

    @Test
    public void cellsAreColouredByPlaceInTheOswaldFont() {
        MainActivity activity = startOn(R.id.navigation_gann);
        type(activity, R.id.input_price, "100");
        // Cells 0 and 42 are corners of the first column.
        assertEquals(R.drawable.text_border_green, background(cell(activity, 0)));
        assertEquals(R.drawable.text_border_green, background(cell(activity, 42)));
        // Cells 3 and 21 lie on the middle column and the middle row.
        assertEquals(R.drawable.text_border_blue, background(cell(activity, 3)));
        assertEquals(R.drawable.text_border_blue, background(cell(activity, 21)));
        // Cell 24 is the centre of the grid.
        assertEquals(R.drawable.text_border_gold, background(cell(activity, 24)));
        assertEquals(R.drawable.text_border, background(cell(activity, 1)));
        // the price itself, here on a diagonal cell
        assertEquals("100.00", cell(activity, 30).getText().toString());
        // The cell holding the typed price is black, here at row 4, column 2.
        assertEquals(R.drawable.text_border_black, background(cell(activity, 30)));

        type(activity, R.id.input_price, "110");
        assertEquals(R.drawable.text_border_black, background(cell(activity, 11)));
        // The price cell also uses the bundled Oswald bold font.
        assertSame(ResourcesCompat.getFont(activity, R.font.oswald_bold), cell(activity, 11).getTypeface());
    }

    @Test
    public void priceIsSavedAndReopensWithItsGrid() {
        MainActivity activity = startOn(R.id.navigation_gann);
        type(activity, R.id.input_price, "110");
        activity = start();
        // Opening the Gann tab saved it as the selected tab, so the next start lands there.
        assertEquals("Gann", title(activity));
        // The price comes back as a double's text, "110.0", not as typed.
        assertEquals("110.0", text(activity, R.id.input_price));
        assertEquals("110.00", cell(activity, 11).getText().toString());
    }

    @Test
    public void clearEmptyOrLonePointEmptiesTheGrid() {
        MainActivity activity = startOn(R.id.navigation_gann);
        type(activity, R.id.input_price, "110");
        // The clear button empties both the field and the adapter.
        tab(activity).getView().findViewById(R.id.clear).performClick();
        assertEquals("", text(activity, R.id.input_price));
        assertEquals(0, grid(activity).getAdapter().getCount());

        type(activity, R.id.input_price, "110");
        type(activity, R.id.input_price, ".");
        // A lone point after a valid price empties the grid too, rather than keeping the last
        // result.
        assertEquals(0, grid(activity).getAdapter().getCount());
    }
}
