/*
 * A Button that fakes letter spacing by rebuilding its text. A no-break space goes between each
 * pair of characters and is scaled horizontally with a ScaleXSpan, and an optional drawable can be
 * drawn in front as an ImageSpan. Every text entry point, including the framework's setText,
 * stores the plain text in originalText and calls applyLetterSpacing. getText hands back that
 * plain text, not the spaced version. Separately, onMeasure adds height when negative line spacing
 * is set.
 */
package de.zenvovo.android.util.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class LetterSpacingButton extends Button {
    private float letterSpacing;
    // not initialised here: Button's constructor already calls setText
    private CharSequence originalText;
    private int mIconResourceId;
    private boolean hasStartIcon;
    /**
     * Set by setLineSpacing; while true, onMeasure grows the measured height by the last line's
     * descent.
     */
    private boolean mNegativeLineSpacing = false;

    public LetterSpacingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        letterSpacing = 0;
    }

    public LetterSpacingButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        letterSpacing = 0;
    }

    public LetterSpacingButton(Context context) {
        super(context);
        letterSpacing = 0;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
    	
        // remember negative line spacing so onMeasure can compensate for it
        mNegativeLineSpacing = add < 0 || mult < 1;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mNegativeLineSpacing) {
            // get the Layout object
            Layout l = getLayout();

            // determine how much too long the last line is
            int lastLineDescent = l.getLineDescent(l.getLineCount() - 1);
            // Taking the absolute value means the added height can never shrink the view.
            if (lastLineDescent < 0) {
            	lastLineDescent *= -1;
            }

            // increase the height of the view by the oversized last line's overflow above
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + lastLineDescent);
        }
    }
    
    public void setTextWithSpacing(String text, float letterspacing) {
    	letterSpacing = letterspacing;
        originalText = text;
        applyLetterSpacing();
    }

    /**
     * An icon id of 0 or less turns the start icon off.
     */
    public void setTextWithSpacingAndStartIcon(String text, float letterspacing,int iconRscId) {
    	letterSpacing = letterspacing;
        originalText = text;
        mIconResourceId=iconRscId;
        hasStartIcon=(iconRscId>0);
        applyLetterSpacing();
    }
    
    public float getCustomLetterSpacing()  {
    	return letterSpacing;
    }
    
    public void setCustomLetterSpacing(float letterspacing)  {
    	letterSpacing = letterspacing;
        if (originalText != null) {
            applyLetterSpacing();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Overrides the framework entry, so text set from XML or through plain setText calls also
        // gets the spacing. The BufferType argument is ignored, and the result is always set as
        // spannable.
        originalText = text;
        applyLetterSpacing();
    }
    
    public void setStartIcon(int iconResourceId) {
    	mIconResourceId=iconResourceId;
    	hasStartIcon=(iconResourceId>0);
    	applyLetterSpacing();
    }

    /**
     * Returns the text without the inserted spaces, so callers read back exactly what they set.
     */
    @Override
    public CharSequence getText() {
        return originalText;
    }

    private void applyLetterSpacing() {
        // null text is shown as empty, as in TextView
        if (originalText == null) {
            originalText = "";
        }
        StringBuilder builder = new StringBuilder();
        // Index of the first spacer in builder. Without an icon, characters sit at even indexes
        // and spacers at 1, 3, 5; the leading icon placeholder shifts both by one, so spacers
        // start at 2.
        int spanstart=1;
        if (hasStartIcon) {
            builder.append(" ");
            spanstart++;
        }
        for(int i=0;i<originalText.length();i++) {
            builder.append(originalText.charAt(i));
            if(i+1 < originalText.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        float letterSpacingBuf;
        // The value -1 selects a fixed 0.1, which gives a spacer scale of 0.01. Any other value v
        // gives (v + 1) / 10, so the default 0 shrinks each spacer to a tenth of a normal space
        // and 9 keeps it at full width.
        if (letterSpacing == -1) {
        	letterSpacingBuf=0.1f;
        } else {
        	letterSpacingBuf=letterSpacing+1;
        }
        if (builder.toString().length() > 1) {
            // For "AB" with spacing 1, builder holds "A", a no-break space and "B", and only index
            // 1 gets a ScaleXSpan of 0.2.
            for(int i=spanstart;i<builder.toString().length();i+=2) {
                finalText.setSpan(new ScaleXSpan((letterSpacingBuf)/10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (hasStartIcon) {
            	finalText.setSpan(new ImageSpan(getContext(), mIconResourceId, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
