/*
 * Keeps one shared measuring ruler on the chart as static state: two endpoint coordinates, their
 * distance and bearing, a drag flag and the endpoint last hit. The constructor stores the context
 * and loads the icons, and setScreenSize must supply the width before handleToggleTap or
 * drawToggle run. A tap on the toggle rectangle at the top right flips the drag flag and, when
 * switching it on, lays both endpoints across the visible chart. hitTestHandle picks an endpoint
 * under a touch, moveHandle shifts it, and drawRuler projects both endpoints to pixels and draws
 * icons, the connecting line and a distance and bearing label.
 */
package net.syredor.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.TypedValue;

import java.text.DecimalFormat;

import net.syredor.adapters.UnitConverter;
import net.syredor.activities.R;

public class RulerOverlay {

	/**
	 * The constructor sets these to 500.0, which lies outside any real latitude or longitude
	 * range.
	 */
	private static Double firstLat, firstLon;
	private static Double secondLat, secondLon;
	/**
	 * Refreshed by updateDistanceAndBearing on each drawRuler call that draws a line; drawRuler
	 * multiplies distance by 1000 before UnitConverter.convertRange.
	 */
	private static Double distance, bearing;
	private static Bitmap startBitmap, endBitmap, handleBitmap;
	private static int iconSize, textSize;
	/**
	 * screenWidth has no initial value, so calling handleToggleTap or drawToggle before
	 * setScreenSize unboxes null and throws NullPointerException.
	 */
	private static Integer screenWidth, screenHeight;
	private static Context context;
	/**
	 * The first, second and text colours share one value; only the line colour differs.
	 */
	private static final int firstColor = Color.rgb(153, 0, 51);
	private static final int secondColor = Color.rgb(153, 0, 51);
	private static final int lineColor = Color.rgb(0, 68, 0);
	private static final int textColor = Color.rgb(153, 0, 51);
	/**
	 * Flipped by taps on the toggle; drawToggle tints the icon with the accent colour while it is
	 * true and dim gray otherwise.
	 */
	private static Boolean dragging = false;
	/**
	 * Endpoint last returned by hitTestHandle, starting at 1; drawRuler puts the label beside it
	 * and reverses the bearing when it is 1.
	 */
	private static Integer activeHandle = 1;
	private static Boolean enabled = true;

	/**
	 * Every field is static, so building a new instance resets the state that all static methods
	 * share.
	 */
	public RulerOverlay(Context c) {
		context = c;
		dragging = false;
		distance = -1.0;
		bearing = 500.0;
		firstLat = 500.0;
		firstLon = 500.0;
		secondLat = 500.0;
		secondLon = 500.0;
		iconSize = Settings2.wpIconPx;
		textSize = Math.round(Settings2.chartLabelTextSize*1.5f);

		Bitmap bmp;

		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.rulerstartend);
		// createScaledBitmap can hand back the source itself when no scaling is needed, so the
		// decoded bitmap is recycled only when a separate scaled copy exists.
		startBitmap = Bitmap.createScaledBitmap(bmp, iconSize, iconSize, true);
		if (bmp != null && bmp != startBitmap) {
			bmp.recycle();
		}

