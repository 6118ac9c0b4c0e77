/*
 * Feeds a list with one row per switch channel, each item a SwitchEntry whose indexes are resolved
 * through SwitchBank.banks every time a row is bound. getView reuses or inflates the row, then
 * picks the switch icon, the alarm icon, their tints and the label colour from the bank's reported
 * flag and the channel's state, vibrate and silent values. Every branch sets both icons and the
 * colour, so a recycled row never keeps its previous item's look. A long press on any row opens a
 * StatisticsDialog on the activity.
 */
package net.syredor.adapters;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.syredor.activities.R;
import net.syredor.chart.SwitchBank;
import net.syredor.chart.Settings2;
import net.syredor.chartitem.StatisticsDialog;

public class SwitchListAdapter extends BaseAdapter {

	// Constants
	public static int noSelection = -1;

	// variables
	private Activity activity;
	/**
	 * Keyed by list position: getItem looks up the key equal to the position, so keys must run
	 * from 0 to size minus 1 for every row to find an entry.
	 */
	private final SparseArray<SwitchEntry> items;
	private LayoutInflater inflater;

	public SwitchListAdapter(Activity activity, SparseArray<SwitchEntry> items) {
		// assign
		this.activity = activity;
		this.items = items;
		// basic
		this.inflater = activity.getLayoutInflater();
	}


	private static void logError(String exceptionType) {
		Log.e("SwitchListAdapter", exceptionType);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		final SwitchEntry currentItem = (SwitchEntry) getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.switch_item_listrow_details, null);
		}

		ImageView lineSwitchImage = (ImageView) convertView.findViewById(R.id.SwitchImage);
		ImageView lineAlarmImage = (ImageView) convertView.findViewById(R.id.SwitchAlarmImage);

		// text colour
		Integer colour = 0;

		// An unreported bank gets the no-data look for all its channels without reading channel
		// state, and skips the simulation override further down.
		if (!SwitchBank.banks[currentItem.panelIndex].getReported()) {

			// switch no data
			lineSwitchImage.setImageBitmap(Settings2.switchNoDataBitmap);
			lineSwitchImage.setColorFilter(SwitchBank.COLOR_GREY);

			// alarm off
			lineAlarmImage.setImageBitmap(Settings2.switchAlarmOffBitmap);
			lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREY);

			// text grey
			colour = SwitchBank.COLOR_GREY_DARK;
		}
		else {

			// The alarm look appears when state and vibrate disagree: state 0 with vibrate set, or
			// state 1 with vibrate clear. Example: state 1, vibrate false and silent true give a
			// red switch, a red alarm icon and red text.
			switch (SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).state) {


				case 0:	//off

					// switch image
					lineSwitchImage.setImageBitmap(Settings2.switchOffBitmap);

					if (SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).vibrate) {	// alive
						// text colour red
						colour = SwitchBank.COLOR_RED_ALERT;

						// switch colour
						lineSwitchImage.setColorFilter(SwitchBank.COLOR_RED_ALARM);

						// alarm - on, filter (on/off state)
						lineAlarmImage.setImageBitmap(Settings2.switchAlarmOnBitmap);
						// In an alarm case silent also decides the text: set keeps it red, while
						// clear turns it back to yellow and greys the alarm icon.
						if (SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).silent) { // filter active
							// red
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_RED_ALARM);

							// alert text
							colour = SwitchBank.COLOR_RED_ALERT;
						}
						else { // filter off
							// grey
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREY);

							// default text
							colour = SwitchBank.COLOR_YELLOW;
						}
					}
					else { // dead
						// text colour yellow
						colour = SwitchBank.COLOR_YELLOW;

						// switch colour green
						lineSwitchImage.setColorFilter(SwitchBank.COLOR_GREEN);

						// alarm - off, filter (on/off state)
						lineAlarmImage.setImageBitmap(Settings2.switchAlarmOffBitmap);
						// In a quiet case the text stays yellow either way; silent only tints the
						// alarm icon green instead of grey.
						if (SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).silent) { // filter active
							// green
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREEN);
						}
						else { // filter off
							// grey
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREY);

							// default text
							colour = SwitchBank.COLOR_YELLOW;
						}
					}
					break;

				case 1:	//on

					// switch image
					lineSwitchImage.setImageBitmap(Settings2.switchOnBitmap);

					if (SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).vibrate) {	// alive
						// text colour yellow
						colour = SwitchBank.COLOR_YELLOW;

						// switch colour green
						lineSwitchImage.setColorFilter(SwitchBank.COLOR_GREEN);

						// alarm - off, filter (on/off state)
						lineAlarmImage.setImageBitmap(Settings2.switchAlarmOffBitmap);
						if (SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).silent) { // filter active
							// green
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREEN);
						}
						else { // filter off
							// grey
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREY);

							// default text
							colour = SwitchBank.COLOR_YELLOW;
						}
					}
					else { // dead
						// text colour red
						colour = SwitchBank.COLOR_RED_ALERT;

						// switch colour
						lineSwitchImage.setColorFilter(SwitchBank.COLOR_RED_ALARM);

						// alarm - on, filter (on/off state)
						lineAlarmImage.setImageBitmap(Settings2.switchAlarmOnBitmap);
						if (SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).silent) { // filter active
							// red
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_RED_ALARM);

							// alert text
							colour = SwitchBank.COLOR_RED_ALERT;
						}
						else { // filter off
							// grey
							lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREY);

							// default text
							colour = SwitchBank.COLOR_YELLOW;
						}
					}
					break;


				// shouldnt be here
				default:
					// alarm - off, grey
					lineAlarmImage.setImageBitmap(Settings2.switchAlarmOffBitmap);
					// Any other state value falls back to the no-data icons and dark grey text of
					// an unreported bank, though here the simulation override below still applies.
					lineAlarmImage.setColorFilter(SwitchBank.COLOR_GREY);

					// switch no data
					colour = SwitchBank.COLOR_GREY_DARK;

					// grey
					lineSwitchImage.setColorFilter(SwitchBank.COLOR_GREY);
					lineSwitchImage.setImageBitmap(Settings2.switchNoDataBitmap);
					break;
			}

			// Simulation mode replaces only the text colour; the icon tints chosen above stay as
			// they are.
			if(Settings2.simulationMode) {
				colour = SwitchBank.DEFAULT_COLOR;
			}

		}

		TextView line = (TextView) convertView.findViewById(R.id.SwitchTextViewName);
		// The label is read from the channel even for an unreported bank, so both indexes must be
		// valid on either path.
		line.setText(SwitchBank.banks[currentItem.panelIndex].getChannel(currentItem.channelIndex).label.trim());
		line.setTextColor(colour);

		//long click
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Each long press builds its own dialog, so repeated presses can open several at
				// once.
				StatisticsDialog dialog_switches = new StatisticsDialog(activity, R.style.customnotitledialogtheme);
				try {
					dialog_switches.show();
				}
				catch (final Exception e) {
					// A failure to show is only logged; the press is still reported as handled.
					SwitchListAdapter.logError("net.syredor.auxdata.SwitchListAdapter.getView$setOnLongClickListener.onLongClick - Exception: " + e);
				}


				return true;
			}
		});

		return convertView;
	}

}
