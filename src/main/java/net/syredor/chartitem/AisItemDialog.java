/*
 * Shows a detail view of one AIS target, chosen by targetId, that refreshes itself, and lets the
 * user toggle per-target flags and centre the chart on the target. onCreate binds the layout's
 * views and seeds four checkboxes from one snapshot taken with AisData.copyTarget. It then wires
 * the checkboxes and the find-ship button to AisData and ChartOsmData, applies text sizes and
 * starts ProgressThread. That thread posts one message per second to updateHandler, which takes a
 * fresh snapshot and rewrites the fields, the title colour and the SAR icon. When a snapshot
 * reports a negative MMSI, the handler stops the thread and dismisses the dialog; onStop also
 * stops the thread.
 */
package net.syredor.chartitem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import net.syredor.activities.R;
import net.syredor.adapters.AisMessage;
import net.syredor.adapters.GeoPosition;
import net.syredor.adapters.TrackVector;
import net.syredor.adapters.UnitConverter;
import net.syredor.chart.AisData;
import net.syredor.chart.ChartOsmData;
import net.syredor.chart.Settings2;
import net.syredor.chart.Waypoint;

// AisItemDialog -----------------------------------------------------------------------------
public class AisItemDialog extends Dialog {

    final private String dialogClassName = "net.syredor.dialogues.AisItemDialog";
    Context context;
    TextView bearing, bearingSide, shipLong, shipLength, shipDraught, distance;
    TextView shipLongUnits, shipLengthUnits, shipDraughtUnits, distanceUnits;
    TextView positionLabel, cogSogLabel, distanceLabel, bearingLabel, headingLabel, turnLabel;
    TextView courseOverGround, mmsi, callsign, heading, turn, speedOverGround;
    TextView longLabel, lengthLabel, draughtLabel, imo;
    TextView cpa, tcpa, cpaTcpaLabel, imoLabel, callsignLabel, mmsiLabel;
    TextView latitude, longitude, speedUnits, aisTitle;
    TextView lastUpdateLabel, lastDate, lastTime, buddyLabel, alarmLabel, cpaVectorLabel, showInfoLabel;
    CheckBox alarmCheckBox, buddyCheckBox, cpaVectorCheckBox, showInfoCheckBox;
    Button findShipButton;
    ImageView sarIcon;
    /**
     * Holds the last SAR message alert so showSarMessageDialog can check whether one is still on
     * screen before building another.
     */
    AlertDialog alertDialog;
    /**
     * Captions placed in bearingSide: the right one for a non-negative relative bearing, the left
     * one for a negative one; both are supplied by the caller.
     */
    String bearingSideLeft, bearingSideRight;
    /**
     * Key for every AisData call in this class; each read goes through AisData.copyTarget with
     * this id.
     */
    int targetId;

    /**
     * Posts the refresh messages; created and started at the end of onCreate, and stopped by
     * onStop or by the handler.
     */
    ProgressThread progressThread;
    /**
     * Built by a field initializer during the constructor, so it binds to the looper of the thread
     * that creates the dialog. Messages from ProgressThread therefore run on that thread, normally
     * the UI thread, where the views may be changed.
     */
    private Handler updateHandler = new Handler() {

        public void handleMessage(Message msg) {

            // A fresh snapshot on each tick; the SAR icon listener below captures it, so a click
            // acts on the data from the latest refresh.
            final AisMessage target = AisData.copyTarget(targetId);

            // A negative MMSI means the target is no longer held, so the thread is told to stop
            // and the dialog closes, with any exception from dismissing ignored. The rest of this
            // pass still runs on the same snapshot.
            if (target.mmsi < 0) { // gone from database - dismiss dialog
                progressThread.setState(progressThread.stopped);
                try {
                    dismiss();
                } catch (Exception e) {
                    // pretend we didn't see exception
                }
            }

            // if in daylight mode set title to appropriate target color
            if (!Settings2.simulationMode) aisTitle.setTextColor(colorForTarget(target));

            // The SAR icon is tinted green when message text exists and accurate is set, in the
            // target colour when text exists without accurate, and gray when target.text is null.
            sarIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sarmsg));
            if (target.text != null) {
                if (!target.accurate) sarIcon.setColorFilter(colorForTarget(target));
                else
                    sarIcon.setColorFilter(Color.GREEN);
            } else sarIcon.setColorFilter(Color.GRAY);

