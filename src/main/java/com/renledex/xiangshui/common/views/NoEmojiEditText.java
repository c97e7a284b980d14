package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that drops emoji from anything typed or pasted, with an optional length limit.
 */
public class NoEmojiEditText extends EditText {

    private final InputFilter mEmojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean dropped = false;
            int i = start;
            while (i < end) {
                // Walks by code point, so a surrogate pair is kept or dropped as a whole.
                int codePoint = Character.codePointAt(source, i);
                int count = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    dropped = true;
                } else {
                    // StringBuilder keeps no spans, so the styling of pasted text is lost whenever
                    // something is dropped.
                    kept.append(source, i, i + count);
                }
                i += count;
            }
            // null keeps the input unchanged
            return dropped ? kept : null;
        }
    };

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces any filters set from the layout, such as android:maxLength.
        setFilters(new InputFilter[]{mEmojiFilter});
    }

    /**
     * Allows at most limit characters.
     */
    public void setTextLimit(int limit) {
        // Filters run in order, so the limit counts only what the emoji filter kept; LengthFilter
        // counts UTF-16 chars.
        setFilters(new InputFilter[]{mEmojiFilter, new InputFilter.LengthFilter(limit)});
    }

    private static boolean isEmoji(int codePoint) {
        // Joiners, variation selectors and keycaps are removed even inside a sequence: a digit
        // followed by FE0F and 20E3 keeps only the digit.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // pictographs, emoticons, flags
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // symbols and dingbats
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // technical symbols (watch, hourglass)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // arrows, stars
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F) // variation selectors
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F) // tag characters
                || codePoint == 0x200D                          // zero width joiner
                || codePoint == 0x20E3;                         // combining keycap
    }
}
