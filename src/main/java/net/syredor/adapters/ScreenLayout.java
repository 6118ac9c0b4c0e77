/*
 * Sizes, fills and wires the views of several instrument screens. Each static method looks up
 * views by id in an Activity, or in a Dialog when given an Object and a flag. It then derives
 * pixel sizes from fractions of the screen size returned by Settings2.getScreenSize and applies
 * them as LinearLayout parameters or as dip text sizes. Static Settings2 fields carry the shared
 * state: these methods read topBarsHeight, the width ratios and the text sizes, and write view
 * widths and heights, wind image sides and the anchor bottom area. setNavigationLayout stores the
 * anchor and engine widths that setAnchorLayout and setEngineLayout read, so it has to run before
 * them. Most view groups are sized only when one of their views exists, which lets one method
 * serve layouts that lack a panel.
 */
package net.syredor.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.syredor.activities.R;
import net.syredor.chart.AisData;
import net.syredor.chart.NavigationData;
import net.syredor.chart.NavigationLog;
import net.syredor.chart.Settings2;
import net.syredor.chart.SmsData;
import net.syredor.views.SeaWiGauge;

/**
 * Holds only static methods and no fields of its own. Every value it computes goes either into
 * view parameters or into Settings2, so a repeated call with the same screen size and Settings2
 * values gives the same sizes.
 */
public class ScreenLayout {