            // set callback for SAR icon click
            sarIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is replaced every second, so it always sees the newest
                    // snapshot; without message text a tap only shows a toast.
                    if (target.text != null) showSarMessageDialog(target.textTimestamp);
                    else
                        Toast.makeText(context, R.string.aissarmsgnotavailable, Toast.LENGTH_SHORT).show();
                }
            });

            // Title rule: when message text exists, accurate is false and AisData is enabled, the
            // SAR-available string wins. Otherwise the trimmed ship name is used, else the MMSI
            // plus the SAR name string for SAR MMSIs, else the bare MMSI.
            if (target.shipName != null) {
                if (target.text != null && !target.accurate && AisData.getEnabled())
                    aisTitle.setText(R.string.aissarmsgavailable);
                else aisTitle.setText(target.shipName.trim());
            } else if (AisData.isSarMmsi(target.mmsi)) {
                if (target.text != null && !target.accurate && AisData.getEnabled())
                    aisTitle.setText(R.string.aissarmsgavailable);
                else
                    aisTitle.setText(target.mmsi.toString() + " " + context.getResources().getString(R.string.aissarname));
            } else {

                if (target.text != null && !target.accurate && AisData.getEnabled())
                    aisTitle.setText(R.string.aissarmsgavailable);
                else aisTitle.setText(target.mmsi.toString());
            }
            // Coordinates of 500 or more mean the position is unknown, and the fields keep
            // whatever they showed last. The -1 checks below for course, speed, heading, IMO, call
            // sign, dimensions and draught follow the same rule of leaving a field unchanged.
            if ((target.latitude < 500) && (target.longitude < 500)) {
                GeoPosition geoPosition = new GeoPosition(target.latitude, target.longitude);
                latitude.setText(geoPosition.formatLatitude());
                longitude.setText(geoPosition.formatLongitude());
            }
            if (target.courseOverGround > -1) {
                // Course is rounded to whole degrees, so 123.6 is shown as 124°.
                Integer intCourse = Math.round(target.courseOverGround);
                courseOverGround.setText(intCourse.toString() + "°");
            }
            if (target.speedOverGround > -1) {
                final DecimalFormat formatter = new DecimalFormat("0.0");
                // Speed is converted to the display unit by UnitConverter and shown with one
                // decimal, next to its unit label.
                speedOverGround.setText(formatter.format(UnitConverter.convertSpeedToDisplay(Double.valueOf(target.speedOverGround))));
                speedUnits.setText(UnitConverter.getSpeedUnitLabel());
            }
            // target.course is handled here as a range: it is converted with convertRange and
            // shown in the distance field, and a negative value shows "-.-".
            if (target.course > -1) {
                double dRange = UnitConverter.convertRange(target.course);
                distanceUnits.setText(UnitConverter.getRangeUnitLabel());
                DecimalFormat formatter;
                // The number of decimals shrinks as the value grows, which keeps the text short:
                // 5.2 gives 5.200, 42.5 gives 42.50, 512.34 gives 512.3, 1500 gives 1500, and
                // exactly 0 gives 0.
                if (dRange == 0) formatter = new DecimalFormat("0");
                else if (dRange < 10) formatter = new DecimalFormat("0.000");
                else if (dRange < 100) formatter = new DecimalFormat("0.00");
                else if (dRange < 1000) formatter = new DecimalFormat("0.0");
                else formatter = new DecimalFormat("0");
                distance.setText(formatter.format(dRange));
            } else distance.setText("-.-");

            // target.maxSpeed is shown as a relative bearing. Its sign picks the side caption and
            // its magnitude, truncated by intValue, gives the degrees: 45 shows 45° with the right
            // caption, -30 shows 30° with the left one, and 500 or more shows -.-.
            if (target.maxSpeed < 500) {
                if (target.maxSpeed >= 0) {
                    bearing.setText(Integer.valueOf(target.maxSpeed.intValue()).toString() + "°");
                    bearingSide.setText(bearingSideRight);
                } else {
                    bearing.setText(Integer.valueOf(-target.maxSpeed.intValue()).toString() + "°");
                    bearingSide.setText(bearingSideLeft);
                }
            } else bearing.setText("-.-");
            // A heading is shown only between 0 and 499.
            if ((target.heading > -1) && (target.heading < 500))
                heading.setText(target.heading.toString() + "°");
            // Rate of turn is shown only while its magnitude is below 128: 127 and -127 appear,
            // while 128 or -128 leave the field unchanged.
            if (Math.abs(target.rateOfTurn) < 128) turn.setText(target.rateOfTurn.toString() + "°");
            mmsi.setText(target.mmsi.toString());
            if (target.imoNumber > -1) imo.setText(target.imoNumber.toString());
            if (target.callSign != null) callsign.setText(target.callSign.trim());
            // Dimensions A+B go to the long field and D+C to the length field. Each sum is passed
            // through convertDepth and rounded to a whole unit, so A=20 and B=80 give 100 before
            // conversion.
            if ((target.dimensionA > -1) && (target.dimensionB > -1)) { // use formatters to round-off the longs
                final DecimalFormat formatter = new DecimalFormat("0");
                final Integer longValue = target.dimensionA + target.dimensionB;
                shipLong.setText(formatter.format(UnitConverter.convertDepth(Double.valueOf(longValue))));
                shipLongUnits.setText(UnitConverter.getDepthUnitLabel());
            }
            if ((target.dimensionD > -1) && (target.dimensionC > -1)) { // use formatters to round-off the lengths
                final DecimalFormat formatter = new DecimalFormat("0");
                final Integer longValue = target.dimensionD + target.dimensionC;
                shipLength.setText(formatter.format(UnitConverter.convertDepth(Double.valueOf(longValue))));
                shipLengthUnits.setText(UnitConverter.getDepthUnitLabel());
            }
            // Draught uses the same depth conversion and whole-unit rounding as the dimensions.
            if (target.draught > -1) {
                final DecimalFormat formatter = new DecimalFormat("0");
                shipDraught.setText(formatter.format(UnitConverter.convertDepth(Double.valueOf(target.draught))));
                shipDraughtUnits.setText(UnitConverter.getDepthUnitLabel());
            }
            // cpa and tcpa displays
            if ((target.cpaTime >= 0) && (target.cpaDistance >= 0) && (!target.flagged))
                cpa.setText(TrackVector.formatValueWithUnit(target.cpaDistance));
            else cpa.setText("");
            // CPA needs a non-negative time and distance and an unflagged target, while TCPA needs
            // only the time and the unflagged target. Unlike the fields above, both are blanked
            // when their condition fails. TCPA is formatted by TrackVector.toHms and placed in
            // parentheses.
            if ((target.cpaTime >= 0) && (!target.flagged))
                tcpa.setText("(" + TrackVector.toHms(target.cpaTime) + ")");
            else tcpa.setText("");
            // update timestamps etc
            Calendar cal = Calendar.getInstance();
            // target.timestamp is read as epoch milliseconds and shown with the default locale's
            // medium date and time formats.
            cal.setTimeInMillis(target.timestamp);
            Date date = cal.getTime();
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            lastTime.setText(timeFormat.format(date));
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            lastDate.setText(dateFormat.format(date));
            // Repeats the onCreate colour rule on each tick: deep green once a position is known,
            // orange-red while it is not.
            if (findShipButton != null) {
                if ((AisData.copyTarget(targetId).latitude < 500) && (target.longitude < 500)) {
                    findShipButton.setBackgroundColor(Settings2.colorDeepGreen);
                } else {
                    findShipButton.setBackgroundColor(Settings2.colorOrangeRed);
                }
            }
        }
    };

    /**
     * Picks the colour for the title and the SAR icon, and the order of checks decides the result.
     * A flagged target is gray. Otherwise text with accurate false returns the accent colour, and
     * a SAR MMSI gets red. A valid target is peach when an enabled alarm applies (tracked with the
     * AIS alarm on, or dangerous with the CPA alarm on) and cream otherwise. Any other target is
     * red-alt or red under an alarm and green or yellow without one, chosen by active.
     */
    private int colorForTarget(AisMessage target) {
        int bgColor;
        if (target.flagged) bgColor = Settings2.colorGray;
        else {
            if (target.text != null && !target.accurate)
                return AisData.accentColor; // SAR message color
            else if (AisData.isSarMmsi(target.mmsi)) bgColor = Settings2.colorRed; // SAR MMSI target
            else if (target.valid) {
                if (target.tracked && Settings2.dangerousTargetAisAlarm ||
                        ((target.dangerous && Settings2.dangerousTargetAisCpaAlarm)))
                    bgColor = Settings2.colorPeach;
                else {
                    bgColor = Settings2.colorCream;
                }
            } else {
                if ((target.tracked && Settings2.dangerousTargetAisAlarm) ||
                        (target.dangerous && Settings2.dangerousTargetAisCpaAlarm))
                    if (target.active) bgColor = Settings2.colorRedAlt;
                    else bgColor = Settings2.colorRed;
                else {
                    if (target.active) bgColor = Settings2.colorGreen;
                    else bgColor = Settings2.colorYellow;
                }
            }
        }
        return bgColor;
    }

    /**
     * Opens a non-cancelable alert holding AisData.buildSarMessage for this target. Positive hands
     * over to Waypoint.showSarDialog, neutral marks the message read using the textTimestamp of
     * the snapshot taken here, and negative only closes. The neutral caption switches to its read
     * variant when accurate is already set.
     */
    private void showSarMessageDialog(Long timestamp) {
        final AisMessage target = AisData.copyTarget(targetId);
        String neutralButtonCaption = context.getResources().getString(R.string.aissarmsg_dialog_neutral);
        if (target.accurate)
            neutralButtonCaption = context.getResources().getString(R.string.aissarmsg_dialog_neutral_read);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(AisData.buildSarMessage(targetId))
                .setTitle(context.getString(R.string.aissarmsg_dialog_title))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.aissarmsg_dialog_positive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Waypoint.showSarDialog(context, targetId);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.aissarmsg_dialog_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(neutralButtonCaption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AisData.markMessageRead(targetId, target.textTimestamp);
                        dialog.cancel();
                    }
                });
        // Building and showing the alert happen while Settings2.writePermit is held; it is
        // released after the show attempt.
        try {
            Settings2.writePermit.acquire();
        } catch (InterruptedException e) {
            // pretend we didn't see exception
        }
        // A new alert is created only when none is showing, so repeated icon taps don't stack
        // dialogs; an exception from show is ignored.
        if ((alertDialog == null) || (!alertDialog.isShowing())) {
            alertDialog = builder.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        }
        Settings2.writePermit.release();
    }

    // class constructor
    public AisItemDialog(Context context, int theme, int targetId, String bearingSideRight, String bearingSideLeft) {
        // Always uses the aisitemdialogtheme style. Field initializers, including updateHandler,
        // run right after this super call, on the caller's thread.
        super(context, R.style.aisitemdialogtheme);
        this.context = context;
        this.targetId = targetId;
        this.bearingSideRight = bearingSideRight;
        this.bearingSideLeft = bearingSideLeft;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, which look up views in
        // this layout.
        setContentView(R.layout.ais_item_main);

        aisTitle = (TextView) findViewById(R.id.aisitemaistitle);

        positionLabel = (TextView) findViewById(R.id.positionlabel);
        latitude = (TextView) findViewById(R.id.lat);
        longitude = (TextView) findViewById(R.id.lon);
        cogSogLabel = (TextView) findViewById(R.id.cogsoglabel);
        courseOverGround = (TextView) findViewById(R.id.cog);
        speedOverGround = (TextView) findViewById(R.id.sog);
        speedUnits = (TextView) findViewById(R.id.sogunits);
        distanceLabel = (TextView) findViewById(R.id.distancelabel);
        distance = (TextView) findViewById(R.id.distance);
        distanceUnits = (TextView) findViewById(R.id.distanceunits);
        bearingLabel = (TextView) findViewById(R.id.bearinglabel);
        bearing = (TextView) findViewById(R.id.bearing);
        bearingSide = (TextView) findViewById(R.id.bearingside);
        headingLabel = (TextView) findViewById(R.id.headinglabel);
        heading = (TextView) findViewById(R.id.heading);
        turnLabel = (TextView) findViewById(R.id.turnlabel);
        turn = (TextView) findViewById(R.id.turn);
        mmsiLabel = (TextView) findViewById(R.id.mmsilabel);
        mmsi = (TextView) findViewById(R.id.mmsi);
        imoLabel = (TextView) findViewById(R.id.imolabel);
        imo = (TextView) findViewById(R.id.imo);
        callsignLabel = (TextView) findViewById(R.id.callsignlabel);
        callsign = (TextView) findViewById(R.id.callsign);
        longLabel = (TextView) findViewById(R.id.longlabel);
        shipLong = (TextView) findViewById(R.id.shiplong);
        lengthLabel = (TextView) findViewById(R.id.lengthlabel);
        shipLength = (TextView) findViewById(R.id.shiplength);
        draughtLabel = (TextView) findViewById(R.id.draughtlabel);
        shipDraught = (TextView) findViewById(R.id.shipdraught);
        shipLongUnits = (TextView) findViewById(R.id.shiplongunits);
        shipLengthUnits = (TextView) findViewById(R.id.shiplengthunits);
        shipDraughtUnits = (TextView) findViewById(R.id.shipdraughtunits);
        cpaTcpaLabel = (TextView) findViewById(R.id.aisitemcpatcpalabel);
        cpa = (TextView) findViewById(R.id.cpa);
        tcpa = (TextView) findViewById(R.id.tcpa);
        lastUpdateLabel = (TextView) findViewById(R.id.lastupdatelabel);
        lastDate = (TextView) findViewById(R.id.lastdate);
        lastTime = (TextView) findViewById(R.id.lasttime);
        alarmLabel = (TextView) findViewById(R.id.alarmlabel);
        buddyLabel = (TextView) findViewById(R.id.buddylabel);
        cpaVectorLabel = (TextView) findViewById(R.id.cpavectorlabel);
        showInfoLabel = (TextView) findViewById(R.id.showinfolabel);
        // checkboxes
        alarmCheckBox = (CheckBox) findViewById(R.id.alarmcheckbox);
        buddyCheckBox = (CheckBox) findViewById(R.id.buddycheckbox);
        cpaVectorCheckBox = (CheckBox) findViewById(R.id.cpavectorcheckbox);
        showInfoCheckBox = (CheckBox) findViewById(R.id.showinfocheckbox);
        // find the "find ship" button
        findShipButton = (Button) findViewById(R.id.aisitemfindship);
        // find the SAR message icon
        sarIcon = (ImageView) findViewById(R.id.sariconview);

        // One snapshot seeds the checkboxes; the text fields stay empty until the handler's first
        // pass, about as soon as the thread starts.
        final AisMessage target = AisData.copyTarget(targetId);
        // text fields are set up in the update thread below

        // initialize checkbox from target data
        buddyCheckBox.setChecked(target.active);
        // Buddy, alarm, CPA vector and show-info are seeded from active, visible, sarTarget and
        // warned. This happens before any listener is installed, so seeding doesn't write back to
        // AisData.
        alarmCheckBox.setChecked(target.visible);
        cpaVectorCheckBox.setChecked(target.sarTarget);
        showInfoCheckBox.setChecked(target.warned);
        // now install the listener to watch for manual changes to these boxes
        cpaVectorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cpaVectorCheckBox, boolean isChecked) {
                // Each listener writes the box's new state straight back to AisData for this
                // targetId, so a toggle takes effect at once, without any confirm step.
                AisData.setShowCpaVector(targetId, cpaVectorCheckBox.isChecked() ? true : false);
            }
        });
        showInfoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton showInfoCheckBox, boolean isChecked) {
                AisData.setShowSog(targetId, showInfoCheckBox.isChecked() ? true : false);
            }
        });
        buddyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buddyCheckBox, boolean isChecked) {
                AisData.setBuddy(targetId, buddyCheckBox.isChecked() ? true : false);
            }
        });
        alarmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton alarmCheckBox, boolean isChecked) {
                AisData.setAlarmEnabled(targetId, alarmCheckBox.isChecked() ? true : false);
            }
        });
        // setup callback for "find ship" button
        if (findShipButton != null) {
            // Reads a fresh snapshot and acts only when its position is known. It then centres the
            // chart there, passes flagged along and cancels this dialog; with no position the tap
            // does nothing.
            findShipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View findShipButton) {
                    AisMessage ais = AisData.copyTarget(targetId);
                    if ((ais.latitude < 500) && (ais.longitude < 500)) {
                        ChartOsmData.setCenterPosition(ais.latitude, ais.longitude, ais.flagged);
                        cancel();
                    }
                }
            });
        }
        // Starting button colour, chosen by the same known-position rule that the handler
        // reapplies every second.
        int theBackgroundColor = Settings2.colorOrangeRed;
        if ((AisData.copyTarget(targetId).latitude < 500) && (target.longitude < 500)) {
            theBackgroundColor = Settings2.colorDeepGreen;
        }

        // Sizes every label, value and unit view and the find-ship button in one call, passing
        // both the big and the small size sets and the background colour.
        Settings2.applyCompactTextSizes(Settings2.bigAisItemLabelTextSize, Settings2.bigAisItemDataTextSize, Settings2.bigAisItemUnitTextSize,
                Settings2.smallAisItemLabelTextSize, Settings2.smallAisItemDataTextSize, Settings2.smallAisItemUnitTextSize,
                aisTitle,
                positionLabel, latitude, longitude,
                cogSogLabel, courseOverGround, speedOverGround, speedUnits,
                distanceLabel, distance, distanceUnits,
                bearingLabel, bearing, bearingSide,
                headingLabel, heading, turnLabel, turn,
                longLabel, shipLong, shipLongUnits,
                lengthLabel, shipLength, shipLengthUnits,
                draughtLabel, shipDraught, shipDraughtUnits,
                mmsiLabel, mmsi, imoLabel, imo, callsignLabel, callsign,
                cpaTcpaLabel, cpa, tcpa,
                lastUpdateLabel, lastDate, lastTime,
                alarmLabel, buddyLabel, cpaVectorLabel, showInfoLabel,
                findShipButton,
                theBackgroundColor);

        // create and start update thread
        progressThread = new ProgressThread(updateHandler);
        progressThread.setName("AISItem Progress Thread");
        // State must be running before start, because run loops only while state equals running;
        // the field starts at 0, which equals stopped, so starting first could end the loop at
        // once.
        progressThread.setState(progressThread.running);
        progressThread.start();

    }

    // kill thread if activity exits without removal
    @Override
    public void onStop() {
        super.onStop();
        // Stops the refresh loop; the thread sees the change after its current sleep and exits.
        progressThread.setState(progressThread.stopped);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the dialog itself, and isn't consumed by a child view, closes it;
        // returning true marks the event as handled.
        super.onTouchEvent(event);
        dismiss();
        return true;
    }

    // ProgressThread class asks the handler once a second to update dialog contents
    private class ProgressThread extends Thread {
        Handler handler;
        /**
         * volatile so that a value set on the UI thread is seen by the loop in run.
         */
        volatile int state;
        final int stopped = 0;
        final int running = 1;

        ProgressThread(Handler h) {
            handler = h;
        }

        public void setState(int s) {
            state = s;
        }

        @Override
        public void run() {

            // Queues one update message, then sleeps a second. The state is checked only between
            // sleeps, so one more update can arrive after a stop request. An interrupt is logged
            // and the loop goes on.
            while (state == running) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Log.e("ERROR", "Thread Interrupted");
                }
            }
        }
    }


} // end of class AisItemDialog
