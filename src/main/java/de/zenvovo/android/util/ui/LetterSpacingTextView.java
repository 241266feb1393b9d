/*
 * Spaces letters by rebuilding the shown text: each way of setting text, including TextView's own
 * setText calls, stores the caller's text and passes it through applyLetterSpacing. That method
 * puts a no-break space between the characters and narrows each space with a ScaleXSpan.
 * mLetterSpacing is kept between calls, so a plain setText reuses the spacing last given to
 * setTextWithSpacing.
 */
package de.zenvovo.android.util.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with letter spacing, made as in LetterSpacingButton: a no-break space between the
 * characters, each shrunk horizontally. getText returns the unspaced text.
 */
public class LetterSpacingTextView extends TextView {

    // not initialised here: TextView's constructor already calls setText
    private float mLetterSpacing;
    private CharSequence mOriginalText;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param letterspacing
     *            -1 for nearly no space, otherwise v scales the spaces to (v+1)/10
     */
    public void setTextWithSpacing(String text, float letterspacing) {
        mLetterSpacing = letterspacing;
        mOriginalText = text;
        applyLetterSpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The BufferType argument is ignored, so the text is always stored as SPANNABLE; setting
        // null makes getText fall back to the shown, empty text.
        mOriginalText = text;
        applyLetterSpacing();
    }

    @Override
    public CharSequence getText() {
        return (mOriginalText != null) ? mOriginalText : super.getText();
    }

    private void applyLetterSpacing() {
        CharSequence text = (mOriginalText != null) ? mOriginalText : "";
        StringBuilder builder = new StringBuilder();
        // the spacing characters sit at the odd indexes
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        // Worked scales after the division by 10 below: -1 gives 0.01 of a space's width, the
        // default 0 gives 0.1, and 2 gives 0.3.
        float letterSpacingBuf = (mLetterSpacing == -1) ? 0.1f : mLetterSpacing + 1;
        // For "abc" the built string is a, space, b, space, c, so spans cover indexes 1 and 3;
        // empty or one-letter text gets no span.
        for (int i = 1; i < builder.length(); i += 2) {
            finalText.setSpan(new ScaleXSpan(letterSpacingBuf / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
