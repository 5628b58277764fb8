/*
 * Draws a notification badge: a red filled circle near the top-right corner of the bounds, with
 * the count centred on it in white text. setCount stores the string, hides the badge when it
 * equals "0", and asks for a redraw. draw sizes the circle from the bounds, the count's length and
 * the is_tablet resource. Counts longer than two characters are drawn as "99+".
 */
package soldarix.com.soldarix_android.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.ch.myfreelap.R;

public class BadgeDrawable extends Drawable {

	private Paint textPaint;
	private Paint backgroundPaint;
	private Rect textBounds = new Rect();
	private String count = "";
	private boolean visible;
	private  Context context;

	public BadgeDrawable(Context context) {
		float notification_count_text_size = context.getResources().getDimension(R.dimen.notification_count_text_size);
		this.context = context;
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.RED);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(notification_count_text_size);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

	}

	/**
	 * Alpha and color filter requests are ignored, so the paints keep their fixed red and white.
	 */
	@Override
	public void setAlpha(int alpha) {

	}

	/**
	 * count must not be null; every value other than "0" makes the badge visible.
	 */
	public void setCount(String count) {
		this.count = count;

		// Only draw a marker if the count is non-zero
		visible = !count.equalsIgnoreCase("0");
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!visible) {
			return;
		}

		Rect bounds = getBounds();
		float width = (float) (bounds.right - bounds.left);
		float height = (float) (bounds.bottom - bounds.top);

		// Position the badge in the top-right quadrant of the icon.
		float radius = ((Math.max(width, height) / 2) / 2);
		float centerX = (width - radius - 1) + 5;
		float centerY = radius - 5;
		int radiusOld=0;
		// Continuing that example, a phone draws radius (int) 19.5 = 19 for one character and
		// (int) 24.5 = 24 for longer counts, while a tablet draws 15 for both.
		if(count.length()<2) {
			if (!context.getResources().getBoolean(R.bool.is_tablet)) {
				radiusOld = (int) (radius + 7.5);
			}else{
				radiusOld = (int) (radius + 3.5);
			}
		}else{
			if (!context.getResources().getBoolean(R.bool.is_tablet)) {
				radiusOld = (int) (radius + 12.5);
			}else{
				radiusOld = (int) (radius + 3.5);
			}
		}
		canvas.drawCircle(centerX, centerY, radiusOld, backgroundPaint);

		textPaint.getTextBounds(count, 0, count.length(), textBounds);

		float textHeight = textBounds.bottom - textBounds.top;
		// Adding half the measured text height centres the glyphs vertically around centerY.
		float textY = centerY + (textHeight / 2f);
		if(count.length()>2) {
			canvas.drawText("99+", centerX, textY, textPaint);
		}else {
			canvas.drawText(count, centerX, textY, textPaint);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}
}
