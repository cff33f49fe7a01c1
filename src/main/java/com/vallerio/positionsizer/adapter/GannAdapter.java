/*
 * Feeds an array of price strings into a GridView, drawing each as a square TextView whose
 * background marks its place on a 7x7 square. Both diagonals are green, the middle row and column
 * are blue, the centre is gold, and other positive values are black. Zero and negative values keep
 * the plain border and get no text.
 */
package com.vallerio.positionsizer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallerio.positionsizer.R;

public class GannAdapter extends BaseAdapter {
    /**
     * The colour rules in getView assume seven columns, with index = 7 * row + column. getCount
     * returns this array's length, so an empty array gives an empty grid.
     */
    public String[] GannValues;
    public Double priceValue;
    private Context mContext;

    // Constructor
    public GannAdapter(Context c, String[] values, Double price) {
        mContext = c;
        GannValues = values;
        priceValue = price;

    }

    public int getCount() {
        return GannValues.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new TextView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(mContext);
            textView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
            textView.setBackgroundResource(R.drawable.text_border);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            Typeface typeface = ResourcesCompat.getFont(mContext, R.font.oswald_bold);
            textView.setTypeface(typeface);
            // Multiples of 8 (0, 8, ..., 48) lie on the main diagonal and multiples of 6 (6, ...,
            // 42) on the other diagonal. Because this is an else-if chain, these rules win over
            // the blue and black ones.
            if ((position % 6 == 0) || (position % 8 == 0)) {

                textView.setText(GannValues[position]);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.text_border_green);

            } else if (((position - 3) % 7 == 0) || (position >= 21 && position <= 27)) {
                textView.setText(GannValues[position]);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.text_border_blue);


            } else if (GannValues[position] != null && Double.parseDouble((GannValues[position])) > 0) {
                textView.setText(GannValues[position]);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.text_border_black);
            }
            // Only position 24, the centre, passes all four tests: it is a multiple of 6 and 8,
            // (24 - 3) % 7 is 0, and it lies in 21..27.
            if ((position % 6 == 0) && (position % 8 == 0) && ((position - 3) % 7 == 0) && (position >= 21 && position <= 27)) {
                textView.setText(GannValues[position]);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.text_border_gold);
            }
            // Compares the raw price with the cell parsed back from its two-decimal text. A price
            // of 100.5 matches "100.50", but 100.123 shows as "100.12" and matches no cell.
            if (priceValue == Double.parseDouble((GannValues[position]))) {
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setBackgroundResource(R.drawable.text_border_black);
            }
        } else {
            // a recycled cell held another position's text and colours, so a new one is built
            textView = (TextView) getView(position, null, parent);
        }
        return textView;

    }
}
