package com.syritia.meshapp.wheelviews;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The numbers from min to max as wheel items, written with a DecimalFormat pattern: "00" turns 7
 * into "07".
 */
public class NumericWheelAdapter {

    private int minValue;
    private int maxValue;
    private DecimalFormat format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // ASCII digits in every locale, because the items are sent to the router as numbers.
        this.format = format == null ? null : new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * @return the text of the item at index (0 = min), or null outside the range
     */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format == null ? Integer.toString(value) : format.format(value);
    }
}
