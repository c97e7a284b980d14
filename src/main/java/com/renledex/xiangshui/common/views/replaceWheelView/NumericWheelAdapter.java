package com.renledex.xiangshui.common.views.replaceWheelView;

/**
 * Integer items of a WheelView. Each label is the value padded with leading zeros to a minimum
 * number of digits.
 */
public class NumericWheelAdapter {

    private final int[] values;
    private final int minDigits;

    /**
     * Items minValue..maxValue, padded to the digits of maxValue: 0..59 gives "00".."59".
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        // minValue must not exceed maxValue; 1..12 gives 12 items.
        values = new int[maxValue - minValue + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = minValue + i;
        }
        // Padded to the digits of maxValue, so 1..12 shows "01".."12".
        minDigits = String.valueOf(maxValue).length();
    }

    /**
     * The given values in order, padded to minDigits digits (0 for no padding).
     */
    public NumericWheelAdapter(int[] values, int minDigits) {
        // Cloned, so later changes to the caller's array do not show on the wheel.
        this.values = values.clone();
        this.minDigits = minDigits;
    }

    public int getItemsCount() {
        return values.length;
    }

    public int getItem(int index) {
        return values[index];
    }

    public String getItemText(int index) {
        String text = String.valueOf(values[index]);
        StringBuilder sb = new StringBuilder();
        // A minus sign counts as a digit when padding.
        for (int i = text.length(); i < minDigits; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }
}
