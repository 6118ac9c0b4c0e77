/*
 * Binds one list row per tank, each item being an index into TankBank.tanks, and shows a level
 * icon, an alarm icon, the percent full, filled and total contents with a volume unit, and the
 * tank name. getView first splits on whether the tank has been heard. Unheard tanks get fixed
 * placeholder text. Heard tanks run through type colour, sensor alarm, simulation override and
 * level range checks in that order, and each step can overwrite the text colour left by the one
 * before. The colour that survives goes on every text field of the row, volumes pass through
 * UnitConverter before display, and a long press opens a StatisticsDialog.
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

import java.text.DecimalFormat;

import net.syredor.activities.R;
import net.syredor.chart.Settings2;
import net.syredor.chart.TankBank;
import net.syredor.chartitem.StatisticsDialog;

public class TankListAdapter extends BaseAdapter {

	// Constants
	public static int noSelection = -1;

	// variables
	private Activity activity;
	/**
	 * Values are indexes into TankBank.tanks; keys are list positions, so they must run from 0 to
	 * size minus 1.
	 */
	private final SparseArray<Integer> items;
	private LayoutInflater inflater;

	public TankListAdapter(Activity activity, SparseArray<Integer> items) {
		// assign
		this.activity = activity;
		this.items = items;
		// basic
		this.inflater = activity.getLayoutInflater();
	}

	private static void logError(String exceptionType) {
		Log.e("TankListAdapter", exceptionType);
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

		final Integer currentItem = (Integer) getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tank_item_listrow_details, null);
		}

		ImageView lineTankImage = (ImageView) convertView.findViewById(R.id.TankImage);
		ImageView lineAlarmImage = (ImageView) convertView.findViewById(R.id.TankAlarmImage);

		// text colour
		Integer colour = 0;

		// A tank that is not heard shows grey placeholders, but its real name. Night mode is not
		// applied on this path.
		if (!TankBank.tanks[currentItem].getHeard()) {

			// tank no data
			lineTankImage.setImageBitmap(Settings2.tankNoDataBitmap);
			// Unlike the heard path, no simulation override is applied here, so placeholder text
			// stays grey.
			lineTankImage.setColorFilter(TankBank.COLOR_GREY);

			// alarm off
			lineAlarmImage.setImageBitmap(Settings2.tankAlarmOffBitmap);
			lineAlarmImage.setColorFilter(TankBank.COLOR_GREY);

			// text grey
			colour = TankBank.COLOR_GREY;

			// percent
			TextView percentText = (TextView) convertView.findViewById(R.id.TankTextViewPercent);
			percentText.setText("---- %");
			percentText.setTextColor(colour);

			// contents1
			TextView contents1Text = (TextView) convertView.findViewById(R.id.TankTextViewContents1);
			contents1Text.setText("----");
			contents1Text.setTextColor(colour);

			// contents2
			TextView contents2Text = (TextView) convertView.findViewById(R.id.TankTextViewContents2);
			contents2Text.setText(" / ----");
			contents2Text.setTextColor(colour);

			// contents3
			TextView contents3Text = (TextView) convertView.findViewById(R.id.TankTextViewContents3);
			// The unit label is still shown, so an unheard row keeps the same layout as a live
			// one.
			contents3Text.setText(UnitConverter.getVolumeUnitLabel());
			contents3Text.setTextColor(colour);

			// tank name
			TextView nameText = (TextView) convertView.findViewById(R.id.TankTextViewName);
			nameText.setText(TankBank.tanks[currentItem].getName().trim());
			nameText.setTextColor(colour);
		}
		else { // live tank data

			// tank type
			Integer filledColor;
			// Types 0 to 5 each set a fill tint and a starting text colour, and any other type
			// gives grey. filledColor is kept apart because later steps may change colour while
			// the level icon still needs the type tint.
			switch (TankBank.tanks[currentItem].getType()) {
				case 0:
					filledColor = TankBank.COLOR_ORANGE_LIGHT;
					colour = TankBank.COLOR_ORANGE_LIGHT;
					break;
				case 1:
					filledColor = TankBank.COLOR_CYAN;
					colour = TankBank.COLOR_CYAN;
					break;
				case 2:
					filledColor = TankBank.COLOR_BLUE;
					colour = TankBank.COLOR_BLUE;
					break;
				case 3:
					filledColor = TankBank.COLOR_RED;
					colour = TankBank.COLOR_RED;
					break;
				case 4:
					filledColor = TankBank.COLOR_PURPLE;
					colour = TankBank.COLOR_PURPLE;
					break;
				case 5:
					filledColor = TankBank.COLOR_ORANGE;
					colour = TankBank.COLOR_ORANGE;
					break;
				default:	// should not be
					filledColor = TankBank.COLOR_GREY;
					colour = TankBank.COLOR_GREY;
					break;
			}

			// tank level sensor
			if (TankBank.tanks[currentItem].getHasLevel()) {

				// With a level sensor, getSensorOk true turns the alarm icon on in red and sets
				// the text to the warning red; false keeps the type colour and shows the alarm off
				// in green.
				if (TankBank.tanks[currentItem].getSensorOk()) {
					// alarm on
					lineAlarmImage.setImageBitmap(Settings2.tankAlarmOnBitmap);
					// alarm color
					lineAlarmImage.setColorFilter(TankBank.COLOR_RED_ALERT);
					// text colour
					colour = TankBank.COLOR_RED_WARN;

				}
				else {
					// alarm off
					lineAlarmImage.setImageBitmap(Settings2.tankAlarmOffBitmap);
					lineAlarmImage.setColorFilter(TankBank.COLOR_GREEN);
				}
			}
			else { // no sensor
				// alarm off
				lineAlarmImage.setImageBitmap(Settings2.tankAlarmOffBitmap);
				// This no-data image is provisional: the range check below replaces it with a
				// level bitmap whenever the level is within 0 to 100.
				lineTankImage.setImageBitmap(Settings2.tankNoDataBitmap);
				lineAlarmImage.setColorFilter(TankBank.COLOR_GREY);
			}

			// Runs before the range check, so an out-of-range level still turns the text dark grey
			// in simulation mode.
			if(Settings2.simulationMode) {
				colour = TankBank.DEFAULT_COLOR;
			}

			// define formatter
			DecimalFormat decimalFormat = new DecimalFormat("0.0");

			// percent text
			TextView percentText = (TextView) convertView.findViewById(R.id.TankTextViewPercent);
			// invalid:
			String percent = "---- %";

			// within limits
			if (TankBank.tanks[currentItem].getLevel() <= 100f && TankBank.tanks[currentItem].getLevel() >= 0f) {

				// Exactly 100 prints without a decimal as '100 %'; any other in-range level gets
				// one decimal, so 42.5 gives '42.5 %' and 7 gives '7.0 %'.
				if (TankBank.tanks[currentItem].getLevel().floatValue() == 100f) { // 100%
					percent = (new Integer(TankBank.tanks[currentItem].getLevel().intValue())).toString() + " %";
				}
				else {
					percent = decimalFormat.format(TankBank.tanks[currentItem].getLevel()).toString() + " %";
				}

				// tank image in type colour, set preset level bitmap
				lineTankImage.setColorFilter(filledColor);
				// Seven bands, each about one seventh of 100 wide, pick the bitmap: 50 is not
				// below 42.9 but is below 57.1, so it shows level 3, and 85.7 up to 100 shows
				// level 6.
				if (TankBank.tanks[currentItem].getLevel() < 14.3f) { // level 0
					lineTankImage.setImageBitmap(Settings2.tankLevel0Bitmap);
				}
				else {
					if (TankBank.tanks[currentItem].getLevel() < 28.6f) { // level 1
						lineTankImage.setImageBitmap(Settings2.tankLevel1Bitmap);
					}
					else {
						if (TankBank.tanks[currentItem].getLevel() < 42.9f) { // level 2
							lineTankImage.setImageBitmap(Settings2.tankLevel2Bitmap);
						}
						else {
							if (TankBank.tanks[currentItem].getLevel() < 57.1f) { // level 3
								lineTankImage.setImageBitmap(Settings2.tankLevel3Bitmap);
							}
							else {
								if (TankBank.tanks[currentItem].getLevel() < 71.4f) { // level 4
									lineTankImage.setImageBitmap(Settings2.tankLevel4Bitmap);
								}
								else {
									if (TankBank.tanks[currentItem].getLevel() < 85.7f) { // level 5
										lineTankImage.setImageBitmap(Settings2.tankLevel5Bitmap);
									}
									else { // level 6
										lineTankImage.setImageBitmap(Settings2.tankLevel6Bitmap);
									}
								}
							}
						}
					}
				}
			}
			else { // no data
				// tank image, grey
				lineTankImage.setImageBitmap(Settings2.tankNoDataBitmap);
				// A level below 0, above 100 or NaN fails the bounds test and lands here, keeping
				// the '---- %' text.
				lineTankImage.setColorFilter(TankBank.COLOR_GREY_LIGHT);

				// text colour grey
				colour = TankBank.COLOR_GREY_DARK;
			}

			percentText.setText(percent);
			// The colour settled by now is reused for every later text in the row, so all colour
			// steps must come before this point.
			percentText.setTextColor(colour);


			// contents2 text
			TextView contents2Text = (TextView) convertView.findViewById(R.id.TankTextViewContents2);
			// invalid:
			String contents2 = " / ----";
			// converted volume
			Float convertedUnit1 = UnitConverter.convertVolume(TankBank.tanks[currentItem].getVolume().floatValue());

			// set text
			if (TankBank.tanks[currentItem].getVolume() >= 0f) { // tank volume valid, any level
				// Validity is tested on the raw volume but the 100 cut-off on the converted one: a
				// converted 250.6 rounds to ' / 251', while 45.0 shows ' / 45.0'.
				if (convertedUnit1.floatValue() >= 100f) { // no fractent
					contents2 = " / " + Integer.valueOf(Math.round(convertedUnit1.floatValue())).toString();
				}
				else {
					contents2 = " / " + decimalFormat.format(convertedUnit1).toString();
				}
			}

			// contents2
			contents2Text.setText(contents2);
			contents2Text.setTextColor(colour);

			// tank name
			TextView nameText = (TextView) convertView.findViewById(R.id.TankTextViewName);
			nameText.setText(TankBank.tanks[currentItem].getName().trim());
			nameText.setTextColor(colour);

			// contents1 text
			TextView contents1Text = (TextView) convertView.findViewById(R.id.TankTextViewContents1);

			// invalid:
			String contents1 = "----";

			// set text
			if (TankBank.tanks[currentItem].getVolume() >= 0f && TankBank.tanks[currentItem].getLevel() <= 100f && TankBank.tanks[currentItem].getLevel() >= 0f) {
				// calculate
				Float volumeCalculatedF = TankBank.tanks[currentItem].getLevel() / 100f * convertedUnit1;
				// Filled contents are the level as a fraction times the converted capacity: level
				// 50 of 300 gives 150.0, shown as '150'; level 25 of 200 gives 50.0, shown as
				// '50.0'.
				if (volumeCalculatedF.floatValue() >= 100f) { // no fractent
					contents1 = Integer.valueOf(Math.round(volumeCalculatedF.floatValue())).toString();
				}
				else { // decimal point
					contents1 = decimalFormat.format(volumeCalculatedF).toString();
				}
			}

			// contents1
			contents1Text.setText(contents1);
			contents1Text.setTextColor(colour);

			// contents3
			TextView contents3Text = (TextView) convertView.findViewById(R.id.TankTextViewContents3);
			contents3Text.setText(UnitConverter.getVolumeUnitLabel());
			contents3Text.setTextColor(colour);

		}

		//long click
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				StatisticsDialog dialog_switches = new StatisticsDialog(activity, R.style.customnotitledialogtheme);
				try {
					dialog_switches.show();
				}
				catch (final Exception e) {
					// A show failure is logged and swallowed; the press still counts as handled.
					TankListAdapter.logError("net.syredor.auxdata.TankListAdapter.getView$setOnLongClickListener.onLongClick - Exception: " + e);
				}

				return true;
			}
		});

		return convertView;
	}

}
