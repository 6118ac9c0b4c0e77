package org.mapsforge.android.maps.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

import org.mapsforge.android.maps.j;

/**
 * Stand-in for the polygon overlay item of the mapsforge 0.3 map library, under the shrunk name the
 * code calls: closed chains drawn with a fill paint and a stroke paint.
 */
public class e implements d {
	private final List<f> chains;
	private final Paint fill;
	private final Paint stroke;

	public e(List<f> polygonalChains, Paint paintFill, Paint paintStroke) {
		this.chains = polygonalChains;
		this.fill = paintFill;
		this.stroke = paintStroke;
	}

	public void draw(Canvas canvas, j projection) {
		Path path = new Path();
		Point point = new Point();
		for (f chain : chains) {
			for (int i = 0; i < chain.points.size(); i++) {
				projection.toPixels(chain.points.get(i), point);
				if (i == 0) {
					path.moveTo(point.x, point.y);
				} else {
					path.lineTo(point.x, point.y);
				}
			}
			path.close();
		}
		if (fill != null) {
			canvas.drawPath(path, fill);
		}
		if (stroke != null) {
			canvas.drawPath(path, stroke);
		}
	}
}
