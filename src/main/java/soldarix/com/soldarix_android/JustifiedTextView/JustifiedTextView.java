/*
 * A TextView that re-justifies its text through JustifyHelper.justify, passing itself as the
 * Justifiable along with three 512-slot arrays that every pass reuses. onMeasure runs justify only
 * when the measured width or the font settings differ from the cached values. onTextChanged runs
 * it whenever a layout already exists. The relayouting flag makes onMeasure return early while its
 * own justify call is in progress, and the finally block always clears it.
 */
package soldarix.com.soldarix_android.JustifiedTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class JustifiedTextView extends TextView implements JustifyHelper.Justifiable {

	private int[] lineBreaks;
	private int[] lineWidths;
	private JustifyHelper.LineSpan[] lineSpans;

	private boolean relayouting = false;

	private Typeface lastTypeface = null;
	private float lastTextSize = 0;
	private float lastTextScaleX = 0;
	private boolean lastFakeBold = false;
	private int lastWidth = 0;

	public JustifiedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// These arrays are allocated once here and handed to every justify call, so their length
		// is fixed for the life of the view.
		lineBreaks = new int[512];
		lineWidths = new int[512];
		lineSpans = new JustifyHelper.LineSpan[512];

		// A LinkMovementMethod is installed only when none is set yet, so one already set is kept.
		if (getMovementMethod() == null) {
			super.setMovementMethod(new LinkMovementMethod());
		}
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	// The check comes after super.onMeasure, so the view is still measured normally during
    	// justification; only the re-justify is skipped.
    	if (relayouting) return;

    	Typeface typeface = getTypeface();
    	float textSize = getTextSize();
    	float textScaleX = getTextScaleX();
    	boolean fakeBold = getPaint().isFakeBoldText();

		//dont refresh if nothing changed
    	if (lastTypeface == typeface && lastTextSize == textSize && lastTextScaleX == textScaleX && lastFakeBold == fakeBold
    			&& lastWidth == View.MeasureSpec.getSize(widthMeasureSpec)) {
    		return;
    	}

    	int width = View.MeasureSpec.getSize(widthMeasureSpec);
    	
    	// A zero width, which an unspecified measure spec gives, returns before the cache is
    	// touched, so a later positive width still triggers justification.
    	if (width <= 0) return;
		//dont refresh if width and font equal
    	if (width == lastWidth && lastTypeface == typeface && lastTextSize == textSize && lastTextScaleX == textScaleX && lastFakeBold == fakeBold) return;
    	
    	// The cache is updated only once a positive width, with the width or font changed, has passed the checks.
    	lastTypeface = typeface;
    	lastTextSize = textSize;
    	lastTextScaleX = textScaleX;
    	lastFakeBold = fakeBold;
    	lastWidth = width;
    	
    	relayouting = true;
    	
    	try {
    		JustifyHelper.justify(this, lineBreaks, lineWidths, lineSpans);
    	}
    	finally {
    		// Ensure this is cleared
    		relayouting = false;
    	}
    }
    
    @Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		// Before the first layout getLayout is null and nothing is justified here; the first
		// onMeasure with a positive width covers that case.
		if (getLayout() != null) {
			JustifyHelper.justify(this, lineBreaks, lineWidths, lineSpans);			
		}
	}

	@Override
	public TextView getTextView() {
		return this;
	}
	
	@Override
	public float getMaxProportion() {
		return 10.0f;
	}
}
