package net.syredor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Engine panel gauge: a horizontal bar from the range minimum to the value, with up to four colour
 * bands under it (0 blue, 1 green, 2 yellow, 3 red) and tick marks splitting the range. It spans
 * its cell's height but draws in the middle third, leaving the label above and the value below clear.
 */
public class SeaWiGauge extends View {

	private static final int[] BAND_COLORS = { Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float min = 0.0f;
	private float max = 100.0f;
	private final float[] bandMin = new float[4];
	private final float[] bandMax = new float[4];
	private final boolean[] bandEnabled = new boolean[4];
	private int nicks = 0;
	private int color = Color.WHITE;
	private float value = 0.0f;

	public SeaWiGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the range of the scale.
	 */
	public void setRange(float min, float max) {
		this.min = min;
		this.max = max;
		postInvalidate();
	}

	/**
	 * Sets colour band 0 to 3; a disabled band is not drawn.
	 */
	public void setBand(int band, float min, float max, boolean enabled) {
		bandMin[band] = min;
		bandMax[band] = max;
		bandEnabled[band] = enabled;
		postInvalidate();
	}

	public void setNicks(int nicks) {
		this.nicks = nicks;
		postInvalidate();
	}

	public void setPaintColors(int color) {
		this.color = color;
		postInvalidate();
	}

	public void setValue(float value) {
		this.value = value;
		postInvalidate();
	}

	private float toX(float v) {
		float f = (max > min) ? (v - min) / (max - min) : 0.0f;
		f = Math.max(0.0f, Math.min(1.0f, f));
		return getPaddingLeft() + f * (getWidth() - getPaddingLeft() - getPaddingRight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float top = getPaddingTop() + height * 0.3f;
		float barBottom = top + height * 0.18f;
		float bandTop = top + height * 0.22f;
		float bottom = top + height * 0.34f;

		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 4; ++i) {
			if (bandEnabled[i]) {
				paint.setColor(BAND_COLORS[i]);
				canvas.drawRect(toX(bandMin[i]), bandTop, toX(bandMax[i]), bottom, paint);
			}
		}

		paint.setColor(color);
		canvas.drawRect(left, top, toX(value), barBottom, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);
		canvas.drawRect(left, top, right, barBottom, paint);
		for (int i = 0; i <= nicks && nicks > 0; ++i) {
			float x = left + (right - left) * i / nicks;
			canvas.drawLine(x, barBottom, x, bottom, paint);
		}
	}

}
