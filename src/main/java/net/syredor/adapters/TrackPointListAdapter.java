/*
 * Lists the points of one track, showing each PathPointItem's one-based order, its formatted
 * latitude and longitude, and a date-time string, all in one colour and at
 * Settings2.smallAisItemDataTextSize. The colour is green when the track given to the constructor
 * belongs to the active route, else cyan when the point's track id matches the overlay's active
 * track, else yellow, and simulation mode replaces it. Long presses are consumed without action.
 */
package net.syredor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.syredor.activities.R;
import net.syredor.chart.Settings2;
import net.syredor.chart.TrackOverlay;

public class TrackPointListAdapter extends BaseAdapter {

	// variables
	private Activity activity;
	private final SparseArray<PathPointItem> items;
	private LayoutInflater inflater;
	private static Reminder track;

	public TrackPointListAdapter(Activity activity, SparseArray<PathPointItem> items, Reminder track) {
		// assign
		this.activity = activity;
		this.items = items;
		this.track = track;
		// basic
		this.inflater = activity.getLayoutInflater();
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the point's trackId, so points of the same track share an id.
		return items.get(position).trackId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PathPointItem currentItem = (PathPointItem) getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.trackpoint_item_listrow_details, null);
		}

		// text colour
		Integer colour;

		// The route test uses the constructor's track, while the fallback test uses each point's
		// own trackId.
		if (Settings2.trackActive && (Settings2.activeRoute != null) && (track.getId().longValue() == Settings2.activeRoute.getTrack().getId().longValue())) {
			colour = Color.GREEN;
		}
		else {
			if (TrackOverlay.getActiveTrackId().longValue() != items.get(position).trackId.longValue()) { // not the active track
				colour = TrackOverlay.yellowColor;
			}
			else { // active track
				colour = Color.CYAN;
			}
		}

		if(Settings2.simulationMode) {
			colour = TrackOverlay.fallbackColor;
		}

		// point order
		TextView order = (TextView) convertView.findViewById(R.id.TrackPointTextViewOrder);
		// order is zero-based in the data, so order 0 shows as '1'.
		order.setText(Integer.valueOf(currentItem.order + 1).toString());
		order.setTextColor(colour);
		// Text size is set in dip on each bind, so recycled rows follow the current setting.
		order.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.smallAisItemDataTextSize);

		// get geo position
		GeoPosition currentPosition = new GeoPosition(currentItem.latitude, currentItem.longitude);

		// raw latitude
		TextView lat = (TextView) convertView.findViewById(R.id.TrackPointTextViewLat);
		// A GeoPosition is made per row only to format the two coordinates.
		lat.setText(currentPosition.formatLatitude());
		lat.setTextColor(colour);
		lat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.smallAisItemDataTextSize);

		// raw longitude
		TextView lon = (TextView) convertView.findViewById(R.id.TrackPointTextViewLon);
		lon.setText(currentPosition.formatLongitude());
		lon.setTextColor(colour);
		lon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.smallAisItemDataTextSize);

		// time
		Calendar cal = Calendar.getInstance();
		// time holds epoch milliseconds; the Calendar only yields a Date, so its default zone has
		// no effect on the GMT output.
		cal.setTimeInMillis(currentItem.time);
		// The time part and the date part are both formatted in GMT. They are
		// joined date first, with a hyphen.
		Date time = cal.getTime();
		// time
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		// set timezone
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// format
		String formattedTime = timeFormat.format(time);
		// date
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// format
		String formattedDate = dateFormat.format(time);
		// date-time
		String aisItemTime = formattedDate + "-" + formattedTime;

		// set time text
		TextView time1 = (TextView) convertView.findViewById(R.id.TrackPointTextViewTime);
		// Both formats use the default locale's MEDIUM style, so the exact text varies with the
		// device locale.
		time1.setText(aisItemTime);
		time1.setTextColor(colour);
		time1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Settings2.smallAisItemDataTextSize);

		//long click
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press handled, so no other long-click handling
				// runs.
				return true;
			}
		});

		// click listener
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		return convertView;
	}

}
