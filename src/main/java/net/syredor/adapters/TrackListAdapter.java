/*
 * Lists recorded tracks, one TrackEntry per row, and tints each by whether it belongs to the
 * active route, is the overlay's active track, or neither. A tap looks the entry's id up in
 * Settings2.dataStore and, if a track is found, opens a TrackViewDialog while holding
 * Settings2.writePermit. The last dialog opened is kept, so a tap never stacks a second dialog
 * from this adapter over one still showing. A long press opens a StatisticsDialog.
 */
package net.syredor.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.syredor.activities.R;
import net.syredor.chart.Settings2;
import net.syredor.chart.TrackOverlay;
import net.syredor.chartitem.StatisticsDialog;
import net.syredor.chartitem.TrackViewDialog;

public class TrackListAdapter extends BaseAdapter {

	// Constants
	public static int noSelection = -1;

	// variables
	private Activity activity;
	private final SparseArray<TrackEntry> items;
	private LayoutInflater inflater;

	/**
	 * Shared by all rows, so only one track dialog from this adapter shows at a time.
	 */
	private TrackViewDialog trackDialog;

	public TrackListAdapter(Activity activity, SparseArray<TrackEntry> items) {
		// assign
		this.activity = activity;
		this.items = items;
		// basic
		this.inflater = activity.getLayoutInflater();
	}


	private static void logError(String exceptionType) {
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
		// Unboxes trackId, so every entry needs a non-null id; item ids are track ids, not
		// positions.
		return items.get(position).trackId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TrackEntry currentItem = (TrackEntry) getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.track_item_listrow_details, null);
		}

		ImageView lineTrackImage = (ImageView) convertView.findViewById(R.id.TrackImage);

		// set image
		lineTrackImage.setImageBitmap(Settings2.trackListBitmap);

		// text colour
		Integer colour;

		// The route check wins over the overlay check: with route track 7 and overlay track 7, row
		// 7 is green; with no active route, row 7 is cyan and the rest get an orange icon and
		// yellow text.
		if (Settings2.trackActive && (Settings2.activeRoute != null) && (items.get(position).trackId.longValue() == Settings2.activeRoute.getTrack().getId().longValue())) {
			lineTrackImage.setColorFilter(Color.GREEN);
			colour = Color.GREEN;
		}
		else {
			if (TrackOverlay.getActiveTrackId().longValue() != items.get(position).trackId.longValue()) { // not the active track
				lineTrackImage.setColorFilter(TrackOverlay.orangeColor);

				colour = TrackOverlay.yellowColor;
			}
			else { // active track
				lineTrackImage.setColorFilter(Color.CYAN);

				colour = Color.CYAN;
			}
		}

		// Only the text follows simulation mode; the icon keeps the tint set above.
		if(Settings2.simulationMode) {
			colour = TrackOverlay.fallbackColor;
		}

		TextView nameText = (TextView) convertView.findViewById(R.id.TrackTextViewName);
		nameText.setText(currentItem.trackName.trim());
		nameText.setTextColor(colour);

		TextView pointCountText = (TextView) convertView.findViewById(R.id.TrackTextViewPointCount);
		pointCountText.setText(currentItem.pointCount.toString());
		pointCountText.setTextColor(colour);


		//long click
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				StatisticsDialog dialog_switches = new StatisticsDialog(activity, R.style.customnotitledialogtheme);
				try {
					dialog_switches.show();
				}
				catch (final Exception e) {
					TrackListAdapter.logError("net.syredor.auxdata.TrackListAdapter.getView$setOnLongClickListener.onLongClick - Exception: " + e);
				}

				return true;
			}
		});

		// click listener
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is read again when tapped, so the tap acts on whatever the position
				// holds at that moment.
				Long testId = items.get(position).trackId;
				Reminder requestedTrack = Settings2.dataStore.getTrack(testId);

				if (requestedTrack != null) { // exists

					// get memory write permission
					try {
						// The permit is held while the dialog is built and shown, then released
						// whether or not a new dialog was needed.
						Settings2.writePermit.acquire();
					} catch (InterruptedException ie) {
					}

					if (trackDialog == null || !trackDialog.isShowing()) { // need new dialog
						// track dialog
						trackDialog = new TrackViewDialog(activity, R.style.aisitemdialogtheme, requestedTrack);
						// and show dialog
						try {
							trackDialog.show();
						}
						catch (final Exception e) {
							TrackListAdapter.logError("net.syredor.auxdata.TrackListAdapter.getView$setOnClickListener.onClick - Exception: " + e);
						}

						// Set only when a new dialog was created by this tap.
						Settings2.notified = true;
					}

					// release memory permission
					Settings2.writePermit.release();
				}


			}
		});


		return convertView;
	}

}
