// Part of the stand-in for the zrc pull-to-refresh list (zrc.widget): what SimpleHeader and
// SimpleFooter share. Each draws one line of state text with a coloured circle before it, in a
// band that ZrcListView keeps free at its top or bottom.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

abstract class SimpleState {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	int textColor = 0xff666666;
	private int circleColor = 0xff999999;

	SimpleState(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	/** Height of the band. */
	int getHeight() {
		return (int) (40 * density);
	}

	void draw(Canvas canvas, int left, int top, int right, String text) {
		float textWidth = paint.measureText(text);
		float x = left + (right - left - textWidth) / 2;
		float centerY = top + getHeight() / 2f;
		paint.setColor(circleColor);
		canvas.drawCircle(x - 12 * density, centerY, 5 * density, paint);
		paint.setColor(textColor);
		canvas.drawText(text, x, centerY - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