		// Start and end icons are decoded from the same drawable; only the colour filter set in
		// drawRuler could tell them apart, and both filters use the same colour.
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.rulerstartend);
		endBitmap = Bitmap.createScaledBitmap(bmp, iconSize, iconSize, true);
		if (bmp != null && bmp != endBitmap) {
			bmp.recycle();
		}

		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.rulericon);
		handleBitmap = Bitmap.createScaledBitmap(bmp, iconSize, iconSize, true);
		if (bmp != null && bmp != handleBitmap) {
			bmp.recycle();
		}
	}

	public static Boolean isEnabled() {
		return enabled;
	}

	public static Boolean handleToggleTap(Float x, Float y) {

		if (Settings2.screenSizeCategory == 4) {
			return false;
		}

		if (!enabled) {
			return false;
		}

		// Get toggle handle size
		Float handleDefaultMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics());
		// The toggle is a square of rowHeightDp on each side, placed 10dp from the top and right
		// edges.
		Float handleWidth  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Settings2.rowHeightDp, context.getResources().getDisplayMetrics());
		Float handleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Settings2.rowHeightDp, context.getResources().getDisplayMetrics());

		// Define handle rectangle
		Rect handleDim = new Rect();
		handleDim.top = 0 + handleDefaultMargin.intValue();
		handleDim.bottom = handleDim.top + handleHeight.intValue();
		// Example: width 1080, margin 30px, handle 144px gives left 906 and right 1050.
		handleDim.left = screenWidth - handleDefaultMargin.intValue() - handleWidth.intValue();
		handleDim.right = handleDim.left + handleWidth.intValue();

		// The x test includes both edges while the y test excludes them.
		if (x>=handleDim.left && x<=handleDim.right) {
			if (y>handleDim.top && y<handleDim.bottom) {

				if (dragging) {
					dragging = false;
				} else {
					dragging = true;

					// Get chart bounds
					Double[] chartBounds = ChartOsmData.getChartBounds();

						// Indices 0 and 1 are used as latitude bounds and 2 and 3 as longitude
						// bounds; with latitudes 51 and 50 and longitudes 0 and 4, both points get
						// latitude 50.5 and longitudes 1 and 3, a quarter width in from each side.
						Double longDistance = chartBounds[3] - chartBounds[2];
						Double longOffset = longDistance / 4f;
						Double osdLatitudeCenter = chartBounds[1] + (chartBounds[0] - chartBounds[1]) / 2f;
						firstLat = secondLat = osdLatitudeCenter;
						firstLon = chartBounds[2] + longOffset;
						secondLon = chartBounds[3] - longOffset;

				}

				// A hit returns true whether the flag was switched on or off, so the caller can
				// consume the tap either way.
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns 1 or 2 when that endpoint is in the map and its pixel lies within r/1.5 of the touch
	 * on both axes, a square test; endpoint 1 is checked first and wins when both qualify. With r
	 * 30 the tolerance is 20px. A miss returns 0 and leaves activeHandle unchanged.
	 */
	public static Integer hitTestHandle(Float x, Float y, Integer r) {

		if (Settings2.screenSizeCategory == 4) {
			return 0;
		}

		if (ChartOsmData.isInMap(firstLat, firstLon)) {
			float tolerance = r / 1.5f;
			Integer handlePixels [] = ChartOsmData.geoToPixel(firstLat, firstLon);
			if (handlePixels != null){
				if (handlePixels[0] <= x + tolerance && handlePixels[0] >= x - tolerance && handlePixels[1] <= y + tolerance && handlePixels[1] >= y - tolerance) {
					activeHandle = 1;
					return 1;
				}
			}
		}

		if (ChartOsmData.isInMap(secondLat, secondLon)) {
			float tolerance = r / 1.5f;
			Integer handlePixels [] = ChartOsmData.geoToPixel(secondLat, secondLon);
			if (handlePixels != null){
				if (handlePixels[0] <= x + tolerance && handlePixels[0] >= x - tolerance && handlePixels[1] <= y + tolerance && handlePixels[1] >= y - tolerance) {
					activeHandle = 2;
					return 2;
				}
			}
		}

		return 0;
	}

	/**
	 * Shifts the chosen endpoint by origin minus destination in each coordinate after converting
	 * both touch points through the map view projection; nothing moves when mapView is null,
	 * either conversion throws, or handle is neither 1 nor 2.
	 */
	public static void moveHandle(int handle, Point origin, Point destination) {

		// Convert touch points to Geopoints
		org.mapsforge.a.a.c originGeoPoint;
		org.mapsforge.a.a.c destinationGeoPoint;

		if (ChartOsmData.mapView != null) {

			org.mapsforge.android.maps.j projection = ChartOsmData.mapView.getProjection();

			try {
				originGeoPoint = projection.a(origin.x, origin.y);
				destinationGeoPoint = projection.a(destination.x, destination.y);
			} catch (Exception e) {
				return;
			}

			// Swapping origin and destination reverses the direction of the move.
			Double dLon = originGeoPoint.b_3-destinationGeoPoint.b_3;
			Double dLat = originGeoPoint.a -destinationGeoPoint.a;

			switch (handle) {
				case 1:
					firstLat = firstLat + dLat;
					firstLon = firstLon + dLon;
					break;
				case 2:
					secondLat = secondLat + dLat;
					secondLon = secondLon + dLon;
					break;
				default:
			}
		}

	}

	/**
	 * Uses the same rectangle geometry as handleToggleTap; the two must stay identical for taps to
	 * land on the drawn icon.
	 */
	public static void drawToggle(Canvas canvas) {

		if (Settings2.screenSizeCategory == 4) {
			return;
		}

		// Get line and line points paint
		Paint paint = new Paint();

		// Get toggle handle size
		Float handleDefaultMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics());
		Float handleWidth  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Settings2.rowHeightDp, context.getResources().getDisplayMetrics());
		Float handleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Settings2.rowHeightDp, context.getResources().getDisplayMetrics());

		// Define handle rectangle
		Rect handleDim = new Rect();
		handleDim.top = 0 + handleDefaultMargin.intValue();
		handleDim.bottom = handleDim.top + handleHeight.intValue();

		// Color handle
		if (dragging) {
			paint.setColorFilter(new PorterDuffColorFilter(Settings2.colorAccent, PorterDuff.Mode.SRC_ATOP));
		} else {
			paint.setColorFilter(new PorterDuffColorFilter(Settings2.colorDimGray, PorterDuff.Mode.SRC_ATOP));
		}
		handleDim.left = screenWidth - handleDefaultMargin.intValue() - handleWidth.intValue();
		handleDim.right = handleDim.left + handleWidth.intValue();

		// Draw toggle
		canvas.drawBitmap(handleBitmap, null, handleDim, paint);

	}

	public static void setScreenSize(Integer width, Integer height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static Boolean isDragging() {
		return dragging;
	}

	public static void drawRuler(Canvas canvas) {

		if (Settings2.screenSizeCategory == 4) {
			return;
		}

		// Get line and line points paint
		Paint line = new Paint();
		Paint text = new Paint();

		// Calculate border and offset
		Float borderSize = 3f;
		Float borderPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderSize, context.getResources().getDisplayMetrics());
		// Half of a 3dp border in pixels nudges each icon so its bottom-left corner sits at the
		// endpoint.
		float borderOffset = borderPixels / 2f;

		// Get pixels
		Integer startPixels [] = ChartOsmData.geoToPixel(firstLat, firstLon);
		line.setColorFilter(new PorterDuffColorFilter(firstColor, PorterDuff.Mode.SRC_ATOP));
		if (startPixels != null) {
			canvas.drawBitmap(startBitmap, startPixels[0] - borderOffset, startPixels[1] - iconSize + borderOffset, line);
		}

		Integer endPixels [] = ChartOsmData.geoToPixel(secondLat, secondLon);
		line.setColorFilter(new PorterDuffColorFilter(secondColor, PorterDuff.Mode.SRC_ATOP));
		if (endPixels != null) {
			canvas.drawBitmap(endBitmap, endPixels[0] - borderOffset, endPixels[1] - iconSize + borderOffset, line);
		}

		// Draw line
		line.setColorFilter(new PorterDuffColorFilter(lineColor, PorterDuff.Mode.SRC_ATOP));
		line.setStrokeWidth(3f);

		// The line, distance and label are drawn only when both endpoints project to pixels.
		if (startPixels != null && endPixels != null) {
			canvas.drawLine(startPixels[0], startPixels[1], endPixels[0], endPixels[1], line);

			// Update distance and bearing
			updateDistanceAndBearing();

			int offset = Math.round(iconSize/2);
			DecimalFormat bearingFormat = new DecimalFormat("0.0");
			Double bearingDisplay = bearing;
			// Bearing is brought into 0 to 360, e.g. -45 becomes 315.
			if (bearingDisplay<0) {
				bearingDisplay += 360;
			}

			// With the label at the first endpoint the reverse bearing is shown: 315 becomes 495 %
			// 360 = 135.
			if (activeHandle == 1) {
				bearingDisplay += 180;
				bearingDisplay = bearingDisplay % 360;
			}

			Double distanceDisplay = UnitConverter.convertRange(distance * 1000);
			DecimalFormat distanceFormat;
			// Fewer decimals as the value grows: 0.4567 prints "0.457", 3.456 prints "3.46", 12.34
			// prints "12.3".
			if (distanceDisplay<1) {
				distanceFormat = new DecimalFormat("0.000");
			} else if (distanceDisplay<10) {
				distanceFormat = new DecimalFormat("0.00");
			} else {
				distanceFormat = new DecimalFormat("0.0");
			}

			String distanceText = distanceFormat.format(distanceDisplay) + " " + UnitConverter.getRangeUnitLabel();
			String bearingText = bearingFormat.format(bearingDisplay) + "°";

			// Set text size and color
			text.setColor(textColor);
			text.setTextSize(textSize);

			if (activeHandle == 1) {
				// Bearings from 90 to 270 inclusive put the two text lines below the endpoint;
				// others put them above the icon, distance on top.
				if (bearingDisplay >= 90 && bearingDisplay <= 270) {
					canvas.drawText(distanceText, startPixels[0] - offset, startPixels[1] + offset + borderOffset, text);
					canvas.drawText(bearingText, startPixels[0] - offset, startPixels[1] + offset + borderOffset + textSize, text);
				} else {
					canvas.drawText(distanceText, startPixels[0] - offset, startPixels[1] - iconSize - textSize, text);
					canvas.drawText(bearingText, startPixels[0] - offset, startPixels[1] - iconSize, text);
				}
			} else {
				if (bearingDisplay >= 90 && bearingDisplay <= 270) {
					canvas.drawText(distanceText, endPixels[0] - offset, endPixels[1] + offset + borderOffset, text);
					canvas.drawText(bearingText, endPixels[0] - offset, endPixels[1] + offset + borderOffset + textSize, text);
				} else {
					canvas.drawText(distanceText, endPixels[0] - offset, endPixels[1] - iconSize - textSize, text);
					canvas.drawText(bearingText, endPixels[0] - offset, endPixels[1] - iconSize, text);
				}
			}
		}

	}

	/**
	 * Both values come from NavigationData.navSource using the current endpoints, so they follow
	 * whatever moveHandle or a toggle tap last set.
	 */
	public static void updateDistanceAndBearing() {
		distance = NavigationData.navSource.calculateDistance(firstLat, firstLon, secondLat, secondLon);
		bearing = NavigationData.navSource.calculateBearing(firstLat, firstLon, secondLat, secondLon);
	}

}