	/**
	 * Sizes the main dashboard of activity a and attaches the status icon touch handlers. The
	 * upper three rows form a grid of four columns. The gmtwidth column holds GMT time, position
	 * and local time. The cogsogwidth column holds the wind image, cog/sog and heading/speed. The
	 * awindwidth column holds the apparent, true and ground wind cells. The depthwidth column
	 * holds depth/temperature, VMG/Beaufort and wind type. Views come from the activity's current
	 * content, so its layout must already be set, and views a layout lacks are found as null.
	 */
	public static void setupMainLayout(final Activity a) {
		// Used only to read the screen size. The listeners below capture a itself, because they
		// need an Activity to test isFinishing and to show dialogs.
		final Context context = a.getApplicationContext();
		
		// Each lookup returns null when the current layout has no view with that id. The sizing
		// steps below test one view per group, such as gmtdatetimelabel, and then use the rest of
		// that group unchecked. A layout that has a group's first view must therefore have all of
		// them.
		final TextView gmtdatetimelabel = (TextView) a.findViewById(R.id.gmtdatetimelabel);
		final TextView gmttime = (TextView) a.findViewById(R.id.gmttime);
		final TextView gmtdate = (TextView) a.findViewById(R.id.gmtdate);
		final ImageView windimage = (ImageView) a.findViewById(R.id.windimage);
		final TextView awindlabel = (TextView) a.findViewById(R.id.awindlabel);
		final TextView awspeed = (TextView) a.findViewById(R.id.awspeed);
		final TextView awunits = (TextView) a.findViewById(R.id.awunits);
		final TextView awangle = (TextView) a.findViewById(R.id.awangle);
		final TextView awangleside = (TextView) a.findViewById(R.id.awangleside);
		final TextView depthlabel = (TextView) a.findViewById(R.id.depthlabel);
		final TextView depth = (TextView) a.findViewById(R.id.depth);
		final TextView depthunits = (TextView) a.findViewById(R.id.depthunits);
		final TextView temperaturelabel = (TextView) a.findViewById(R.id.temperaturelabel);
		final TextView temperature = (TextView) a.findViewById(R.id.temperature);
		final TextView temperatureunits = (TextView) a.findViewById(R.id.temperatureunits);
		final TextView positionlabel = (TextView) a.findViewById(R.id.positionlabel);
		final TextView lat = (TextView) a.findViewById(R.id.lat);
		final TextView lon = (TextView) a.findViewById(R.id.lon);
		final TextView cogsoglabel = (TextView) a.findViewById(R.id.cogsoglabel);
		final TextView cog = (TextView) a.findViewById(R.id.cog);
		final TextView sog = (TextView) a.findViewById(R.id.sog);
		final TextView sogunits = (TextView) a.findViewById(R.id.sogunits);
		final TextView twindlabel = (TextView) a.findViewById(R.id.twindlabel);
		final TextView twspeed = (TextView) a.findViewById(R.id.twspeed);
		final TextView twunits = (TextView) a.findViewById(R.id.twunits);
		final TextView twangle = (TextView) a.findViewById(R.id.twangle);
		final TextView twangleside = (TextView) a.findViewById(R.id.twangleside);
		final TextView VMGLabel = (TextView) a.findViewById(R.id.VMGLabel);
		final TextView VMG = (TextView) a.findViewById(R.id.VMG);
		final TextView VMGunits = (TextView) a.findViewById(R.id.VMGunits);
		final TextView BeaufortLabel = (TextView) a.findViewById(R.id.BeaufortLabel);
		final TextView Beaufort = (TextView) a.findViewById(R.id.Beaufort);
		final TextView localdatetimelabel = (TextView) a.findViewById(R.id.localdatetimelabel);
		final TextView localtime = (TextView) a.findViewById(R.id.localtime);
		final TextView localdate = (TextView) a.findViewById(R.id.localdate);
		final TextView headingspeedlabel = (TextView) a.findViewById(R.id.headingspeedlabel);
		final TextView speed = (TextView) a.findViewById(R.id.speed);
		final TextView speedunits = (TextView) a.findViewById(R.id.speedunits);
		final TextView heading = (TextView) a.findViewById(R.id.heading);
		final TextView gwindlabel = (TextView) a.findViewById(R.id.gwindlabel);
		final TextView gwspeed = (TextView) a.findViewById(R.id.gwspeed);
		final TextView gwunits = (TextView) a.findViewById(R.id.gwunits);
		final TextView gwangle = (TextView) a.findViewById(R.id.gwangle);
		final TextView windtypelabel = (TextView) a.findViewById(R.id.windtypelabel);
		final TextView winddirection = (TextView) a.findViewById(R.id.winddirection);
		final TextView windname = (TextView) a.findViewById(R.id.windname);
		
		// Every status icon gets the same touch pattern: act on the first press, consume the
		// release and leave everything else to the view. A listener is attached only if the icon
		// exists in this layout.
		ImageView wifiicon= (ImageView) a.findViewById(R.id.wifiicon);
		if(wifiicon!=null){
			wifiicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Masking with ACTION_MASK strips the pointer index bits. A second finger
					// therefore arrives as ACTION_POINTER_DOWN and lands in default instead of
					// matching ACTION_DOWN.
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN: 
						// The dialog is skipped while the activity is finishing, so no window is
						// opened on an activity that is going away. The press is still reported as
						// handled.
						if (!a.isFinishing()) {
							NavigationData.showWifiDialog(a);
						}
						// Returning true on ACTION_DOWN consumes the press, so this view keeps
						// receiving the rest of the gesture. The dialog opens on touch-down, not
						// on release.
						return true;
					case MotionEvent.ACTION_UP: 
						// ACTION_UP leaves the switch and reaches the return true after it, so the
						// release is consumed with no further action.
						break;
					default:
						// Moves, cancels and secondary pointers return false and get the view's
						// default handling.
						return false;
					}
					return true;
				}
			});
		}
		ImageView gpsicon= (ImageView) a.findViewById(R.id.gpsicon);
		if(gpsicon!=null){
			gpsicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN: 
						if (!a.isFinishing()) {
							// Same pattern as the wifi icon. The cast only passes the activity
							// where a Context is expected.
							NavigationData.showGpsAlertDialog((Context) a);
						}
						return true;
					case MotionEvent.ACTION_UP: 
						break;
					default:
						return false;
					}
					return true;
				}
			});
		}
		ImageView simicon= (ImageView) a.findViewById(R.id.simicon);
		if(simicon!=null){
			simicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN: 
						if (!a.isFinishing()) {
							// Unlike the four icons after it, this one is not gated on Settings2.
							// Only the finishing check applies before
							// NavigationData.showSimulationDialog.
							NavigationData.showSimulationDialog(a);
						}
						return true;
					case MotionEvent.ACTION_UP: 
						break;
					default:
						return false;
					}
					return true;
				}
			});
		}
		ImageView recicon= (ImageView) a.findViewById(R.id.recicon);
		if(recicon!=null){
			recicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN: 
						// When Settings2.alarmsMuted is true, NavigationLog.showInitialDialog is
						// called; otherwise Settings2.requestFeatureActivation is called. The
						// isFinishing check guards only the dialog branch, so
						// requestFeatureActivation runs even for a finishing activity.
						if (Settings2.alarmsMuted) {
							if (!a.isFinishing()) {
								NavigationLog.showInitialDialog(a);
							}
						} else {
							// The second argument is null here, as in the other three gated icons.
							Settings2.requestFeatureActivation(a, null);  
						}
						return true;
					case MotionEvent.ACTION_UP: 
						break;
					default:
						return false;
					}
					return true;
				}
			});
		}
		ImageView smsicon= (ImageView) a.findViewById(R.id.smsicon);
		if(smsicon!=null){
			smsicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN: 
						if (Settings2.alarmsMuted) {
							if (!a.isFinishing()) {
								// True when messagesOk is false and the number is null or blank.
								// The null test comes first in the OR, so trim is reached only
								// with a non-null number. When messagesOk is true both halves are
								// false and the SMS dialog opens. Example: messagesOk false and a
								// number of only spaces trims to length 0, so the no-number dialog
								// is shown.
								if ((!Settings2.messagesOk && Settings2.messagesNumber == null) || (!Settings2.messagesOk && Settings2.messagesNumber.trim().length()==0)) {
									SmsData.showNoPhoneNumberDialog(a,null);
									// Ends the handler with the same true result as the return
									// after the if; the else branch is skipped.
									return true;
								} else {
									// Reached when messagesOk is true, or when a non-blank number
									// is set.
									SmsData.showSmsDialog(a,null);
								}
							}
						} else {
							Settings2.requestFeatureActivation(a, null);  
						}
						return true;
					case MotionEvent.ACTION_UP: 
						break;
					default:
						return false;
					}
					return true;
				}
			});
		}
		
		// Gated on Settings2.alarmsMuted in the same way as the recicon and smsicon handlers,
		// opening NavigationData.showAnchorAlarmDialog when allowed.
		ImageView anchoralarmicon= (ImageView) a.findViewById(R.id.anchoralarmicon);
		if(anchoralarmicon!=null){
			anchoralarmicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN: 
						if (Settings2.alarmsMuted) {
							if (!a.isFinishing()) {
								NavigationData.showAnchorAlarmDialog(a);
							}
						} else {
							Settings2.requestFeatureActivation(a, null);  
						}
						return true;
					case MotionEvent.ACTION_UP: 
						break;
					default:
						return false;
					}
					return true;
				}
			});
		}
		// Same gate again, calling AisData.showDangerousDialog when allowed and
		// requestFeatureActivation otherwise.
		ImageView dangerousaisalarmicon= (ImageView) a.findViewById(R.id.dangerousaisalarmicon);
		if(dangerousaisalarmicon!=null){
			dangerousaisalarmicon.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN: 
						if (Settings2.alarmsMuted) {
							if (!a.isFinishing()) {
								AisData.showDangerousDialog(a);
							}
						} else {
							Settings2.requestFeatureActivation(a, null);  
						}
						return true;
					case MotionEvent.ACTION_UP: 
						break;
					default:
						return false;
					}
					return true;
				}
			});
		}
		
		// Full-width horizontal separators between rows. Whether main_view5 exists decides which
		// height scheme is used below.
		final View main_view1 = a.findViewById(R.id.main_view1);
		final View main_view2 = a.findViewById(R.id.main_view2);
		final View main_view3 = a.findViewById(R.id.main_view3);
		final View main_view4 = a.findViewById(R.id.main_view4);
		final View main_view5 = a.findViewById(R.id.main_view5);

		// Vertical separators: five per row in rows one to three. Row four has six: view1, view11,
		// view12 and view2 to view4.
		final View row1_view1 = a.findViewById(R.id.row1_view1);
		final View row1_view2 = a.findViewById(R.id.row1_view2);
		final View row1_view3 = a.findViewById(R.id.row1_view3);
		final View row1_view4 = a.findViewById(R.id.row1_view4);
		final View row1_view5 = a.findViewById(R.id.row1_view5);

		final View row2_view1 = a.findViewById(R.id.row2_view1);
		final View row2_view2 = a.findViewById(R.id.row2_view2);
		final View row2_view3 = a.findViewById(R.id.row2_view3);
		final View row2_view4 = a.findViewById(R.id.row2_view4);
		final View row2_view5 = a.findViewById(R.id.row2_view5);

		final View row3_view1 = a.findViewById(R.id.row3_view1);
		final View row3_view2 = a.findViewById(R.id.row3_view2);
		final View row3_view3 = a.findViewById(R.id.row3_view3);
		final View row3_view4 = a.findViewById(R.id.row3_view4);
		final View row3_view5 = a.findViewById(R.id.row3_view5);

		final View row4_view1 = a.findViewById(R.id.row4_view1);
		final View row4_view11 = a.findViewById(R.id.row4_view11);
		final View row4_view12 = a.findViewById(R.id.row4_view12);
		final View row4_view2 = a.findViewById(R.id.row4_view2);
		final View row4_view3 = a.findViewById(R.id.row4_view3);
		final View row4_view4 = a.findViewById(R.id.row4_view4);

		// Container that holds windimage. It is sized apart from the image so the image can stay
		// square inside a cell that is not.
		final LinearLayout windimagelayout = (LinearLayout) a.findViewById(R.id.windimagelayout);

		// Two-pixel rules that split the depth column into its depth and temperature halves. The
		// vmgbeaufort views below do the same for the VMG and Beaufort halves.
		final View depthtemp_view1 = a.findViewById(R.id.depthtemp_view1);
		final View depthtemp_view2 = a.findViewById(R.id.depthtemp_view2);
		final View depthtemp_view3 = a.findViewById(R.id.depthtemp_view3);
		
		final View vmgbeaufort_view1 = a.findViewById(R.id.vmgbeaufort_view1);
		final View vmgbeaufort_view2 = a.findViewById(R.id.vmgbeaufort_view2);
		final View vmgbeaufort_view3 = a.findViewById(R.id.vmgbeaufort_view3);
		
		// Get screen dimensions:
		int[] screenSize = Settings2.getScreenSize(context);
		// Index 0 is read as the width and index 1 as the height, both in the pixel units used by
		// every LayoutParams below.
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		
		// highest is the height of each of the first three rows and of their separators.
		// secondhighest is the height of the fourth row's separators.
		int highest;
		int secondhighest;
		if (main_view5 == null) {
			// This layout has no main_view5, so there are three equal rows and no fourth. They
			// share the height left after topBarsHeight and 8 px of separators, using integer
			// division. Example: height 800 with topBarsHeight 0 gives 792 / 3 = 264 and drops
			// the remainder.
			highest = (screenHeight-Settings2.topBarsHeight-8)/3;
			secondhighest = 0;
		} else {
			// This layout has main_view5, so 10 px go to separators first. The three rows take 28%
			// each and the fourth row gets what is left, so the four always add up exactly.
			// Example: 800 becomes 790, highest is round(221.2) = 221, and secondhighest is 790 -
			// 663 = 127. topBarsHeight is not subtracted on this path.
			screenHeight -= 10;
			highest=(int)Math.round(screenHeight*0.28);
			secondhighest = screenHeight-highest-highest-highest;
		}
		// Ten pixels are reserved for the five 2 px vertical separators in a row. The rest splits
		// 28, 21 and 21 percent, and the depth column takes the remainder so the four widths add
		// up to hw exactly. Example: width 1280 gives hw 1270, gmtwidth round(355.6) = 356,
		// cogsogwidth and awindwidth round(266.7) = 267 each, and depthwidth 1270 - 356 - 267 -
		// 267 = 380.
		int hw = screenWidth-10;
		int gmtwidth = (int)Math.round(hw*0.28);
		int cogsogwidth = (int)Math.round(hw*0.21);
		// Same formula as cogsogwidth, so the two are always equal. The wind image cell uses
		// cogsogwidth and the wind value cells use awindwidth.
		int awindwidth = (int)Math.round(hw*0.21);
		int depthwidth = hw-gmtwidth-cogsogwidth-awindwidth;

		// All horizontal separators share one params object, full screen width and 2 px tall. Four
		// of them take 8 px and five take 10 px, the amounts taken from the height in the two
		// schemes above.
		LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(screenWidth, 2);
		if (main_view1 != null) {
			main_view1.setLayoutParams(lph);
		}
		if (main_view2 != null) {
			main_view2.setLayoutParams(lph);
		}
		if (main_view3 != null) {
			main_view3.setLayoutParams(lph);
		}
		if (main_view4 != null) {
			main_view4.setLayoutParams(lph);
		}
		if (main_view5 != null) {
			main_view5.setLayoutParams(lph);
		}
		
		LinearLayout.LayoutParams lpv;
		// Only row1_view1 is tested, and the other four separators are assumed present with it.
		// All five share one params object that is 2 px wide and highest tall.
		if (row1_view1 != null) {
			lpv = new LinearLayout.LayoutParams(2, highest);
			row1_view1.setLayoutParams(lpv);
			row1_view2.setLayoutParams(lpv);
			row1_view3.setLayoutParams(lpv);
			row1_view4.setLayoutParams(lpv);
			row1_view5.setLayoutParams(lpv);
		}
	
		// gmt layout
		int textheight = (int)Math.round(highest*0.37);
		// The two value lines get 37 percent each and the label takes what is left, so the three
		// add up to highest. Example: highest 221 gives textheight round(81.77) = 82 and
		// textheight1 221 - 164 = 57. textheight is reused as the value line height of the wind,
		// course and wind type cells below.
		int textheight1 = highest-textheight-textheight;
		if (gmtdatetimelabel != null) {
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(gmtwidth, textheight1);
			gmtdatetimelabel.setLayoutParams(lptitles);
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(gmtwidth, textheight);
			gmttime.setLayoutParams(lptext);
			gmtdate.setLayoutParams(lptext);
		}
		// windimage layout
		if (windimagelayout != null) {
			// The cell is cogsogwidth wide and a full row tall, while the image inside it is sized
			// to the smaller of the two.
			LinearLayout.LayoutParams lpawind = new LinearLayout.LayoutParams(cogsogwidth,highest);
			windimagelayout.setLayoutParams(lpawind);
			// Example: cogsogwidth 267 and highest 221 give a 221 px square image in a 267 by 221
			// cell.
			Integer eimageside = Math.min(cogsogwidth,highest);
			//Avoid that the proportion of the image is odd if the heigth and width are not equal in some screens...
			Settings2.mainWindImageSize = eimageside.floatValue();
			lpawind = new LinearLayout.LayoutParams(eimageside.intValue(),eimageside.intValue());
			windimage.setLayoutParams(lpawind);
		}
		if (awindlabel != null) {
			// The label gets 26 percent of the row and each of the two value lines gets
			// textheight. The three sum close to highest but are not forced to match it. Example:
			// highest 221 gives round(57.46) = 57 plus 2 x 82 = 221.
			int titleheight = (int)Math.round(highest*0.26);
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(awindwidth, titleheight);
			awindlabel.setLayoutParams(lptitles);
			int rwht = (int)Math.round(textheight);
			// Values take 60 percent of the column and the units and side views take the rest,
			// each rounded on its own. Example: awindwidth 267 gives round(160.2) = 160 for speed
			// and angle and round(106.8) = 107 for units and side, 267 in total.
			LinearLayout.LayoutParams lptext1 = new LinearLayout.LayoutParams((int)Math.round(awindwidth*0.6), rwht);
			awspeed.setLayoutParams(lptext1);
			awangle.setLayoutParams(lptext1);
			LinearLayout.LayoutParams lptext2 = new LinearLayout.LayoutParams((int)Math.round(awindwidth-(awindwidth*0.6)), rwht);
			awunits.setLayoutParams(lptext2);
			awangleside.setLayoutParams(lptext2);
		}
		// depth units, temp layout
		int depthlabelwidth = (int)Math.round(depthwidth*0.39);
		int depthunitswidth = depthwidth-depthlabelwidth-depthlabelwidth;
		if (depthlabel != null) {
			// Each stacked half of the column is half the row height less the 2 px rule between
			// the halves. Example: highest 221 gives round(110.5) = 111, because Math.round rounds
			// halves up, so the blocks are 109 px.
			int bkdt1 = (int)Math.round(highest*0.5);
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(depthlabelwidth, bkdt1-2);
			depthlabel.setLayoutParams(lptitles);
			// The labels and values of depth and temperature share one params object, so all four
			// get the same size.
			temperaturelabel.setLayoutParams(lptitles);
			depth.setLayoutParams(lptitles);
			temperature.setLayoutParams(lptitles);
			lptitles = new LinearLayout.LayoutParams(depthunitswidth, bkdt1-2);
			depthunits.setLayoutParams(lptitles);
			temperatureunits.setLayoutParams(lptitles);
			// Each rule is as wide as the cell above it: depthlabelwidth under the label and value
			// cells, depthunitswidth under the units cell.
			lptitles = new LinearLayout.LayoutParams(depthlabelwidth, 2);
			depthtemp_view1.setLayoutParams(lptitles);
			depthtemp_view2.setLayoutParams(lptitles);
			lptitles = new LinearLayout.LayoutParams(depthunitswidth,2);
			depthtemp_view3.setLayoutParams(lptitles);
		}
		
		// latlong layout
		
		if (row2_view1 != null) {
			// Row two's separators have row one's height, because all three upper rows are highest
			// tall.
			lpv = new LinearLayout.LayoutParams(2, highest);
			row2_view1.setLayoutParams(lpv);
			row2_view2.setLayoutParams(lpv);
			row2_view3.setLayoutParams(lpv);
			row2_view4.setLayoutParams(lpv);
			row2_view5.setLayoutParams(lpv);
		}
		
		// Same 37 percent split as textheight, recomputed for the position cell; t1 equals
		// textheight and t2 equals textheight1.
		int t1 = (int)Math.round(highest*0.37);
		int t2 = highest-t1-t1;
		
		if (positionlabel != null) {
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(gmtwidth, t2);
			positionlabel.setLayoutParams(lptitles);
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(gmtwidth, t1);	
			lat.setLayoutParams(lptext);
			lon.setLayoutParams(lptext);
		}
		
		if (cogsoglabel != null) {
			// cog and sog use the same title and value proportions as the wind cells. Only sog has
			// a units view, so cog sits alone on its line.
			int titleheight = (int)Math.round(highest*0.26);
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(cogsogwidth, titleheight);
			cogsoglabel.setLayoutParams(lptitles);
			// cogsoght is textheight under another name, so these lines line up with the wind
			// cells in the same row.
			int cogsoght = textheight;
			LinearLayout.LayoutParams lptext1 = new LinearLayout.LayoutParams((int)Math.round(cogsogwidth*0.6), cogsoght);
			LinearLayout.LayoutParams lptext2 = new LinearLayout.LayoutParams((int)Math.round(cogsogwidth-(cogsogwidth*0.6)), cogsoght);
			cog.setLayoutParams(lptext1);
			sog.setLayoutParams(lptext1);
			sogunits.setLayoutParams(lptext2);

		}

		// Same title and 60/40 value and units split as the awind cell, in the same awindwidth
		// column one row lower.
		if (twindlabel != null) {
			int titleheight = (int)Math.round(highest*0.26);
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(awindwidth, titleheight);
			twindlabel.setLayoutParams(lptitles);
			int cogsoght = textheight;
			LinearLayout.LayoutParams lptext1 = new LinearLayout.LayoutParams((int)Math.round(awindwidth*0.6), cogsoght);
			twspeed.setLayoutParams(lptext1);
			twangle.setLayoutParams(lptext1);
			LinearLayout.LayoutParams lptext2 = new LinearLayout.LayoutParams((int)Math.round(awindwidth-(awindwidth*0.6)), cogsoght);
			twunits.setLayoutParams(lptext2);
			twangleside.setLayoutParams(lptext2);
		}
		
		// The VMG column gives 36 percent each to the label and the value and leaves the rest for
		// units. Example: depthwidth 380 gives round(136.8) = 137 twice and 106 for units.
		int VMGwidth = (int)Math.round(depthwidth*0.36);
		int VMGunitswidth = depthwidth-VMGwidth-VMGwidth;
		if (VMGLabel != null) {
			int bkdt2 = (int)Math.round(highest*0.5);
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(VMGwidth, bkdt2-2);
			VMGLabel.setLayoutParams(lptitles);
			// BeaufortLabel and Beaufort reuse the VMG params. The Beaufort half has no units
			// view, so only VMGunits gets the units width.
			BeaufortLabel.setLayoutParams(lptitles);
			VMG.setLayoutParams(lptitles);
			Beaufort.setLayoutParams(lptitles);
			lptitles = new LinearLayout.LayoutParams(VMGunitswidth, bkdt2-2);
			VMGunits.setLayoutParams(lptitles);
			lptitles = new LinearLayout.LayoutParams(VMGwidth, 2);
			vmgbeaufort_view1.setLayoutParams(lptitles);
			vmgbeaufort_view2.setLayoutParams(lptitles);
			lptitles = new LinearLayout.LayoutParams(VMGunitswidth,2);
			vmgbeaufort_view3.setLayoutParams(lptitles);
		}
		if (row3_view1 != null) {
			// Row three separators, the last row at height highest.
			lpv = new LinearLayout.LayoutParams(2, highest);
			row3_view1.setLayoutParams(lpv);
			row3_view2.setLayoutParams(lpv);
			row3_view3.setLayoutParams(lpv);
			row3_view4.setLayoutParams(lpv);
			row3_view5.setLayoutParams(lpv);
		}
	
		// localtime layout
		
		int localtimeheight2 = (int)Math.round(highest*0.37);
		// Local time uses the same 37 percent split as the GMT cell, so it gets identical sizes in
		// the same gmtwidth column.
		int localtimeheight1 = highest-localtimeheight2-localtimeheight2;
		if (localdatetimelabel != null) {
			LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(gmtwidth, localtimeheight1);
			localdatetimelabel.setLayoutParams(lpt);
			LinearLayout.LayoutParams lplt = new LinearLayout.LayoutParams(gmtwidth, localtimeheight2);
			localtime.setLayoutParams(lplt);
			localdate.setLayoutParams(lplt);

		}
		// headingspeed layout
		if (headingspeedlabel != null) {
			// heading and speed share the cogsogwidth column and the textheight value lines. Only
			// speed has a units view.
			int titleheight = (int)Math.round(highest*0.26);
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(cogsogwidth, titleheight);
			headingspeedlabel.setLayoutParams(lptitles);
			int cogsoght = textheight;
			LinearLayout.LayoutParams lptext1 = new LinearLayout.LayoutParams((int)Math.round(cogsogwidth*0.6), cogsoght);
			LinearLayout.LayoutParams lptext2 = new LinearLayout.LayoutParams((int)Math.round(cogsogwidth-(cogsogwidth*0.6)), cogsoght);
			heading.setLayoutParams(lptext1);
			speed.setLayoutParams(lptext1);
			speedunits.setLayoutParams(lptext2);
		}
		// gwind layout
		if (gwindlabel != null) {
			// The gwind cell has no angle side view, so only gwunits gets the 40 percent width.
			int titleheight = (int)Math.round(highest*0.26);
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(awindwidth, titleheight);
			gwindlabel.setLayoutParams(lptitles);
			int cogsoght = textheight;
			LinearLayout.LayoutParams lptext1 = new LinearLayout.LayoutParams((int)Math.round(awindwidth*0.6), cogsoght);
			LinearLayout.LayoutParams lptext2 = new LinearLayout.LayoutParams((int)Math.round(awindwidth-(awindwidth*0.6)), cogsoght);
			gwspeed.setLayoutParams(lptext1);
			gwangle.setLayoutParams(lptext1);
			gwunits.setLayoutParams(lptext2);
		}
		if (windtypelabel != null) {
			int titleheight = (int)Math.round(highest*0.26);
			// The wind type cell spans the whole depthwidth column: a 26 percent title over two
			// full-width lines for direction and name.
			LinearLayout.LayoutParams lptitles = new LinearLayout.LayoutParams(depthwidth, titleheight);
			windtypelabel.setLayoutParams(lptitles);
			int cogsoght = textheight;
			LinearLayout.LayoutParams lptext1 = new LinearLayout.LayoutParams(depthwidth, cogsoght);
			winddirection.setLayoutParams(lptext1);
			windname.setLayoutParams(lptext1);
		}
	
		if (row4_view1 != null) {
			// Row four separators take secondhighest, so on the three-row scheme they are sized to
			// a height of 0.
			lpv = new LinearLayout.LayoutParams(2, secondhighest);
			row4_view1.setLayoutParams(lpv);
			row4_view11.setLayoutParams(lpv);
			row4_view12.setLayoutParams(lpv);
			row4_view2.setLayoutParams(lpv);
			row4_view3.setLayoutParams(lpv);
			row4_view4.setLayoutParams(lpv);
		}
				
		// Sizes the statistics strip of the same activity. Passing false selects the Activity cast
		// inside setStatisticsLayout.
		setStatisticsLayout(a, Boolean.valueOf(false));
	}

	/**
	 * Sets dip text sizes on the engine screen: labelsize for titles, valuesize and unitssize for
	 * text values and units, and gaugevaluesize for the numbers beside the gauges. Several titles
	 * are also reset from string resources shared with the main screen. The engine name, the gauge
	 * titles and the force/depth title keep the text their layout gives them.
	 */
	public static void setEngineTextSizes(Activity activity, float labelsize, float valuesize, float unitssize, float gaugevaluesize) {
		TextView enginename = (TextView) activity.findViewById(R.id.enginename);
		TextView rpmlabel = (TextView) activity.findViewById(R.id.rpmlabel);
		TextView rpmvalue = (TextView) activity.findViewById(R.id.rpmvalue);
		TextView watertemplabel = (TextView) activity.findViewById(R.id.watertemplabel);
		TextView watertempvalue = (TextView) activity.findViewById(R.id.watertempvalue);
		TextView oilpressurelabel = (TextView) activity.findViewById(R.id.oilpressurelabel);
		TextView oilpressurevalue = (TextView) activity.findViewById(R.id.oilpressurevalue);
		TextView totalfuellabel = (TextView) activity.findViewById(R.id.totalfuellabel);
		TextView totalfuelvalue = (TextView) activity.findViewById(R.id.totalfuelvalue);
		TextView alternatorlabel = (TextView) activity.findViewById(R.id.alternatorlabel);
		TextView alternatorvalue = (TextView) activity.findViewById(R.id.alternatorvalue);
		TextView fuelratelabel = (TextView) activity.findViewById(R.id.fuelratelabel);
		TextView fuelrate = (TextView) activity.findViewById(R.id.fuelrate);
		TextView fuelrateunits = (TextView) activity.findViewById(R.id.fuelrateunits);
		TextView nmperliter = (TextView) activity.findViewById(R.id.nmperliter);
		TextView nmperliterunits = (TextView) activity.findViewById(R.id.nmperliterunits);
		TextView engineheadingspeedlabel = (TextView) activity.findViewById(R.id.engineheadingspeedlabel);
		TextView enginespeed = (TextView) activity.findViewById(R.id.enginespeed);
		TextView enginespeedunits = (TextView) activity.findViewById(R.id.enginespeedunits);
		TextView engineheading = (TextView) activity.findViewById(R.id.engineheading);
		TextView enginepositionlabel = (TextView) activity.findViewById(R.id.enginepositionlabel);
		TextView enginelat = (TextView) activity.findViewById(R.id.enginelat);
		TextView enginelon = (TextView) activity.findViewById(R.id.enginelon);
		TextView enginecogsoglabel = (TextView) activity.findViewById(R.id.enginecogsoglabel);
		TextView enginecog = (TextView) activity.findViewById(R.id.enginecog);
		TextView enginesog = (TextView) activity.findViewById(R.id.enginesog);
		TextView enginesogunits = (TextView) activity.findViewById(R.id.enginesogunits);
		TextView enginetwindlabel = (TextView) activity.findViewById(R.id.enginetwindlabel);
		TextView enginetwspeed = (TextView) activity.findViewById(R.id.enginetwspeed);
		TextView enginetwunits = (TextView) activity.findViewById(R.id.enginetwunits);
		TextView enginetwangle = (TextView) activity.findViewById(R.id.enginetwangle);
		TextView enginetwangleside = (TextView) activity.findViewById(R.id.enginetwangleside);
		TextView engineawindlabel = (TextView) activity.findViewById(R.id.engineawindlabel);
		TextView engineawspeed = (TextView) activity.findViewById(R.id.engineawspeed);
		TextView engineawunits = (TextView) activity.findViewById(R.id.engineawunits);
		TextView engineawangle = (TextView) activity.findViewById(R.id.engineawangle);
		TextView engineawangleside = (TextView) activity.findViewById(R.id.engineawangleside);
		TextView enginegwindlabel = (TextView) activity.findViewById(R.id.enginegwindlabel);
		TextView enginegwspeed = (TextView) activity.findViewById(R.id.enginegwspeed);
		TextView enginegwunits = (TextView) activity.findViewById(R.id.enginegwunits);
		TextView enginegwangle = (TextView) activity.findViewById(R.id.enginegwangle);
		TextView engineforcedepthlabel = (TextView) activity.findViewById(R.id.engineforcedepthlabel);
		TextView enginedepth = (TextView) activity.findViewById(R.id.enginedepth);
		TextView enginedepthunits = (TextView) activity.findViewById(R.id.enginedepthunits);
		TextView engineforce = (TextView) activity.findViewById(R.id.engineforce);
		TextView enginegmtdatetimelabel = (TextView) activity.findViewById(R.id.enginegmtdatetimelabel);
		TextView enginegmttime = (TextView) activity.findViewById(R.id.enginegmttime);
		TextView enginegmtdate = (TextView) activity.findViewById(R.id.enginegmtdate);
		TextView windtypelabel = (TextView) activity.findViewById(R.id.windtypelabel);
		TextView winddirection = (TextView) activity.findViewById(R.id.winddirection);
		TextView windname = (TextView) activity.findViewById(R.id.windname);
		// All strings are fetched up front, even when the matching views turn out to be absent.
		String headingspeedtext = activity.getResources().getString(R.string.headingspeedlabel);
		String positiontext = activity.getResources().getString(R.string.positionlabel);
		String cogsogtext = activity.getResources().getString(R.string.cogsoglabel);
		String twindtext = activity.getResources().getString(R.string.twindlabel);
		String awindtext = activity.getResources().getString(R.string.awindlabel);
		String gwindtext = activity.getResources().getString(R.string.gwindlabel);
		String gmtdatetimetext = activity.getResources().getString(R.string.gmtdatetimelabel);
		String windtypetext = activity.getResources().getString(R.string.windtypelabel);
		// Each block is guarded by its title view only. The other views of a present block are
		// used without a null check.
		if (enginename != null) {
			enginename.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
		}
		// rpm, water temperature, oil pressure, total fuel and alternator all use gaugevaluesize
		// for their value text.
		if (rpmlabel != null) {
			rpmlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			rpmvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, gaugevaluesize);
		}
		if (watertemplabel != null) {
			watertemplabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			watertempvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, gaugevaluesize);
		}
		if (oilpressurelabel != null) {
			oilpressurelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			oilpressurevalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, gaugevaluesize);
		}
		if (totalfuellabel != null) {
			totalfuellabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			totalfuelvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, gaugevaluesize);
		}
		// fuelrate and nmperliter share valuesize, and their two units views share unitssize.
		if (fuelratelabel != null) {
			fuelratelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			fuelrate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			nmperliter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			fuelrateunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
			nmperliterunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (alternatorlabel != null) {
			alternatorlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			alternatorvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, gaugevaluesize);
		}
		if (enginepositionlabel != null) {
			enginepositionlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			enginepositionlabel.setText(positiontext);
			enginelat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginelon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		if (enginecogsoglabel != null) {
			enginecogsoglabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			enginecogsoglabel.setText(cogsogtext);
			enginecog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginesog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginesogunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (engineawindlabel != null) {
			engineawindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			engineawindlabel.setText(awindtext);
			engineawspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			engineawangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			engineawunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
			engineawangleside.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (engineheadingspeedlabel != null) {
			engineheadingspeedlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			engineheadingspeedlabel.setText(headingspeedtext);
			engineheading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginespeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginespeedunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (enginetwindlabel != null) {
			enginetwindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			enginetwindlabel.setText(twindtext);
			enginetwspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginetwangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginetwunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
			enginetwangleside.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (enginegwindlabel != null) {
			enginegwindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			enginegwindlabel.setText(gwindtext);
			enginegwspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginegwangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginegwunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		// No setText here, so the force/depth title keeps its text from the layout.
		if (engineforcedepthlabel != null) {
			engineforcedepthlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			enginedepth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginedepthunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
			engineforce.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		// windtypelabel has the same id as on the main screen, so it receives the same resource
		// string.
		if (windtypelabel != null) {
			windtypelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			windtypelabel.setText(windtypetext);
			winddirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			windname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		if (enginegmtdatetimelabel != null) {
			enginegmtdatetimelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			enginegmtdatetimelabel.setText(gmtdatetimetext);
			enginegmttime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			enginegmtdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
	}

	/**
	 * Sets dip text sizes on the main dashboard views, found in a Dialog or an Activity depending
	 * on isDialog. o must be of the matching type, or the cast throws ClassCastException. In
	 * activity mode the titles are also reset from string resources. The statistics labels and
	 * values use their own pair of sizes.
	 */
	public static void applyMainTextSizes(Object o, float labelsize, float valuesize, float unitssize, float statisticslabelsize, float statisticsvaluesize, Boolean isDialog) {
		TextView gmtdatetimelabel;
		TextView gmttime;
		TextView gmtdate;
		TextView positionlabel;
		TextView lat;
		TextView lon;
		TextView localdatetimelabel;
		TextView localtime;
		TextView localdate;
		TextView cogsoglabel;
		TextView cog;
		TextView sog;
		TextView sogunits;
		TextView headingspeedlabel;
		TextView speed;
		TextView speedunits;
		TextView heading;
		TextView awindlabel;
		TextView awspeed;
		TextView awunits;
		TextView awangle;
		TextView awangleside;
		TextView twindlabel;
		TextView twspeed;
		TextView twunits;
		TextView twangle;
		TextView twangleside;
		TextView gwindlabel;
		TextView gwspeed;
		TextView gwunits;
		TextView gwangle;
		TextView depthlabel;
		TextView depth;
		TextView depthunits;
		TextView temperaturelabel;
		TextView temperature;
		TextView temperatureunits;
		TextView VMGLabel;
		TextView VMG;
		TextView VMGunits;
		TextView BeaufortLabel;
		TextView Beaufort;
		TextView windtypelabel;
		TextView winddirection;
		TextView windname;
		TextView receivedsentenceslabel;
		TextView receivedsentences;
		TextView decodedsentenceslabel;
		TextView decodedsentences;
		TextView CRCerrorslabel;
		TextView CRCerrors;
		TextView persecondlabel;
		TextView persecond;
		String gmtdatetimetext;
		String headingspeedtext;
		String awindtext;
		String twindtext;
		String gwindtext;
		String depthtext;
		String temperaturetext;
		String VMGtext;
		String Beauforttext;
		String windtypetext;
		String cogsogtext;
		String localdatetimetext;
		String positiontext;
		// isDialog is unboxed here, so passing a null Boolean throws NullPointerException.
		if (isDialog) {
			Dialog dialog = (Dialog) o;
			gmtdatetimelabel = (TextView) dialog.findViewById(R.id.gmtdatetimelabel);
			gmttime = (TextView) dialog.findViewById(R.id.gmttime);
			gmtdate = (TextView) dialog.findViewById(R.id.gmtdate);
			positionlabel = (TextView) dialog.findViewById(R.id.positionlabel);
			lat = (TextView) dialog.findViewById(R.id.lat);
			lon = (TextView) dialog.findViewById(R.id.lon);
			localdatetimelabel = (TextView) dialog.findViewById(R.id.localdatetimelabel);
			localtime = (TextView) dialog.findViewById(R.id.localtime);
			localdate = (TextView) dialog.findViewById(R.id.localdate);
			cogsoglabel = (TextView) dialog.findViewById(R.id.cogsoglabel);
			cog = (TextView) dialog.findViewById(R.id.cog);
			sog = (TextView) dialog.findViewById(R.id.sog);
			sogunits = (TextView) dialog.findViewById(R.id.sogunits);
			headingspeedlabel = (TextView) dialog.findViewById(R.id.headingspeedlabel);
			speed = (TextView) dialog.findViewById(R.id.speed);
			speedunits = (TextView) dialog.findViewById(R.id.speedunits);
			heading = (TextView) dialog.findViewById(R.id.heading);
			awindlabel = (TextView) dialog.findViewById(R.id.awindlabel);
			awspeed = (TextView) dialog.findViewById(R.id.awspeed);
			awunits = (TextView) dialog.findViewById(R.id.awunits);
			awangle = (TextView) dialog.findViewById(R.id.awangle);
			awangleside = (TextView) dialog.findViewById(R.id.awangleside);
			twindlabel = (TextView) dialog.findViewById(R.id.twindlabel);
			twspeed = (TextView) dialog.findViewById(R.id.twspeed);
			twunits = (TextView) dialog.findViewById(R.id.twunits);
			twangle = (TextView) dialog.findViewById(R.id.twangle);
			twangleside = (TextView) dialog.findViewById(R.id.twangleside);
			gwindlabel = (TextView) dialog.findViewById(R.id.gwindlabel);
			gwspeed = (TextView) dialog.findViewById(R.id.gwspeed);
			gwunits = (TextView) dialog.findViewById(R.id.gwunits);
			gwangle = (TextView) dialog.findViewById(R.id.gwangle);
			depthlabel = (TextView) dialog.findViewById(R.id.depthlabel);
			depth = (TextView) dialog.findViewById(R.id.depth);
			depthunits = (TextView) dialog.findViewById(R.id.depthunits);
			temperaturelabel = (TextView) dialog.findViewById(R.id.temperaturelabel);
			temperature = (TextView) dialog.findViewById(R.id.temperature);
			temperatureunits = (TextView) dialog.findViewById(R.id.temperatureunits);
			VMGLabel = (TextView) dialog.findViewById(R.id.VMGLabel);
			VMG = (TextView) dialog.findViewById(R.id.VMG);
			VMGunits = (TextView) dialog.findViewById(R.id.VMGunits);
			BeaufortLabel = (TextView) dialog.findViewById(R.id.BeaufortLabel);
			Beaufort = (TextView) dialog.findViewById(R.id.Beaufort);
			windtypelabel = (TextView) dialog.findViewById(R.id.windtypelabel);
			winddirection = (TextView) dialog.findViewById(R.id.winddirection);
			windname = (TextView) dialog.findViewById(R.id.windname);
			receivedsentenceslabel = (TextView) dialog.findViewById(R.id.receivedsentenceslabel);
			receivedsentences = (TextView) dialog.findViewById(R.id.receivedsentences);
			decodedsentenceslabel = (TextView) dialog.findViewById(R.id.decodedsentenceslabel);
			decodedsentences = (TextView) dialog.findViewById(R.id.decodedsentences);
			CRCerrorslabel = (TextView) dialog.findViewById(R.id.CRCerrorslabel);
			CRCerrors = (TextView) dialog.findViewById(R.id.CRCerrors);
			persecondlabel = (TextView) dialog.findViewById(R.id.persecondlabel);
			persecond = (TextView) dialog.findViewById(R.id.persecond);
			// In dialog mode every label text is null, so the setText calls below are skipped and
			// the labels in the dialog keep their own text.
			gmtdatetimetext = null;
			headingspeedtext = null;
			awindtext = null;
			twindtext = null;
			gwindtext = null;
			depthtext = null;
			temperaturetext = null;
			VMGtext = null;
			Beauforttext = null;
			windtypetext = null;
			cogsogtext = null;
			localdatetimetext = null;
			positiontext = null;
		} else {
			// o must be an Activity on this path. Its resources supply the title strings below.
			Activity activity = (Activity) o;
			gmtdatetimelabel = (TextView) activity.findViewById(R.id.gmtdatetimelabel);
			gmttime = (TextView) activity.findViewById(R.id.gmttime);
			gmtdate = (TextView) activity.findViewById(R.id.gmtdate);
			positionlabel = (TextView) activity.findViewById(R.id.positionlabel);
			lat = (TextView) activity.findViewById(R.id.lat);
			lon = (TextView) activity.findViewById(R.id.lon);
			localdatetimelabel = (TextView) activity.findViewById(R.id.localdatetimelabel);
			localtime = (TextView) activity.findViewById(R.id.localtime);
			localdate = (TextView) activity.findViewById(R.id.localdate);
			cogsoglabel = (TextView) activity.findViewById(R.id.cogsoglabel);
			cog = (TextView) activity.findViewById(R.id.cog);
			sog = (TextView) activity.findViewById(R.id.sog);
			sogunits = (TextView) activity.findViewById(R.id.sogunits);
			headingspeedlabel = (TextView) activity.findViewById(R.id.headingspeedlabel);
			speed = (TextView) activity.findViewById(R.id.speed);
			speedunits = (TextView) activity.findViewById(R.id.speedunits);
			heading = (TextView) activity.findViewById(R.id.heading);
			awindlabel = (TextView) activity.findViewById(R.id.awindlabel);
			awspeed = (TextView) activity.findViewById(R.id.awspeed);
			awunits = (TextView) activity.findViewById(R.id.awunits);
			awangle = (TextView) activity.findViewById(R.id.awangle);
			awangleside = (TextView) activity.findViewById(R.id.awangleside);
			twindlabel = (TextView) activity.findViewById(R.id.twindlabel);
			twspeed = (TextView) activity.findViewById(R.id.twspeed);
			twunits = (TextView) activity.findViewById(R.id.twunits);
			twangle = (TextView) activity.findViewById(R.id.twangle);
			twangleside = (TextView) activity.findViewById(R.id.twangleside);
			gwindlabel = (TextView) activity.findViewById(R.id.gwindlabel);
			gwspeed = (TextView) activity.findViewById(R.id.gwspeed);
			gwunits = (TextView) activity.findViewById(R.id.gwunits);
			gwangle = (TextView) activity.findViewById(R.id.gwangle);
			depthlabel = (TextView) activity.findViewById(R.id.depthlabel);
			depth = (TextView) activity.findViewById(R.id.depth);
			depthunits = (TextView) activity.findViewById(R.id.depthunits);
			temperaturelabel = (TextView) activity.findViewById(R.id.temperaturelabel);
			temperature = (TextView) activity.findViewById(R.id.temperature);
			temperatureunits = (TextView) activity.findViewById(R.id.temperatureunits);
			VMGLabel = (TextView) activity.findViewById(R.id.VMGLabel);
			VMG = (TextView) activity.findViewById(R.id.VMG);
			VMGunits = (TextView) activity.findViewById(R.id.VMGunits);
			BeaufortLabel = (TextView) activity.findViewById(R.id.BeaufortLabel);
			Beaufort = (TextView) activity.findViewById(R.id.Beaufort);
			windtypelabel = (TextView) activity.findViewById(R.id.windtypelabel);
			winddirection = (TextView) activity.findViewById(R.id.winddirection);
			windname = (TextView) activity.findViewById(R.id.windname);
			receivedsentenceslabel = (TextView) activity.findViewById(R.id.receivedsentenceslabel);
			receivedsentences = (TextView) activity.findViewById(R.id.receivedsentences);
			decodedsentenceslabel = (TextView) activity.findViewById(R.id.decodedsentenceslabel);
			decodedsentences = (TextView) activity.findViewById(R.id.decodedsentences);
			CRCerrorslabel = (TextView) activity.findViewById(R.id.CRCerrorslabel);
			CRCerrors = (TextView) activity.findViewById(R.id.CRCerrors);
			persecondlabel = (TextView) activity.findViewById(R.id.persecondlabel);
			persecond = (TextView) activity.findViewById(R.id.persecond);
			// Fetched on every call, so each call writes the current resource strings back into
			// the titles.
			positiontext = activity.getResources().getString(R.string.positionlabel);
			localdatetimetext = activity.getResources().getString(R.string.localdatetimelabel);
			gmtdatetimetext = activity.getResources().getString(R.string.gmtdatetimelabel);
			cogsogtext = activity.getResources().getString(R.string.cogsoglabel);
			headingspeedtext = activity.getResources().getString(R.string.headingspeedlabel);
			awindtext = activity.getResources().getString(R.string.awindlabel);
			gwindtext = activity.getResources().getString(R.string.gwindlabel);
			twindtext = activity.getResources().getString(R.string.twindlabel);
			depthtext = activity.getResources().getString(R.string.depthlabel);
			temperaturetext = activity.getResources().getString(R.string.temperaturelabel);
			VMGtext = activity.getResources().getString(R.string.VMGlabel);
			Beauforttext = activity.getResources().getString(R.string.Beaufortlabel);
			windtypetext = activity.getResources().getString(R.string.windtypelabel);
		}
		// Each group is handled only when its title view exists. Its value and unit views are then
		// assumed present too.
		if (gmtdatetimelabel != null) {
			gmtdatetimelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (gmtdatetimetext != null) gmtdatetimelabel.setText(gmtdatetimetext);
			gmttime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			gmtdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		if (positionlabel != null) {
			positionlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (positiontext != null) positionlabel.setText(positiontext);
			lat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			lon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		if (localdatetimelabel != null) {
			localdatetimelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (localdatetimetext != null) localdatetimelabel.setText(localdatetimetext);
			localtime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			localdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		if (cogsoglabel != null) {
			cogsoglabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (cogsogtext != null) cogsoglabel.setText(cogsogtext);
			cog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			sog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			sogunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (headingspeedlabel != null) {
			headingspeedlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (headingspeedtext != null) headingspeedlabel.setText(headingspeedtext);
			heading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			speed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			speedunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (awindlabel != null) {
			awindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (awindtext != null) awindlabel.setText(awindtext);
			awspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			awangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			awunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
			awangleside.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (twindlabel != null) {
			twindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (twindtext != null) twindlabel.setText(twindtext);
			twspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			twangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			twunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
			twangleside.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (gwindlabel != null) {
			gwindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (gwindtext != null) gwindlabel.setText(gwindtext);
			gwspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			gwangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			gwunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (depthlabel != null) {
			depthlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (depthtext != null) depthlabel.setText(depthtext);
			depth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			depthunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (temperaturelabel != null) {
			temperaturelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (temperaturetext != null) temperaturelabel.setText(temperaturetext);
			temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			temperatureunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (VMGLabel != null) {
			VMGLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (VMGtext != null) VMGLabel.setText(VMGtext);
			VMG.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			VMGunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitssize);
		}
		if (BeaufortLabel != null) {
			BeaufortLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (Beauforttext != null) BeaufortLabel.setText(Beauforttext);
			Beaufort.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		if (windtypelabel != null) {
			windtypelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelsize);
			if (windtypetext != null) windtypelabel.setText(windtypetext);
			winddirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
			windname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valuesize);
		}
		// Statistics views get only the statistics sizes and never have their text changed.
		if (receivedsentenceslabel != null) {
			receivedsentenceslabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticslabelsize);
			receivedsentences.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticsvaluesize);
		}
		if (decodedsentenceslabel != null) {
			decodedsentenceslabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticslabelsize);
			decodedsentences.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticsvaluesize);
		}
		if (CRCerrorslabel != null) {
			CRCerrorslabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticslabelsize);
			CRCerrors.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticsvaluesize);
		}
		if (persecondlabel != null) {
			persecondlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticslabelsize);
			persecond.setTextSize(TypedValue.COMPLEX_UNIT_DIP, statisticsvaluesize);
		}
	}

	/**
	 * Sizes the statistics strip: two full-width rules, six vertical separators, three icon
	 * groups, and two label/value blocks for sentence counts and errors. o is cast to Dialog or
	 * Activity by isDialog, as in applyMainTextSizes. The strip's height follows the four-row
	 * pattern of setupMainLayout, taking what is left after three 28 percent rows, but 16 px are
	 * reserved instead of 10.
	 */
	public static void setStatisticsLayout(Object o, Boolean isDialog) {
		View statistics_view1;
		View statistics_view2;
		View statistics_row1_view1;
		View statistics_row1_view11;
		View statistics_row1_view12;
		View statistics_row1_view2;
		View statistics_row1_view3;
		View statistics_row1_view4;
		ImageView dangerousaisalarmicon;
		TextView decodedsentences;
		TextView decodedsentenceslabel;
		TextView receivedsentences;
		TextView persecond;
		Context context;
		TextView CRCerrorslabel;
		TextView CRCerrors;
		View totalsentences_view1;
		View totalsentences_view2;
		View errorsentences_view1;
		View errorsentences_view2;
		LinearLayout statusiconslayout;
		ImageView wifiicon;
		ImageView gpsicon;
		ImageView recicon;
		ImageView anchoralarmicon;
		ImageView smsicon;
		ImageView simicon;
		LinearLayout serviceslayout;
		LinearLayout alarmstatuslayout;
		TextView receivedsentenceslabel;
		TextView persecondlabel;
		if (isDialog) {
			Dialog dialog = (Dialog) o;
			// A dialog's own context is used here, while the activity path takes the application
			// context. Either one serves only to read the screen size.
			context = dialog.getContext();
			statistics_view1 = dialog.findViewById(R.id.statistics_view1);
			statistics_view2 = dialog.findViewById(R.id.statistics_view2);
			statistics_row1_view1 = dialog.findViewById(R.id.statistics_row1_view1);
			statistics_row1_view11 = dialog.findViewById(R.id.statistics_row1_view11);
			statistics_row1_view12 = dialog.findViewById(R.id.statistics_row1_view12);
			statistics_row1_view2 = dialog.findViewById(R.id.statistics_row1_view2);
			statistics_row1_view3 = dialog.findViewById(R.id.statistics_row1_view3);
			statistics_row1_view4 = dialog.findViewById(R.id.statistics_row1_view4);
			receivedsentenceslabel = (TextView) dialog.findViewById(R.id.receivedsentenceslabel);
			receivedsentences = (TextView) dialog.findViewById(R.id.receivedsentences);
			decodedsentenceslabel = (TextView) dialog.findViewById(R.id.decodedsentenceslabel);
			decodedsentences = (TextView) dialog.findViewById(R.id.decodedsentences);
			persecondlabel = (TextView) dialog.findViewById(R.id.persecondlabel);
			persecond = (TextView) dialog.findViewById(R.id.persecond);
			CRCerrorslabel = (TextView) dialog.findViewById(R.id.CRCerrorslabel);
			CRCerrors = (TextView) dialog.findViewById(R.id.CRCerrors);
			totalsentences_view1 = dialog.findViewById(R.id.totalsentences_view1);
			totalsentences_view2 = dialog.findViewById(R.id.totalsentences_view2);
			errorsentences_view1 = dialog.findViewById(R.id.errorsentences_view1);
			errorsentences_view2 = dialog.findViewById(R.id.errorsentences_view2);
			statusiconslayout = (LinearLayout) dialog.findViewById(R.id.statusiconslayout);
			serviceslayout = (LinearLayout) dialog.findViewById(R.id.serviceslayout);
			alarmstatuslayout = (LinearLayout) dialog.findViewById(R.id.alarmstatuslayout);
			wifiicon = (ImageView) dialog.findViewById(R.id.wifiicon);
			gpsicon = (ImageView) dialog.findViewById(R.id.gpsicon);
			simicon = (ImageView) dialog.findViewById(R.id.simicon);
			recicon = (ImageView) dialog.findViewById(R.id.recicon);
			smsicon = (ImageView) dialog.findViewById(R.id.smsicon);
			anchoralarmicon = (ImageView) dialog.findViewById(R.id.anchoralarmicon);
			dangerousaisalarmicon = (ImageView) dialog.findViewById(R.id.dangerousaisalarmicon);
		} else {
			Activity activity = (Activity) o;
			context = activity.getApplicationContext();
			statistics_view1 = activity.findViewById(R.id.statistics_view1);
			statistics_view2 = activity.findViewById(R.id.statistics_view2);
			statistics_row1_view1 = activity.findViewById(R.id.statistics_row1_view1);
			statistics_row1_view11 = activity.findViewById(R.id.statistics_row1_view11);
			statistics_row1_view12 = activity.findViewById(R.id.statistics_row1_view12);
			statistics_row1_view2 = activity.findViewById(R.id.statistics_row1_view2);
			statistics_row1_view3 = activity.findViewById(R.id.statistics_row1_view3);
			statistics_row1_view4 = activity.findViewById(R.id.statistics_row1_view4);
			receivedsentenceslabel = (TextView) activity.findViewById(R.id.receivedsentenceslabel);
			receivedsentences = (TextView) activity.findViewById(R.id.receivedsentences);
			decodedsentenceslabel = (TextView) activity.findViewById(R.id.decodedsentenceslabel);
			decodedsentences = (TextView) activity.findViewById(R.id.decodedsentences);
			persecondlabel = (TextView) activity.findViewById(R.id.persecondlabel);
			persecond = (TextView) activity.findViewById(R.id.persecond);
			CRCerrorslabel = (TextView) activity.findViewById(R.id.CRCerrorslabel);
			CRCerrors = (TextView) activity.findViewById(R.id.CRCerrors);
			totalsentences_view1 = activity.findViewById(R.id.totalsentences_view1);
			totalsentences_view2 = activity.findViewById(R.id.totalsentences_view2);
			errorsentences_view1 = activity.findViewById(R.id.errorsentences_view1);
			errorsentences_view2 = activity.findViewById(R.id.errorsentences_view2);
			statusiconslayout = (LinearLayout) activity.findViewById(R.id.statusiconslayout);
			serviceslayout = (LinearLayout) activity.findViewById(R.id.serviceslayout);
			alarmstatuslayout = (LinearLayout) activity.findViewById(R.id.alarmstatuslayout);
			wifiicon = (ImageView) activity.findViewById(R.id.wifiicon);
			gpsicon = (ImageView) activity.findViewById(R.id.gpsicon);
			simicon = (ImageView) activity.findViewById(R.id.simicon);
			recicon = (ImageView) activity.findViewById(R.id.recicon);
			smsicon = (ImageView) activity.findViewById(R.id.smsicon);
			anchoralarmicon = (ImageView) activity.findViewById(R.id.anchoralarmicon);
			dangerousaisalarmicon = (ImageView) activity.findViewById(R.id.dangerousaisalarmicon);
		}
		int[] screenSize = Settings2.getScreenSize(context);
		int screenWidth = screenSize[0];
		// Example: height 800 gives 784, rowheight round(219.52) = 220 and statisticsheight 784 -
		// 660 = 124. That last value is the height of the separators, icons and text blocks below.
		int screenHeight = screenSize[1] - 16;
		int rowheight = (int) Math.round(screenHeight * 0.28);
		int statisticsheight = screenHeight - rowheight - rowheight - rowheight;
		// Both rules must be present before any separator is sized. The six vertical separators
		// are then used without their own null checks.
		if (statistics_view1 != null && statistics_view2 != null) {
			LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(screenWidth, 2);
			statistics_view1.setLayoutParams(lph);
			statistics_view2.setLayoutParams(lph);
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, statisticsheight);
			statistics_row1_view1.setLayoutParams(lpv);
			statistics_row1_view11.setLayoutParams(lpv);
			statistics_row1_view12.setLayoutParams(lpv);
			statistics_row1_view2.setLayoutParams(lpv);
			statistics_row1_view3.setLayoutParams(lpv);
			statistics_row1_view4.setLayoutParams(lpv);
		}
		// Ten pixels go to separators, and the rest splits 20, 13, 13 and 28 percent, with the
		// errors block taking the remainder. Example: width 1280 gives 1270: status 254, services
		// round(165.1) = 165, alarm 165, sentences round(355.6) = 356 and errors 330.
		screenWidth -= 10;
		double width = screenWidth;
		int statusiconswidth = (int) Math.round(0.2 * width);
		double iconsgroupwidth = 0.13 * width;
		int serviceswidth = (int) Math.round(iconsgroupwidth);
		int alarmstatuswidth = (int) Math.round(iconsgroupwidth);
		int sentenceswidth = (int) Math.round(width * 0.28);
		int errorswidth = screenWidth - statusiconswidth - serviceswidth - alarmstatuswidth - sentenceswidth;
		// statusiconswidth / 3 is integer division, so Math.round receives an already truncated
		// int. sim takes the rest. Example: 254 / 3 = 84 for wifi and gps, and 254 - 168 = 86 for
		// sim.
		int wifiiconwidth = Math.round(statusiconswidth / 3);
		int simiconwidth = statusiconswidth - wifiiconwidth - wifiiconwidth;
		// The two-icon groups halve the same way. Example: 165 / 2 = 82 for recicon and
		// anchoralarmicon, and 83 for smsicon and dangerousaisalarmicon.
		int reciconwidth = Math.round(serviceswidth / 2);
		int smsiconwidth = serviceswidth - reciconwidth;
		int anchoriconwidth = Math.round(alarmstatuswidth / 2);
		int aisiconwidth = alarmstatuswidth - anchoriconwidth;
		// Each group and its icons are 4 px shorter than the strip. gpsicon reuses the wifi params
		// object and width.
		if (statusiconslayout != null) {
			int iconheight = statisticsheight - 4;
			statusiconslayout.setLayoutParams(new LinearLayout.LayoutParams(statusiconswidth, iconheight));
			LinearLayout.LayoutParams lpicon = new LinearLayout.LayoutParams(wifiiconwidth, iconheight);
			wifiicon.setLayoutParams(lpicon);
			gpsicon.setLayoutParams(lpicon);
			// sim takes the leftover width, so the three status icons fill their group exactly.
			simicon.setLayoutParams(new LinearLayout.LayoutParams(simiconwidth, iconheight));
		}
		if (serviceslayout != null) {
			int iconheight = statisticsheight - 4;
			serviceslayout.setLayoutParams(new LinearLayout.LayoutParams(serviceswidth, iconheight));
			recicon.setLayoutParams(new LinearLayout.LayoutParams(reciconwidth, iconheight));
			smsicon.setLayoutParams(new LinearLayout.LayoutParams(smsiconwidth, iconheight));
		}
		if (alarmstatuslayout != null) {
			int iconheight = statisticsheight - 4;
			alarmstatuslayout.setLayoutParams(new LinearLayout.LayoutParams(alarmstatuswidth, iconheight));
			anchoralarmicon.setLayoutParams(new LinearLayout.LayoutParams(anchoriconwidth, iconheight));
			dangerousaisalarmicon.setLayoutParams(new LinearLayout.LayoutParams(aisiconwidth, iconheight));
		}
		// Labels take 45 percent of the sentences block and values the rest. Example: 356 gives
		// 160 and 196.
		int sentenceslabelwidth = (int) Math.round(sentenceswidth * 0.45);
		int sentencesvaluewidth = sentenceswidth - sentenceslabelwidth;
		if (receivedsentenceslabel != null) {
			// The 2 px rule sits between two halves of statisticsheight minus 2. Example: 124
			// gives 122, split into an upper 61 and a lower 61.
			double textheight = statisticsheight - 2;
			double upperheight = textheight * 0.5;
			receivedsentenceslabel.setLayoutParams(new LinearLayout.LayoutParams(sentenceslabelwidth, (int) Math.round(upperheight)));
			totalsentences_view1.setLayoutParams(new LinearLayout.LayoutParams(sentenceslabelwidth, 2));
			double lowerheight = textheight - upperheight;
			decodedsentenceslabel.setLayoutParams(new LinearLayout.LayoutParams(sentenceslabelwidth, (int) Math.round(lowerheight)));
			receivedsentences.setLayoutParams(new LinearLayout.LayoutParams(sentencesvaluewidth, (int) Math.round(upperheight)));
			totalsentences_view2.setLayoutParams(new LinearLayout.LayoutParams(sentencesvaluewidth, 2));
			// The lower value view is 2 px shorter than its label. With lower 61, decodedsentences
			// gets 59 px.
			decodedsentences.setLayoutParams(new LinearLayout.LayoutParams(sentencesvaluewidth, (int) Math.round(lowerheight) - 2));
		}
		// The errors block splits its width in half. Example: 330 gives 165 and 165, with
		// persecond above and CRCerrors below.
		int errorslabelwidth = (int) Math.round(errorswidth * 0.5);
		int errorsvaluewidth = errorswidth - errorslabelwidth;
		if (persecondlabel != null) {
			double textheight = statisticsheight - 2;
			double upperheight = 0.5 * textheight;
			persecondlabel.setLayoutParams(new LinearLayout.LayoutParams(errorslabelwidth, (int) Math.round(upperheight)));
			errorsentences_view1.setLayoutParams(new LinearLayout.LayoutParams(errorslabelwidth, 2));
			double lowerheight = textheight - upperheight;
			CRCerrorslabel.setLayoutParams(new LinearLayout.LayoutParams(errorslabelwidth, (int) Math.round(lowerheight)));
			persecond.setLayoutParams(new LinearLayout.LayoutParams(errorsvaluewidth, (int) Math.round(upperheight)));
			errorsentences_view2.setLayoutParams(new LinearLayout.LayoutParams(errorsvaluewidth, 2));
			CRCerrors.setLayoutParams(new LinearLayout.LayoutParams(errorsvaluewidth, (int) Math.round(lowerheight) - 2));
		}
	}

	/**
	 * Records the view size of every screen in Settings2, then sizes the navigation panel. Each
	 * stored height is the screen height less topBarsHeight, and each width is the screen width
	 * times that screen's ratio. The panel is a rowwidth-wide column of rows separated by 2 px
	 * rules. Top to bottom it holds position, cog/sog with heading/speed, apparent wind with the
	 * wind image, true and ground wind, VMG and Beaufort, depth, and GMT time.
	 */
	public static void setNavigationLayout(Activity activity) {
		Context context = activity.getApplicationContext();
		TextView positionlabel = (TextView) activity.findViewById(R.id.positionlabel);
		TextView lat = (TextView) activity.findViewById(R.id.lat);
		TextView lon = (TextView) activity.findViewById(R.id.lon);
		TextView cogsoglabel = (TextView) activity.findViewById(R.id.cogsoglabel);
		TextView cog = (TextView) activity.findViewById(R.id.cog);
		TextView sog = (TextView) activity.findViewById(R.id.sog);
		TextView sogunits = (TextView) activity.findViewById(R.id.sogunits);
		TextView headingspeedlabel = (TextView) activity.findViewById(R.id.headingspeedlabel);
		TextView speed = (TextView) activity.findViewById(R.id.speed);
		TextView speedunits = (TextView) activity.findViewById(R.id.speedunits);
		TextView heading = (TextView) activity.findViewById(R.id.heading);
		TextView awindlabel = (TextView) activity.findViewById(R.id.awindlabel);
		TextView awspeed = (TextView) activity.findViewById(R.id.awspeed);
		TextView awunits = (TextView) activity.findViewById(R.id.awunits);
		TextView awangle = (TextView) activity.findViewById(R.id.awangle);
		TextView awangleside = (TextView) activity.findViewById(R.id.awangleside);
		TextView twindlabel = (TextView) activity.findViewById(R.id.twindlabel);
		TextView twspeed = (TextView) activity.findViewById(R.id.twspeed);
		TextView twunits = (TextView) activity.findViewById(R.id.twunits);
		TextView twangle = (TextView) activity.findViewById(R.id.twangle);
		TextView twangleside = (TextView) activity.findViewById(R.id.twangleside);
		TextView gwindlabel = (TextView) activity.findViewById(R.id.gwindlabel);
		TextView gwspeed = (TextView) activity.findViewById(R.id.gwspeed);
		TextView gwunits = (TextView) activity.findViewById(R.id.gwunits);
		TextView gwangle = (TextView) activity.findViewById(R.id.gwangle);
		ImageView windimage = (ImageView) activity.findViewById(R.id.windimage);
		TextView VMGLabel = (TextView) activity.findViewById(R.id.VMGLabel);
		TextView VMG = (TextView) activity.findViewById(R.id.VMG);
		TextView VMGunits = (TextView) activity.findViewById(R.id.VMGunits);
		TextView BeaufortLabel = (TextView) activity.findViewById(R.id.BeaufortLabel);
		TextView Beaufort = (TextView) activity.findViewById(R.id.Beaufort);
		TextView depthlabel = (TextView) activity.findViewById(R.id.depthlabel);
		TextView depth = (TextView) activity.findViewById(R.id.depth);
		TextView depthunits = (TextView) activity.findViewById(R.id.depthunits);
		TextView gmtdatetimelabel = (TextView) activity.findViewById(R.id.gmtdatetimelabel);
		TextView gmttime = (TextView) activity.findViewById(R.id.gmttime);
		TextView gmtdate = (TextView) activity.findViewById(R.id.gmtdate);
		View nav_info_view1 = activity.findViewById(R.id.nav_info_view1);
		View nav_info_view2 = activity.findViewById(R.id.nav_info_view2);
		View nav_info_view3 = activity.findViewById(R.id.nav_info_view3);
		View nav_info_view4 = activity.findViewById(R.id.nav_info_view4);
		View nav_info_view5 = activity.findViewById(R.id.nav_info_view5);
		View nav_info_view6 = activity.findViewById(R.id.nav_info_view6);
		View nav_info_view7 = activity.findViewById(R.id.nav_info_view7);
		View nav_info_view8 = activity.findViewById(R.id.nav_info_view8);
		View nav_row1_view1 = activity.findViewById(R.id.nav_row1_view1);
		View nav_row1_view2 = activity.findViewById(R.id.nav_row1_view2);
		View nav_row2_view1 = activity.findViewById(R.id.nav_row2_view1);
		View nav_row2_view2 = activity.findViewById(R.id.nav_row2_view2);
		View nav_row2_view3 = activity.findViewById(R.id.nav_row2_view3);
		View nav_row3_view1 = activity.findViewById(R.id.nav_row3_view1);
		View nav_row3_view2 = activity.findViewById(R.id.nav_row3_view2);
		View nav_row3_view3 = activity.findViewById(R.id.nav_row3_view3);
		LinearLayout nav_windimagelayout = (LinearLayout) activity.findViewById(R.id.nav_windimagelayout);
		View nav_row4_view1 = activity.findViewById(R.id.nav_row4_view1);
		View nav_row4_view2 = activity.findViewById(R.id.nav_row4_view2);
		View nav_row4_view3 = activity.findViewById(R.id.nav_row4_view3);
		View nav_row5_view1 = activity.findViewById(R.id.nav_row5_view1);
		View nav_row5_view2 = activity.findViewById(R.id.nav_row5_view2);
		View nav_row5_viewVMGBeaufort1 = activity.findViewById(R.id.nav_row5_viewVMGBeaufort1);
		View nav_row5_viewVMGBeaufort2 = activity.findViewById(R.id.nav_row5_viewVMGBeaufort2);
		View nav_row5_viewVMGBeaufort3 = activity.findViewById(R.id.nav_row5_viewVMGBeaufort3);
		View nav_row6_view1 = activity.findViewById(R.id.nav_row6_view1);
		View nav_row6_view2 = activity.findViewById(R.id.nav_row6_view2);
		View nav_row7_view1 = activity.findViewById(R.id.nav_row7_view1);
		View nav_row7_view2 = activity.findViewById(R.id.nav_row7_view2);
		int[] screenSize = Settings2.getScreenSize(context);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		// All eight stored heights get the same value; only the widths differ, by their ratios.
		Settings2.chartViewHeight = screenHeight - Settings2.topBarsHeight;
		Settings2.navViewHeight = screenHeight - Settings2.topBarsHeight;
		Settings2.anchorViewHeight = screenHeight - Settings2.topBarsHeight;
		Settings2.engineViewHeight = screenHeight - Settings2.topBarsHeight;
		Settings2.aisViewHeight = screenHeight - Settings2.topBarsHeight;
		Settings2.statisticsViewHeight = screenHeight - Settings2.topBarsHeight;
		Settings2.logViewHeight = screenHeight - Settings2.topBarsHeight;
		Settings2.smsViewHeight = screenHeight - Settings2.topBarsHeight;
		float width = screenWidth;
		// The ratios are read through floatValue, and Math.round of the float product gives an
		// int. Example: a ratio of 0.3 and width 1280 give 384.
		Settings2.chartViewWidth = Math.round(Settings2.chartViewWidthRatio.floatValue() * width);
		Settings2.navViewWidth = Math.round(Settings2.navViewWidthRatio.floatValue() * width);
		Settings2.anchorViewWidth = Math.round(Settings2.anchorViewWidthRatio.floatValue() * width);
		Settings2.engineViewWidth = Math.round(Settings2.engineViewWidthRatio.floatValue() * width);
		Settings2.aisViewWidth = Math.round(Settings2.aisViewWidthRatio.floatValue() * width);
		Settings2.statisticsViewWidth = Math.round(Settings2.statisticsViewWidthRatio.floatValue() * width);
		Settings2.logViewWidth = Math.round(Settings2.logViewWidthRatio.floatValue() * width);
		Settings2.smsViewWidth = Math.round(width * Settings2.smsViewWidthRatio.floatValue());
		// The navigation panel's own width, set by navViewWidthRatio just above. setAnchorLayout
		// and setEngineLayout later read the anchor and engine widths stored here.
		int rowwidth = Settings2.navViewWidth.intValue();
		int rowheight;
		int contentheight;
		int rowsheight;
		int vmgheight;
		// Screens outside the XLARGE size class reserve 14 px and use four 19 percent rows and a
		// 16 percent VMG row. XLARGE screens reserve 16 px and use five 16 percent rows and a 13
		// percent VMG row. The casts truncate. Example: height 800, topBarsHeight 0, not XLARGE:
		// content 786, rowheight 149, vmgheight 125, rowsheight 596.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			rowheight = (int) ((screenHeight - Settings2.topBarsHeight - 14) * 0.19);
			vmgheight = (int) ((screenHeight - Settings2.topBarsHeight - 14) * 0.16);
			contentheight = screenHeight - Settings2.topBarsHeight - 14;
			rowsheight = rowheight * 4;
		} else {
			rowheight = (int) ((screenHeight - Settings2.topBarsHeight - 16) * 0.16);
			vmgheight = (int) ((screenHeight - Settings2.topBarsHeight - 16) * 0.13);
			contentheight = screenHeight - Settings2.topBarsHeight - 16;
			rowsheight = rowheight * 5;
		}
		// Depth takes whatever the rows and the VMG row leave, so the content height is filled
		// exactly. Example above: 786 - 596 - 125 = 65. On XLARGE at 1200: 1184 - 945 - 153 = 86.
		int depthheight = contentheight - rowsheight - vmgheight;
		// These separators span the panel width, not the screen width as on the main dashboard.
		LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(rowwidth, 2);
		if (nav_info_view1 != null) {
			nav_info_view1.setLayoutParams(lph);
		}
		if (nav_info_view2 != null) {
			nav_info_view2.setLayoutParams(lph);
		}
		if (nav_info_view3 != null) {
			nav_info_view3.setLayoutParams(lph);
		}
		if (nav_info_view4 != null) {
			nav_info_view4.setLayoutParams(lph);
		}
		if (nav_info_view5 != null) {
			nav_info_view5.setLayoutParams(lph);
		}
		if (nav_info_view6 != null) {
			nav_info_view6.setLayoutParams(lph);
		}
		if (nav_info_view7 != null) {
			nav_info_view7.setLayoutParams(lph);
		}
		if (nav_info_view8 != null) {
			nav_info_view8.setLayoutParams(lph);
		}
		// A row splits into a 24 percent title, a 37 percent first value line and the rest for the
		// second line. Example: rowheight 149 gives 36, 55 and 58.
		double height = rowheight;
		int titleheight = (int) Math.round(0.24 * height);
		int valueheight = (int) Math.round(height * 0.37);
		int secondvalueheight = rowheight - titleheight - valueheight;
		if (nav_row1_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			nav_row1_view1.setLayoutParams(lpv);
			nav_row1_view2.setLayoutParams(lpv);
		}
		if (positionlabel != null) {
			// The position cell spans the row less 4 px for its two side separators.
			int positionwidth = rowwidth - 4;
			positionlabel.setLayoutParams(new LinearLayout.LayoutParams(positionwidth, titleheight));
			// lat gets valueheight and lon the remainder, so the title and both lines add up to
			// rowheight.
			lat.setLayoutParams(new LinearLayout.LayoutParams(positionwidth, valueheight));
			lon.setLayoutParams(new LinearLayout.LayoutParams(positionwidth, secondvalueheight));
		}
		// Two columns share the row less 6 px for three separators. innerwidth / 2 truncates
		// before Math.round, so the right column gets any odd pixel. Values take 58 percent of a
		// column and units the rest. Example: rowwidth 400 gives 394, split 197 and 197, then 114
		// for values and 83 for units.
		int innerwidth = rowwidth - 6;
		int leftwidth = Math.round(innerwidth / 2);
		int rightwidth = innerwidth - leftwidth;
		int leftvaluewidth = (int) Math.round(leftwidth * 0.58);
		int leftunitswidth = leftwidth - leftvaluewidth;
		int rightvaluewidth = (int) Math.round(rightwidth * 0.58);
		int rightunitswidth = rightwidth - rightvaluewidth;
		if (nav_row2_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			nav_row2_view1.setLayoutParams(lpv);
			nav_row2_view2.setLayoutParams(lpv);
			nav_row2_view3.setLayoutParams(lpv);
		}
		if (cogsoglabel != null) {
			cogsoglabel.setLayoutParams(new LinearLayout.LayoutParams(leftwidth, titleheight));
			// Left column: sog with its units on the first value line, and cog alone on the
			// second.
			sog.setLayoutParams(new LinearLayout.LayoutParams(leftvaluewidth, valueheight));
			sogunits.setLayoutParams(new LinearLayout.LayoutParams(leftunitswidth, valueheight));
			cog.setLayoutParams(new LinearLayout.LayoutParams(leftvaluewidth, secondvalueheight));
		}
		if (headingspeedlabel != null) {
			headingspeedlabel.setLayoutParams(new LinearLayout.LayoutParams(rightwidth, titleheight));
			// The right column repeats the pattern with speed and heading.
			speed.setLayoutParams(new LinearLayout.LayoutParams(rightvaluewidth, valueheight));
			speedunits.setLayoutParams(new LinearLayout.LayoutParams(rightunitswidth, valueheight));
			heading.setLayoutParams(new LinearLayout.LayoutParams(rightvaluewidth, secondvalueheight));
		}
		if (nav_row3_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			nav_row3_view1.setLayoutParams(lpv);
			nav_row3_view2.setLayoutParams(lpv);
			nav_row3_view3.setLayoutParams(lpv);
		}
		// Apparent wind fills the left column, with units beside the speed and the angle side
		// beside the angle.
		if (awindlabel != null) {
			awindlabel.setLayoutParams(new LinearLayout.LayoutParams(leftwidth, titleheight));
			awspeed.setLayoutParams(new LinearLayout.LayoutParams(leftvaluewidth, valueheight));
			awunits.setLayoutParams(new LinearLayout.LayoutParams(leftunitswidth, valueheight));
			awangle.setLayoutParams(new LinearLayout.LayoutParams(leftvaluewidth, secondvalueheight));
			awangleside.setLayoutParams(new LinearLayout.LayoutParams(leftunitswidth, secondvalueheight));
		}
		if (nav_windimagelayout != null) {
			// The image cell fills the right column of the row.
			nav_windimagelayout.setLayoutParams(new LinearLayout.LayoutParams(rightwidth, rowheight));
			// Keep the wind image square
			Integer imageside = Math.min(rightwidth, rowheight);
			// Example: rightwidth 197 and rowheight 149 give a 149 px side, stored separately from
			// the main and engine image sizes.
			Settings2.navWindImageSize = imageside.floatValue();
			windimage.setLayoutParams(new LinearLayout.LayoutParams(imageside.intValue(), imageside.intValue()));
		}
		if (nav_row4_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			nav_row4_view1.setLayoutParams(lpv);
			nav_row4_view2.setLayoutParams(lpv);
			nav_row4_view3.setLayoutParams(lpv);
		}
		if (twindlabel != null) {
			twindlabel.setLayoutParams(new LinearLayout.LayoutParams(leftwidth, titleheight));
			twspeed.setLayoutParams(new LinearLayout.LayoutParams(leftvaluewidth, valueheight));
			twunits.setLayoutParams(new LinearLayout.LayoutParams(leftunitswidth, valueheight));
			twangle.setLayoutParams(new LinearLayout.LayoutParams(leftvaluewidth, secondvalueheight));
			twangleside.setLayoutParams(new LinearLayout.LayoutParams(leftunitswidth, secondvalueheight));
		}
		// gwind has no angle side view, so gwangle sits alone on its line.
		if (gwindlabel != null) {
			gwindlabel.setLayoutParams(new LinearLayout.LayoutParams(rightwidth, titleheight));
			gwspeed.setLayoutParams(new LinearLayout.LayoutParams(rightvaluewidth, valueheight));
			gwunits.setLayoutParams(new LinearLayout.LayoutParams(rightunitswidth, valueheight));
			gwangle.setLayoutParams(new LinearLayout.LayoutParams(rightvaluewidth, secondvalueheight));
		}
		if (nav_row5_view1 != null) {
			// Row five is vmgheight tall, not rowheight.
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, vmgheight);
			nav_row5_view1.setLayoutParams(lpv);
			nav_row5_view2.setLayoutParams(lpv);
		}
		// The VMG, Beaufort and depth rows split the full width into a 43 percent label and a 34
		// percent value, with units taking the rest. Example: rowwidth 400 gives fullwidth 396,
		// label round(170.28) = 170, value round(134.64) = 135 and units 91.
		int fullwidth = rowwidth - 4;
		double fullwidthvalue = fullwidth;
		double labelwidthvalue = 0.43 * fullwidthvalue;
		int labelwidth = (int) Math.round(labelwidthvalue);
		double valuewidthvalue = fullwidthvalue * 0.34;
		int valuewidth = (int) Math.round(valuewidthvalue);
		int unitswidth = fullwidth - labelwidth - valuewidth;
		if (VMGLabel != null) {
			// The VMG line gets half the row less 2 and Beaufort the rest. Example: vmgheight 125
			// gives round(60.5) = 61 and 64.
			int vmglabelheight = (int) Math.round(vmgheight * 0.5 - 2.0);
			int beaufortheight = vmgheight - vmglabelheight;
			VMGLabel.setLayoutParams(new LinearLayout.LayoutParams(labelwidth, vmglabelheight));
			VMG.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, vmglabelheight));
			VMGunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, vmglabelheight));
			BeaufortLabel.setLayoutParams(new LinearLayout.LayoutParams(labelwidth, beaufortheight));
			Beaufort.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, beaufortheight));
		}
		// The rules between the VMG and Beaufort lines match the three column widths above them,
		// and each rule is checked on its own.
		if (nav_row5_viewVMGBeaufort1 != null) {
			nav_row5_viewVMGBeaufort1.setLayoutParams(new LinearLayout.LayoutParams(labelwidth, 2));
		}
		if (nav_row5_viewVMGBeaufort2 != null) {
			nav_row5_viewVMGBeaufort2.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, 2));
		}
		if (nav_row5_viewVMGBeaufort3 != null) {
			nav_row5_viewVMGBeaufort3.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, 2));
		}
		if (nav_row6_view1 != null) {
			// Depth row separators use the remainder height depthheight.
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, depthheight);
			nav_row6_view1.setLayoutParams(lpv);
			nav_row6_view2.setLayoutParams(lpv);
		}
		if (depthlabel != null) {
			depthlabel.setLayoutParams(new LinearLayout.LayoutParams(labelwidth, depthheight));
			depth.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, depthheight));
			depthunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, depthheight));
		}
		if (nav_row7_view1 != null) {
			// The GMT row is an ordinary rowheight row, with the same title and value split as the
			// position row.
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			nav_row7_view1.setLayoutParams(lpv);
			nav_row7_view2.setLayoutParams(lpv);
		}
		if (gmtdatetimelabel != null) {
			gmtdatetimelabel.setLayoutParams(new LinearLayout.LayoutParams(fullwidth, titleheight));
			gmttime.setLayoutParams(new LinearLayout.LayoutParams(fullwidth, valueheight));
			gmtdate.setLayoutParams(new LinearLayout.LayoutParams(fullwidth, secondvalueheight));
		}
	}

	/**
	 * Sizes the anchor panel within the upper half of the usable height. From top to bottom it has
	 * current and initial positions side by side, heading/depth and ground wind for each side, a
	 * time row that collapses on smaller screens, and a distance row. It also stores the size of
	 * the area below, in dp, in Settings2.
	 */
	public static void setAnchorLayout(Activity activity) {
		Context context = activity.getApplicationContext();
		TextView anchorcurrentpositionlabel = (TextView) activity.findViewById(R.id.anchorcurrentpositionlabel);
		TextView anchorcurrentlat = (TextView) activity.findViewById(R.id.anchorcurrentlat);
		TextView anchorcurrentlon = (TextView) activity.findViewById(R.id.anchorcurrentlon);
		TextView anchorinitialpositionlabel = (TextView) activity.findViewById(R.id.anchorinitialpositionlabel);
		TextView anchorinitiallat = (TextView) activity.findViewById(R.id.anchorinitiallat);
		TextView anchorinitiallon = (TextView) activity.findViewById(R.id.anchorinitiallon);
		TextView anchorcurrentheadingdepthlabel = (TextView) activity.findViewById(R.id.anchorcurrentheadingdepthlabel);
		TextView anchorcurrentdepth = (TextView) activity.findViewById(R.id.anchorcurrentdepth);
		TextView anchorcurrentdepthunits = (TextView) activity.findViewById(R.id.anchorcurrentdepthunits);
		TextView anchorcurrentheading = (TextView) activity.findViewById(R.id.anchorcurrentheading);
		TextView anchorinitialheadingdepthlabel = (TextView) activity.findViewById(R.id.anchorinitialheadingdepthlabel);
		TextView anchorinitialheading = (TextView) activity.findViewById(R.id.anchorinitialheading);
		TextView anchorinitialdepth = (TextView) activity.findViewById(R.id.anchorinitialdepth);
		TextView anchorinitialdepthunits = (TextView) activity.findViewById(R.id.anchorinitialdepthunits);
		TextView anchorcurrentgwindlabel = (TextView) activity.findViewById(R.id.anchorcurrentgwindlabel);
		TextView anchorcurrentgwspeed = (TextView) activity.findViewById(R.id.anchorcurrentgwspeed);
		TextView anchorcurrentgwunits = (TextView) activity.findViewById(R.id.anchorcurrentgwunits);
		TextView anchorcurrentgwangle = (TextView) activity.findViewById(R.id.anchorcurrentgwangle);
		TextView anchorinitialgwindlabel = (TextView) activity.findViewById(R.id.anchorinitialgwindlabel);
		TextView anchorinitialgwspeed = (TextView) activity.findViewById(R.id.anchorinitialgwspeed);
		TextView anchorgwunits = (TextView) activity.findViewById(R.id.anchorgwunits);
		TextView anchorinitialgwangle = (TextView) activity.findViewById(R.id.anchorinitialgwangle);
		TextView anchorcurrenttimelabel = (TextView) activity.findViewById(R.id.anchorcurrenttimelabel);
		TextView anchorcurrentgmttime = (TextView) activity.findViewById(R.id.anchorcurrentgmttime);
		TextView anchorcurrentgmtdate = (TextView) activity.findViewById(R.id.anchorcurrentgmtdate);
		TextView anchorinitialtimelabel = (TextView) activity.findViewById(R.id.anchorinitialtimelabel);
		TextView anchorinitiallocaltime = (TextView) activity.findViewById(R.id.anchorinitiallocaltime);
		TextView anchorinitiallocaldate = (TextView) activity.findViewById(R.id.anchorinitiallocaldate);
		TextView anchordistancelabel = (TextView) activity.findViewById(R.id.anchordistancelabel);
		TextView anchorcurrentdistance = (TextView) activity.findViewById(R.id.anchorcurrentdistance);
		TextView anchordistanceunits = (TextView) activity.findViewById(R.id.anchordistanceunits);
		View anchor_info_view1 = activity.findViewById(R.id.anchor_info_view1);
		View anchor_info_view2 = activity.findViewById(R.id.anchor_info_view2);
		View anchor_info_view3 = activity.findViewById(R.id.anchor_info_view3);
		View anchor_info_view4 = activity.findViewById(R.id.anchor_info_view4);
		View anchor_info_view5 = activity.findViewById(R.id.anchor_info_view5);
		View anchor_row1_view1 = activity.findViewById(R.id.anchor_row1_view1);
		View anchor_row1_view2 = activity.findViewById(R.id.anchor_row1_view2);
		View anchor_row1_view3 = activity.findViewById(R.id.anchor_row1_view3);
		View anchor_row2_view1 = activity.findViewById(R.id.anchor_row2_view1);
		View anchor_row2_view2 = activity.findViewById(R.id.anchor_row2_view2);
		View anchor_row2_view3 = activity.findViewById(R.id.anchor_row2_view3);
		View anchor_row2_view4 = activity.findViewById(R.id.anchor_row2_view4);
		View anchor_row2_view5 = activity.findViewById(R.id.anchor_row2_view5);
		View anchor_row3_view1 = activity.findViewById(R.id.anchor_row3_view1);
		View anchor_row3_view2 = activity.findViewById(R.id.anchor_row3_view2);
		View anchor_row3_view3 = activity.findViewById(R.id.anchor_row3_view3);
		View anchor_row4_view1 = activity.findViewById(R.id.anchor_row4_view1);
		View anchor_row4_view2 = activity.findViewById(R.id.anchor_row4_view2);
		// anchorViewWidth is written by setNavigationLayout, so that method must already have run
		// for the current screen size.
		int rowwidth = Settings2.anchorViewWidth.intValue();
		int innerwidth = rowwidth - 6;
		// Example: rowwidth 400 gives innerwidth 394, leftwidth round(197.0) = 197 and rightwidth
		// 197.
		int leftwidth = (int) Math.round(innerwidth * 0.5);
		int screenHeight = Settings2.getScreenSize(context)[1];
		int alternatorheight = Settings2.topBarsHeight;
		int rightwidth = innerwidth - leftwidth;
		// The info panel takes the upper half of the usable height, truncated. The rest is stored
		// in dp as the size of the anchor view's bottom area. Example: 800 px with
		// topBarsHeight 0 gives infoheight 400 and a bottom height of 400 px before
		// conversion.
		int infoheight = Double.valueOf((screenHeight - alternatorheight) * 0.5).intValue();
		Settings2.anchorBottomHeight = Settings2.pxToDp(context, screenHeight - Settings2.topBarsHeight - infoheight);
		// The bottom area is as wide as the anchor view, converted to dp in the same way as its
		// height.
		Settings2.anchorBottomWidth = Settings2.pxToDp(context, rowwidth);
		int rowheight;
		int timeheight;
		int distanceheight;
		// Screens outside XLARGE reserve 8 px, use two 41 percent rows and no time row, and give
		// distance the rest. XLARGE reserves 10 px and uses three 29 percent rows, one of them
		// time, with distance taking the rest. The casts truncate. Example: infoheight 400 gives
		// 392, rowheight 160 and distance 72. At 1200 px, 600 gives 590, rowheight 171, time 171
		// and distance 77.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			infoheight -= 8;
			rowheight = (int) (infoheight * 0.41);
			distanceheight = infoheight - rowheight - rowheight;
			// A zero time height sizes the time row and its separators to 0 px on screens that are
			// not XLARGE.
			timeheight = 0;
		} else {
			infoheight -= 10;
			rowheight = (int) (infoheight * 0.29);
			distanceheight = infoheight - rowheight - rowheight - rowheight;
			timeheight = rowheight;
		}
		// These rules span the anchor view width.
		LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(rowwidth, 2);
		if (anchor_info_view1 != null) {
			anchor_info_view1.setLayoutParams(lph);
		}
		if (anchor_info_view2 != null) {
			anchor_info_view2.setLayoutParams(lph);
		}
		if (anchor_info_view3 != null) {
			anchor_info_view3.setLayoutParams(lph);
		}
		if (anchor_info_view4 != null) {
			anchor_info_view4.setLayoutParams(lph);
		}
		if (anchor_info_view5 != null) {
			anchor_info_view5.setLayoutParams(lph);
		}
		if (anchor_row1_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			anchor_row1_view1.setLayoutParams(lpv);
			anchor_row1_view2.setLayoutParams(lpv);
			anchor_row1_view3.setLayoutParams(lpv);
		}
		// Two 37 percent value lines under a title that takes the rest. Example: rowheight 160
		// gives 59, 59 and 42.
		int valueheight = (int) Math.round(rowheight * 0.37);
		int titleheight = rowheight - valueheight - valueheight;
		if (anchorcurrentpositionlabel != null) {
			anchorcurrentpositionlabel.setLayoutParams(new LinearLayout.LayoutParams(leftwidth, titleheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(leftwidth, valueheight);
			anchorcurrentlat.setLayoutParams(lptext);
			anchorcurrentlon.setLayoutParams(lptext);
		}
		if (anchorinitialpositionlabel != null) {
			anchorinitialpositionlabel.setLayoutParams(new LinearLayout.LayoutParams(leftwidth, titleheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(leftwidth, valueheight);
			anchorinitiallat.setLayoutParams(lptext);
			anchorinitiallon.setLayoutParams(lptext);
		}
		if (anchor_row2_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			anchor_row2_view1.setLayoutParams(lpv);
			anchor_row2_view2.setLayoutParams(lpv);
			anchor_row2_view3.setLayoutParams(lpv);
			anchor_row2_view4.setLayoutParams(lpv);
			anchor_row2_view5.setLayoutParams(lpv);
		}
		// The current half loses 2 px to its separator and is then halved with Math.round on a
		// double, so an odd width rounds the heading/depth part up. Depth values take 75 percent
		// and wind values 55 percent. Example: leftwidth 197 gives 195, split 98 and 97; depth 74
		// + 24; wind 53 + 44.
		int currentwidth = leftwidth - 2;
		int currentheadingdepthwidth = (int) Math.round(currentwidth * 0.5);
		int currentgwindwidth = currentwidth - currentheadingdepthwidth;
		int currentdepthvaluewidth = (int) Math.round(currentheadingdepthwidth * 0.75);
		int currentdepthunitswidth = currentheadingdepthwidth - currentdepthvaluewidth;
		int currentgwindvaluewidth = (int) Math.round(currentgwindwidth * 0.55);
		int currentgwindunitswidth = currentgwindwidth - currentgwindvaluewidth;
		if (anchorcurrentheadingdepthlabel != null) {
			anchorcurrentheadingdepthlabel.setLayoutParams(new LinearLayout.LayoutParams(currentheadingdepthwidth, titleheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(currentdepthvaluewidth, valueheight);
			anchorcurrentdepth.setLayoutParams(lptext);
			anchorcurrentheading.setLayoutParams(lptext);
			anchorcurrentdepthunits.setLayoutParams(new LinearLayout.LayoutParams(currentdepthunitswidth, valueheight));
		}
		if (anchorcurrentgwindlabel != null) {
			anchorcurrentgwindlabel.setLayoutParams(new LinearLayout.LayoutParams(currentgwindwidth, titleheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(currentgwindvaluewidth, valueheight);
			anchorcurrentgwspeed.setLayoutParams(lptext);
			anchorcurrentgwangle.setLayoutParams(lptext);
			anchorcurrentgwunits.setLayoutParams(new LinearLayout.LayoutParams(currentgwindunitswidth, valueheight));
		}
		// The initial half is halved with integer division instead, so an odd width goes to the
		// wind part. Example: rightwidth 197 gives 195, split 97 and 98.
		int initialwidth = rightwidth - 2;
		int initialheadingdepthwidth = Math.round(initialwidth / 2);
		int initialgwindwidth = initialwidth - initialheadingdepthwidth;
		int initialdepthvaluewidth = (int) Math.round(initialheadingdepthwidth * 0.75);
		int initialdepthunitswidth = initialheadingdepthwidth - initialdepthvaluewidth;
		int initialgwindvaluewidth = (int) Math.round(initialgwindwidth * 0.55);
		int initialgwindunitswidth = initialgwindwidth - initialgwindvaluewidth;
		if (anchorinitialheadingdepthlabel != null) {
			anchorinitialheadingdepthlabel.setLayoutParams(new LinearLayout.LayoutParams(initialheadingdepthwidth, titleheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(initialdepthvaluewidth, valueheight);
			anchorinitialdepth.setLayoutParams(lptext);
			anchorinitialheading.setLayoutParams(lptext);
			anchorinitialdepthunits.setLayoutParams(new LinearLayout.LayoutParams(initialdepthunitswidth, valueheight));
		}
		if (anchorinitialgwindlabel != null) {
			anchorinitialgwindlabel.setLayoutParams(new LinearLayout.LayoutParams(initialgwindwidth, titleheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(initialgwindvaluewidth, valueheight);
			anchorinitialgwspeed.setLayoutParams(lptext);
			anchorinitialgwangle.setLayoutParams(lptext);
			anchorgwunits.setLayoutParams(new LinearLayout.LayoutParams(initialgwindunitswidth, valueheight));
		}
		// Time row separators are timeheight tall, which is 0 on screens that are not XLARGE.
		if (anchor_row3_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, timeheight);
			anchor_row3_view1.setLayoutParams(lpv);
			anchor_row3_view2.setLayoutParams(lpv);
			anchor_row3_view3.setLayoutParams(lpv);
		}
		// Two 38 percent value lines and a label for the rest. Example: timeheight 171 gives 65,
		// 65 and 41; with timeheight 0, all three are 0.
		int timevalueheight = (int) Math.round(timeheight * 0.38);
		int timelabelheight = timeheight - timevalueheight - timevalueheight;
		if (anchorcurrenttimelabel != null) {
			anchorcurrenttimelabel.setLayoutParams(new LinearLayout.LayoutParams(leftwidth, timelabelheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(leftwidth, timevalueheight);
			anchorcurrentgmttime.setLayoutParams(lptext);
			anchorcurrentgmtdate.setLayoutParams(lptext);
		}
		if (anchorinitialtimelabel != null) {
			anchorinitialtimelabel.setLayoutParams(new LinearLayout.LayoutParams(rightwidth, timelabelheight));
			LinearLayout.LayoutParams lptext = new LinearLayout.LayoutParams(rightwidth, timevalueheight);
			anchorinitiallocaltime.setLayoutParams(lptext);
			anchorinitiallocaldate.setLayoutParams(lptext);
		}
		if (anchor_row4_view1 != null) {
			// The distance row takes the remainder height distanceheight computed above.
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, distanceheight);
			anchor_row4_view1.setLayoutParams(lpv);
			anchor_row4_view2.setLayoutParams(lpv);
		}
		// The distance row splits the width less 4 px into a 40 percent label, a 50 percent value
		// and the rest for units. Example: rowwidth 400 gives 396, split 158, 198 and 40.
		int fullwidth = rowwidth - 4;
		double fullwidthvalue = fullwidth;
		int distancelabelwidth = (int) Math.round(0.4 * fullwidthvalue);
		int distancevaluewidth = (int) Math.round(fullwidthvalue * 0.5);
		int distanceunitswidth = fullwidth - distancelabelwidth - distancevaluewidth;
		if (anchordistancelabel != null) {
			anchordistancelabel.setLayoutParams(new LinearLayout.LayoutParams(distancelabelwidth, distanceheight));
			anchorcurrentdistance.setLayoutParams(new LinearLayout.LayoutParams(distancevaluewidth, distanceheight));
			anchordistanceunits.setLayoutParams(new LinearLayout.LayoutParams(distanceunitswidth, distanceheight));
		}
	}

	/**
	 * Sizes the engine panel. A name row sits on top, then rows of three columns holding gauges,
	 * fuel figures, position, wind, heading/speed and force/depth. The last row is split between
	 * wind type and GMT time. Column widths come from Settings2.engineViewWidth and row heights
	 * from the screen height.
	 */
	public static void setEngineLayout(Activity activity) {
		Context context = activity.getApplicationContext();
		TextView enginename = (TextView) activity.findViewById(R.id.enginename);
		TextView rpmlabel = (TextView) activity.findViewById(R.id.rpmlabel);
		TextView rpmvalue = (TextView) activity.findViewById(R.id.rpmvalue);
		SeaWiGauge rpm = (SeaWiGauge) activity.findViewById(R.id.rpm);
		TextView watertemplabel = (TextView) activity.findViewById(R.id.watertemplabel);
		TextView watertempvalue = (TextView) activity.findViewById(R.id.watertempvalue);
		SeaWiGauge watertemp = (SeaWiGauge) activity.findViewById(R.id.watertemp);
		TextView oilpressurelabel = (TextView) activity.findViewById(R.id.oilpressurelabel);
		TextView oilpressurevalue = (TextView) activity.findViewById(R.id.oilpressurevalue);
		SeaWiGauge oilpressure = (SeaWiGauge) activity.findViewById(R.id.oilpressure);
		TextView totalfuellabel = (TextView) activity.findViewById(R.id.totalfuellabel);
		TextView totalfuelvalue = (TextView) activity.findViewById(R.id.totalfuelvalue);
		SeaWiGauge totalfuel = (SeaWiGauge) activity.findViewById(R.id.totalfuel);
		TextView alternatorlabel = (TextView) activity.findViewById(R.id.alternatorlabel);
		TextView alternatorvalue = (TextView) activity.findViewById(R.id.alternatorvalue);
		SeaWiGauge alternator = (SeaWiGauge) activity.findViewById(R.id.alternator);
		TextView fuelratelabel = (TextView) activity.findViewById(R.id.fuelratelabel);
		TextView fuelrate = (TextView) activity.findViewById(R.id.fuelrate);
		TextView fuelrateunits = (TextView) activity.findViewById(R.id.fuelrateunits);
		TextView nmperliter = (TextView) activity.findViewById(R.id.nmperliter);
		TextView nmperliterunits = (TextView) activity.findViewById(R.id.nmperliterunits);
		TextView engineheadingspeedlabel = (TextView) activity.findViewById(R.id.engineheadingspeedlabel);
		TextView enginespeed = (TextView) activity.findViewById(R.id.enginespeed);
		TextView enginespeedunits = (TextView) activity.findViewById(R.id.enginespeedunits);
		TextView engineheading = (TextView) activity.findViewById(R.id.engineheading);
		TextView enginepositionlabel = (TextView) activity.findViewById(R.id.enginepositionlabel);
		TextView enginelat = (TextView) activity.findViewById(R.id.enginelat);
		TextView enginelon = (TextView) activity.findViewById(R.id.enginelon);
		TextView enginecogsoglabel = (TextView) activity.findViewById(R.id.enginecogsoglabel);
		TextView enginecog = (TextView) activity.findViewById(R.id.enginecog);
		TextView enginesog = (TextView) activity.findViewById(R.id.enginesog);
		TextView enginesogunits = (TextView) activity.findViewById(R.id.enginesogunits);
		TextView enginetwindlabel = (TextView) activity.findViewById(R.id.enginetwindlabel);
		TextView enginetwspeed = (TextView) activity.findViewById(R.id.enginetwspeed);
		TextView enginetwunits = (TextView) activity.findViewById(R.id.enginetwunits);
		TextView enginetwangle = (TextView) activity.findViewById(R.id.enginetwangle);
		TextView enginetwangleside = (TextView) activity.findViewById(R.id.enginetwangleside);
		TextView engineawindlabel = (TextView) activity.findViewById(R.id.engineawindlabel);
		TextView engineawspeed = (TextView) activity.findViewById(R.id.engineawspeed);
		TextView engineawunits = (TextView) activity.findViewById(R.id.engineawunits);
		TextView engineawangle = (TextView) activity.findViewById(R.id.engineawangle);
		TextView engineawangleside = (TextView) activity.findViewById(R.id.engineawangleside);
		ImageView enginewindimage = (ImageView) activity.findViewById(R.id.enginewindimage);
		LinearLayout engine_windimagelayout = (LinearLayout) activity.findViewById(R.id.engine_windimagelayout);
		TextView enginegwindlabel = (TextView) activity.findViewById(R.id.enginegwindlabel);
		TextView enginegwspeed = (TextView) activity.findViewById(R.id.enginegwspeed);
		TextView enginegwunits = (TextView) activity.findViewById(R.id.enginegwunits);
		TextView enginegwangle = (TextView) activity.findViewById(R.id.enginegwangle);
		TextView engineforcedepthlabel = (TextView) activity.findViewById(R.id.engineforcedepthlabel);
		TextView enginedepth = (TextView) activity.findViewById(R.id.enginedepth);
		TextView enginedepthunits = (TextView) activity.findViewById(R.id.enginedepthunits);
		TextView engineforce = (TextView) activity.findViewById(R.id.engineforce);
		TextView enginegmtdatetimelabel = (TextView) activity.findViewById(R.id.enginegmtdatetimelabel);
		TextView enginegmttime = (TextView) activity.findViewById(R.id.enginegmttime);
		TextView enginegmtdate = (TextView) activity.findViewById(R.id.enginegmtdate);
		TextView windtypelabel = (TextView) activity.findViewById(R.id.windtypelabel);
		TextView winddirection = (TextView) activity.findViewById(R.id.winddirection);
		TextView windname = (TextView) activity.findViewById(R.id.windname);
		LinearLayout rpmlayout = (LinearLayout) activity.findViewById(R.id.rpmlayout);
		LinearLayout watertemplayout = (LinearLayout) activity.findViewById(R.id.watertemplayout);
		LinearLayout oilpressurelayout = (LinearLayout) activity.findViewById(R.id.oilpressurelayout);
		LinearLayout totalfuellayout = (LinearLayout) activity.findViewById(R.id.totalfuellayout);
		LinearLayout alternatorlayout = (LinearLayout) activity.findViewById(R.id.alternatorlayout);
		View engine_info_viewE0 = activity.findViewById(R.id.engine_info_viewE0);
		View engine_info_viewE1 = activity.findViewById(R.id.engine_info_viewE1);
		View engine_info_viewE2 = activity.findViewById(R.id.engine_info_viewE2);
		View engine_info_viewE3 = activity.findViewById(R.id.engine_info_viewE3);
		View engine_info_viewE4 = activity.findViewById(R.id.engine_info_viewE4);
		View engine_info_viewE5 = activity.findViewById(R.id.engine_info_viewE5);
		View engine_info_viewE6 = activity.findViewById(R.id.engine_info_viewE6);
		View engine_info_viewE7 = activity.findViewById(R.id.engine_info_viewE7);
		View engine_rowE0_view1 = activity.findViewById(R.id.engine_rowE0_view1);
		View engine_rowE0_view2 = activity.findViewById(R.id.engine_rowE0_view2);
		View engine_rowE1_view1 = activity.findViewById(R.id.engine_rowE1_view1);
		View engine_rowE1_view2 = activity.findViewById(R.id.engine_rowE1_view2);
		View engine_rowE1_view3 = activity.findViewById(R.id.engine_rowE1_view3);
		View engine_rowE1_view4 = activity.findViewById(R.id.engine_rowE1_view4);
		View engine_rowE2_view1 = activity.findViewById(R.id.engine_rowE2_view1);
		View engine_rowE2_view2 = activity.findViewById(R.id.engine_rowE2_view2);
		View engine_rowE2_view3 = activity.findViewById(R.id.engine_rowE2_view3);
		View engine_rowE2_view4 = activity.findViewById(R.id.engine_rowE2_view4);
		View engine_rowE3_view1 = activity.findViewById(R.id.engine_rowE3_view1);
		View engine_rowE3_view2 = activity.findViewById(R.id.engine_rowE3_view2);
		View engine_rowE3_view3 = activity.findViewById(R.id.engine_rowE3_view3);
		View engine_rowE4_view1 = activity.findViewById(R.id.engine_rowE4_view1);
		View engine_rowE4_view2 = activity.findViewById(R.id.engine_rowE4_view2);
		View engine_rowE4_view3 = activity.findViewById(R.id.engine_rowE4_view3);
		View engine_rowE4_view4 = activity.findViewById(R.id.engine_rowE4_view4);
		View engine_rowE5_view1 = activity.findViewById(R.id.engine_rowE5_view1);
		View engine_rowE5_view2 = activity.findViewById(R.id.engine_rowE5_view2);
		View engine_rowE5_view3 = activity.findViewById(R.id.engine_rowE5_view3);
		View engine_rowE5_view4 = activity.findViewById(R.id.engine_rowE5_view4);
		View engine_rowE6_view1 = activity.findViewById(R.id.engine_rowE6_view1);
		View engine_rowE6_view2 = activity.findViewById(R.id.engine_rowE6_view2);
		View engine_rowE6_view3 = activity.findViewById(R.id.engine_rowE6_view3);
		int[] screenSize = Settings2.getScreenSize(context);
		int screenHeight = screenSize[1];
		// engineViewWidth is set by setNavigationLayout, which therefore has to run first.
		int rowwidth = Settings2.engineViewWidth;
		Log.d("net.syredor.auxdata.ScreenConfiguration.setLayoutParametersEngineview", "rowWidth: " + rowwidth);
		int rowheight;
		int contentheight;
		// Same row formula as the navigation panel. Example, not XLARGE: height 800 and
		// topBarsHeight 0 give rowheight 149 and contentheight 786.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			rowheight = (int) ((screenHeight - Settings2.topBarsHeight - 14) * 0.19);
			contentheight = screenHeight - Settings2.topBarsHeight - 14;
		} else {
			rowheight = (int) ((screenHeight - Settings2.topBarsHeight - 16) * 0.16);
			// On XLARGE screens the row height comes from the height minus 16, but the content
			// height comes from the height minus 14 and one row height. Example: 1200 px with
			// topBarsHeight 0 gives rowheight (int)(1184 * 0.16) = 189, contentheight 1200 -
			// 14 - 189 = 997, and nameheight 997 - 5 * 189 = 52.
			contentheight = screenHeight - Settings2.topBarsHeight - 14 - rowheight;
		}
		// The name row gets what is left after five full rows. Example above: 786 - 745 = 41.
		int nameheight = contentheight - rowheight - rowheight - rowheight - rowheight - rowheight;
		LinearLayout.LayoutParams lph = new LinearLayout.LayoutParams(rowwidth, 2);
		if (engine_info_viewE0 != null) {
			engine_info_viewE0.setLayoutParams(lph);
		}
		if (engine_info_viewE1 != null) {
			engine_info_viewE1.setLayoutParams(lph);
		}
		if (engine_info_viewE2 != null) {
			engine_info_viewE2.setLayoutParams(lph);
		}
		if (engine_info_viewE3 != null) {
			engine_info_viewE3.setLayoutParams(lph);
		}
		if (engine_info_viewE4 != null) {
			engine_info_viewE4.setLayoutParams(lph);
		}
		if (engine_info_viewE5 != null) {
			engine_info_viewE5.setLayoutParams(lph);
		}
		if (engine_info_viewE6 != null) {
			engine_info_viewE6.setLayoutParams(lph);
		}
		if (engine_info_viewE7 != null) {
			engine_info_viewE7.setLayoutParams(lph);
		}
		// Same 24/37 percent split as the navigation rows. Example: rowheight 149 gives 36, 55 and
		// 58.
		double height = rowheight;
		int titleheight = (int) Math.round(0.24 * height);
		int valueheight = (int) Math.round(height * 0.37);
		int secondvalueheight = rowheight - titleheight - valueheight;
		// Eight pixels go to four separators. innerwidth / 3 truncates and the last column takes
		// the rest. Example: rowwidth 400 gives 392, columns of 130 and a last column of 132, with
		// values 75 and units 55.
		int innerwidth = rowwidth - 8;
		int columnwidth = Math.round(innerwidth / 3);
		int lastcolumnwidth = innerwidth - columnwidth - columnwidth;
		int valuewidth = (int) Math.round(columnwidth * 0.58);
		int unitswidth = columnwidth - valuewidth;
		if (engine_rowE0_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, nameheight);
			engine_rowE0_view1.setLayoutParams(lpv);
			engine_rowE0_view2.setLayoutParams(lpv);
		}
		if (enginename != null) {
			enginename.setLayoutParams(new LinearLayout.LayoutParams(rowwidth - 4, nameheight));
		}
		if (engine_rowE1_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			engine_rowE1_view1.setLayoutParams(lpv);
			engine_rowE1_view2.setLayoutParams(lpv);
			engine_rowE1_view3.setLayoutParams(lpv);
			engine_rowE1_view4.setLayoutParams(lpv);
		}
		float columnwidthvalue = columnwidth;
		// Left padding for each gauge container, 7.5 percent of a column. Example: a column of 130
		// gives round(9.75) = 10.
		int gaugepadding = Math.round(0.075F * columnwidthvalue);
		if (rpmlabel != null) {
			rpmlabel.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
			// Each gauge is 85 percent of its column wide and a full row tall. The label and value
			// views take the full column and row.
			rpm.setLayoutParams(new LinearLayout.LayoutParams(Math.round(columnwidthvalue * 0.85F), rowheight));
			// Every gauge container copies rpm's top, right and bottom padding, so rpm must be
			// found whenever any gauge block is sized.
			rpmlayout.setPadding(gaugepadding, rpm.getPaddingTop(), rpm.getPaddingRight(), rpm.getPaddingBottom());
			rpmvalue.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
		}
		if (watertemplabel != null) {
			watertemplabel.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
			watertemp.setLayoutParams(new LinearLayout.LayoutParams(Math.round(columnwidthvalue * 0.85F), rowheight));
			watertemplayout.setPadding(gaugepadding, rpm.getPaddingTop(), rpm.getPaddingRight(), rpm.getPaddingBottom());
			watertempvalue.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
		}
		if (oilpressurelabel != null) {
			// Oil pressure sits in the last column, so its label and gauge use lastcolumnwidth
			// while its value view uses columnwidth.
			oilpressurelabel.setLayoutParams(new LinearLayout.LayoutParams(lastcolumnwidth, rowheight));
			oilpressure.setLayoutParams(new LinearLayout.LayoutParams(Math.round(lastcolumnwidth * 0.85F), rowheight));
			oilpressurelayout.setPadding(gaugepadding, rpm.getPaddingTop(), rpm.getPaddingRight(), rpm.getPaddingBottom());
			oilpressurevalue.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
		}
		if (engine_rowE2_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			engine_rowE2_view1.setLayoutParams(lpv);
			engine_rowE2_view2.setLayoutParams(lpv);
			engine_rowE2_view3.setLayoutParams(lpv);
			engine_rowE2_view4.setLayoutParams(lpv);
		}
		if (totalfuellabel != null) {
			totalfuellabel.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
			totalfuel.setLayoutParams(new LinearLayout.LayoutParams(Math.round(columnwidthvalue * 0.85F), rowheight));
			totalfuellayout.setPadding(gaugepadding, rpm.getPaddingTop(), rpm.getPaddingRight(), rpm.getPaddingBottom());
			totalfuelvalue.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
		}
		if (fuelratelabel != null) {
			// Fuel rate fills its column with a title, a value/units line and the nmperliter line
			// below it.
			fuelratelabel.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, titleheight));
			fuelrate.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, valueheight));
			fuelrateunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, valueheight));
			nmperliter.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, secondvalueheight));
			nmperliterunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, secondvalueheight));
		}
		if (alternatorlabel != null) {
			alternatorlabel.setLayoutParams(new LinearLayout.LayoutParams(lastcolumnwidth, rowheight));
			alternator.setLayoutParams(new LinearLayout.LayoutParams(Math.round(lastcolumnwidth * 0.85F), rowheight));
			alternatorlayout.setPadding(gaugepadding, rpm.getPaddingTop(), rpm.getPaddingRight(), rpm.getPaddingBottom());
			alternatorvalue.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
		}
		if (engine_rowE3_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			engine_rowE3_view1.setLayoutParams(lpv);
			engine_rowE3_view2.setLayoutParams(lpv);
			engine_rowE3_view3.setLayoutParams(lpv);
		}
		if (enginepositionlabel != null) {
			// Position spans two columns and the separator between them: the row width less 6 px
			// and less the last column. Example: 400 - 6 - 132 = 262.
			int positionwidth = rowwidth - 6 - lastcolumnwidth;
			enginepositionlabel.setLayoutParams(new LinearLayout.LayoutParams(positionwidth, titleheight));
			enginelat.setLayoutParams(new LinearLayout.LayoutParams(positionwidth, valueheight));
			enginelon.setLayoutParams(new LinearLayout.LayoutParams(positionwidth, secondvalueheight));
		}
		if (enginecogsoglabel != null) {
			// The title uses the last column's width, but its values and units use the ordinary
			// valuewidth and unitswidth.
			enginecogsoglabel.setLayoutParams(new LinearLayout.LayoutParams(lastcolumnwidth, titleheight));
			enginesog.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, valueheight));
			enginesogunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, valueheight));
			enginecog.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, secondvalueheight));
		}
		if (engine_rowE4_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			engine_rowE4_view1.setLayoutParams(lpv);
			engine_rowE4_view2.setLayoutParams(lpv);
			engine_rowE4_view3.setLayoutParams(lpv);
			engine_rowE4_view4.setLayoutParams(lpv);
		}
		if (engineawindlabel != null) {
			engineawindlabel.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, titleheight));
			engineawspeed.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, valueheight));
			engineawunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, valueheight));
			engineawangle.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, secondvalueheight));
			engineawangleside.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, secondvalueheight));
		}
		if (engine_windimagelayout != null) {
			engine_windimagelayout.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, rowheight));
			// Keep the wind image square
			Integer imageside = Math.min(columnwidth, rowheight);
			// Example: a column of 130 and rowheight 149 give a 130 px square, stored as the
			// engine wind image size.
			Settings2.engineWindImageSize = imageside.floatValue();
			enginewindimage.setLayoutParams(new LinearLayout.LayoutParams(imageside.intValue(), imageside.intValue()));
		}
		if (engineheadingspeedlabel != null) {
			engineheadingspeedlabel.setLayoutParams(new LinearLayout.LayoutParams(lastcolumnwidth, titleheight));
			enginespeed.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, valueheight));
			enginespeedunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, valueheight));
			engineheading.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, secondvalueheight));
		}
		if (engine_rowE5_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			engine_rowE5_view1.setLayoutParams(lpv);
			engine_rowE5_view2.setLayoutParams(lpv);
			engine_rowE5_view3.setLayoutParams(lpv);
			engine_rowE5_view4.setLayoutParams(lpv);
		}
		if (enginetwindlabel != null) {
			enginetwindlabel.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, titleheight));
			enginetwspeed.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, valueheight));
			enginetwunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, valueheight));
			enginetwangle.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, secondvalueheight));
			enginetwangleside.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, secondvalueheight));
		}
		if (enginegwindlabel != null) {
			enginegwindlabel.setLayoutParams(new LinearLayout.LayoutParams(columnwidth, titleheight));
			enginegwspeed.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, valueheight));
			enginegwunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, valueheight));
			enginegwangle.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, secondvalueheight));
		}
		if (engineforcedepthlabel != null) {
			// Force/depth sits in the last column, with depth and its units on the first line and
			// force alone on the second.
			engineforcedepthlabel.setLayoutParams(new LinearLayout.LayoutParams(lastcolumnwidth, titleheight));
			enginedepth.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, valueheight));
			enginedepthunits.setLayoutParams(new LinearLayout.LayoutParams(unitswidth, valueheight));
			engineforce.setLayoutParams(new LinearLayout.LayoutParams(valuewidth, secondvalueheight));
		}
		if (engine_rowE6_view1 != null) {
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(2, rowheight);
			engine_rowE6_view1.setLayoutParams(lpv);
			engine_rowE6_view2.setLayoutParams(lpv);
			engine_rowE6_view3.setLayoutParams(lpv);
		}
		// rowwidth is reduced only after all its other uses, so the sizes above still see the full
		// width. The last row then splits in half by integer division. Example: 400 - 6 = 394
		// gives 197 and 197.
		rowwidth -= 6;
		int windtypewidth = Math.round(rowwidth / 2);
		int gmtwidth = rowwidth - windtypewidth;
		if (windtypelabel != null) {
			windtypelabel.setLayoutParams(new LinearLayout.LayoutParams(windtypewidth, titleheight));
			winddirection.setLayoutParams(new LinearLayout.LayoutParams(windtypewidth, valueheight));
			windname.setLayoutParams(new LinearLayout.LayoutParams(windtypewidth, secondvalueheight));
		}
		if (enginegmtdatetimelabel != null) {
			enginegmtdatetimelabel.setLayoutParams(new LinearLayout.LayoutParams(gmtwidth, titleheight));
			enginegmttime.setLayoutParams(new LinearLayout.LayoutParams(gmtwidth, valueheight));
			enginegmtdate.setLayoutParams(new LinearLayout.LayoutParams(gmtwidth, secondvalueheight));
		}
	}

	/**
	 * Applies the text sizes stored in Settings2 to the anchor panel: the regular three sizes for
	 * the info block and the big three for the distance row. As elsewhere, each group is guarded
	 * by its title view.
	 */
	public static void setAnchorTextSizes(Activity activity) {
		float bigLabelTextSize = Settings2.bigLabelTextSize;
		float bigValueTextSize = Settings2.bigValueTextSize;
		float bigUnitsTextSize = Settings2.bigUnitsTextSize;
		float labelTextSize = Settings2.labelTextSize;
		float valueTextSize = Settings2.valueTextSize;
		float unitsTextSize = Settings2.unitsTextSize;
		TextView anchorcurrentpositionlabel = (TextView) activity.findViewById(R.id.anchorcurrentpositionlabel);
		TextView anchorcurrentlat = (TextView) activity.findViewById(R.id.anchorcurrentlat);
		TextView anchorcurrentlon = (TextView) activity.findViewById(R.id.anchorcurrentlon);
		TextView anchorcurrentheadingdepthlabel = (TextView) activity.findViewById(R.id.anchorcurrentheadingdepthlabel);
		TextView anchorcurrentdepth = (TextView) activity.findViewById(R.id.anchorcurrentdepth);
		TextView anchorcurrentdepthunits = (TextView) activity.findViewById(R.id.anchorcurrentdepthunits);
		TextView anchorcurrentheading = (TextView) activity.findViewById(R.id.anchorcurrentheading);
		TextView anchorcurrentgwindlabel = (TextView) activity.findViewById(R.id.anchorcurrentgwindlabel);
		TextView anchorcurrentgwspeed = (TextView) activity.findViewById(R.id.anchorcurrentgwspeed);
		TextView anchorcurrentgwunits = (TextView) activity.findViewById(R.id.anchorcurrentgwunits);
		TextView anchorcurrentgwangle = (TextView) activity.findViewById(R.id.anchorcurrentgwangle);
		TextView anchorcurrenttimelabel = (TextView) activity.findViewById(R.id.anchorcurrenttimelabel);
		TextView anchorcurrentgmttime = (TextView) activity.findViewById(R.id.anchorcurrentgmttime);
		TextView anchorcurrentgmtdate = (TextView) activity.findViewById(R.id.anchorcurrentgmtdate);
		TextView anchorinitialpositionlabel = (TextView) activity.findViewById(R.id.anchorinitialpositionlabel);
		TextView anchorinitiallat = (TextView) activity.findViewById(R.id.anchorinitiallat);
		TextView anchorinitiallon = (TextView) activity.findViewById(R.id.anchorinitiallon);
		TextView anchorinitialheadingdepthlabel = (TextView) activity.findViewById(R.id.anchorinitialheadingdepthlabel);
		TextView anchorinitialdepth = (TextView) activity.findViewById(R.id.anchorinitialdepth);
		TextView anchorinitialdepthunits = (TextView) activity.findViewById(R.id.anchorinitialdepthunits);
		TextView anchorinitialheading = (TextView) activity.findViewById(R.id.anchorinitialheading);
		TextView anchorinitialgwindlabel = (TextView) activity.findViewById(R.id.anchorinitialgwindlabel);
		TextView anchorinitialgwspeed = (TextView) activity.findViewById(R.id.anchorinitialgwspeed);
		TextView anchorgwunits = (TextView) activity.findViewById(R.id.anchorgwunits);
		TextView anchorinitialgwangle = (TextView) activity.findViewById(R.id.anchorinitialgwangle);
		TextView anchorinitialtimelabel = (TextView) activity.findViewById(R.id.anchorinitialtimelabel);
		TextView anchorinitiallocaltime = (TextView) activity.findViewById(R.id.anchorinitiallocaltime);
		TextView anchorinitiallocaldate = (TextView) activity.findViewById(R.id.anchorinitiallocaldate);
		TextView anchordistancelabel = (TextView) activity.findViewById(R.id.anchordistancelabel);
		TextView anchorcurrentdistance = (TextView) activity.findViewById(R.id.anchorcurrentdistance);
		TextView anchordistanceunits = (TextView) activity.findViewById(R.id.anchordistanceunits);
		if (anchorcurrentpositionlabel != null) {
			anchorcurrentpositionlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorcurrentlat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorcurrentlon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchorcurrentheadingdepthlabel != null) {
			anchorcurrentheadingdepthlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorcurrentdepth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorcurrentdepthunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitsTextSize);
			anchorcurrentheading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchorcurrentgwindlabel != null) {
			anchorcurrentgwindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorcurrentgwspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorcurrentgwunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitsTextSize);
			anchorcurrentgwangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchorcurrenttimelabel != null) {
			anchorcurrenttimelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorcurrentgmttime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorcurrentgmtdate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchorinitialpositionlabel != null) {
			anchorinitialpositionlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorinitiallat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorinitiallon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchorinitialheadingdepthlabel != null) {
			anchorinitialheadingdepthlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorinitialdepth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorinitialdepthunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitsTextSize);
			anchorinitialheading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchorinitialgwindlabel != null) {
			anchorinitialgwindlabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorinitialgwspeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorgwunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitsTextSize);
			anchorinitialgwangle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchorinitialtimelabel != null) {
			anchorinitialtimelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
			anchorinitiallocaltime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
			anchorinitiallocaldate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
		}
		if (anchordistancelabel != null) {
			// The distance row is the only place in this method that uses the big sizes.
			anchordistancelabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigLabelTextSize);
			anchorcurrentdistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigValueTextSize);
			anchordistanceunits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigUnitsTextSize);
		}
	}
}
