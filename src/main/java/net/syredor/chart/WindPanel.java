/*
 * Holds the latest AW, TW and GW readings, with their timestamps and fresh flags, and renders them
 * into optional Android views on a main layout and an engine layout. Values go in through setValue
 * and out through getValue, both keyed by the integer constants; setValue makes writers take turns
 * on a one-permit semaphore. bindViews must run first: it looks up the views, sets each visibility
 * flag from whether the layout holds the view, and loads colours and labels. After that,
 * updateDisplay writes numbers one panel at a time, expireStaleValues clears fresh flags once
 * their timestamps age past one timeout, and applyColors recolours or blanks fields from those
 * flags and a second timeout. captureAnchorWind takes a GW snapshot, updateAnchorInitial and
 * resetAnchorInitialView show and blank it, and static helpers do vector and scale arithmetic.
 */
package net.syredor.chart;

import android.app.Activity;
import android.graphics.Color;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

import net.syredor.activities.R;
import net.syredor.adapters.UnitConverter;

/**
 * One instance is reached as NavigationData.windPanel by the static notify helpers below, so those
 * helpers read that instance's flags rather than any state of their own.
 */
public class WindPanel {

    /**
     * Panel ids choose a section in updateDisplay and applyColors. They form a separate number set
     * from the keys below, and 0 to 4 overlap key values, so a key passed as a panel id selects an
     * unrelated section.
     */
    public final int panelAw = 0;
    public final int panelTw = 1;
    public final int panelGw = 2;
    public final int panelBeaufort = 3;
    public final int panelVmg = 4;
    public final int panelWindImage = 5;

    /**
     * Keys 0 to 11 address readings and rotation state in getValue and setValue. Each key expects
     * one boxed type: Integer for angles, Double for speeds and Float for the rotation values.
     */
    public final int keyAwAngle = 0;
    public final int keyAwSpeed = 1;
    public final int keyTwAngle = 2;
    public final int keyTwSpeed = 3;
    public final int keyGwAngle = 4;
    public final int keyGwSpeed = 5;
    public final int keyLastRotationA = 6;
    public final int keyLastRotationB = 7;
    public final int keyRotationFrom = 8;
    public final int keyRotationTo = 9;
    public final int keyAnchorAngle = 10;
    public final int keyAnchorSpeed = 11;

    /**
     * Negative keys address the two timeouts (Integer, in milliseconds), the timestamps (Long,
     * compared with Calendar milliseconds) and the Boolean flags.
     */
    public final int keyExpireTimeout = -1;
    public final int keyColorTimeout = -2;

    public final int keyAwTimestamp = -10;
    public final int keyTwTimestamp = -11;
    public final int keyGwTimestamp = -12;
    public final int keyAnchorTimestamp = -13;
    public final int keyAwFresh = -14;
    public final int keyTwFresh = -15;
    public final int keyGwFresh = -16;
    public final int keyAnchorFresh = -17;
    public final int keyAnchorActive = -18;
    public final int keyWindDataFlag = -19;
    public final int keyWindFormatFlag = -20;
    public final int keyWindAlarmFlag = -21;

    private Boolean windDataEnabled = true;
    private Boolean windFormatEnabled = true;
    private Boolean windAlarmEnabled = true;

    /**
     * Views bound by bindViews. A group's fields are not assigned when the layout lacks it, and
     * each use below checks the group's visibility flag before touching them.
     */
    private TextView awSpeedText;
    private TextView awAngleText;
    private TextView twSpeedText;
    private TextView twAngleText;
    private TextView gwSpeedText;
    private TextView gwAngleText;
    private TextView engineAwSpeedText;
    private TextView engineAwAngleText;
    private TextView engineTwSpeedText;
    private TextView engineTwAngleText;
    private TextView engineGwSpeedText;
    private TextView engineGwAngleText;
    private TextView awAngleSideText;
    private TextView twAngleSideText;
    private TextView engineAwAngleSideText;
    private TextView engineTwAngleSideText;
    private ImageView windImage;
    private ImageView engineWindImage;
    private TextView vmgText;
    private TextView vmgUnitsText;
    private TextView beaufortText;
    private TextView engineForceText;
    private TextView windDirectionText;
    private TextView windNameText;
    private TextView awUnitsText;
    private TextView twUnitsText;
    private TextView gwUnitsText;
    private TextView engineAwUnitsText;
    private TextView engineTwUnitsText;
    private TextView engineGwUnitsText;
    private TextView anchorCurrentGwSpeedText;
    private TextView anchorCurrentGwAngleText;
    private TextView anchorCurrentGwUnitsText;
    private TextView anchorInitialGwSpeedText;
    private TextView anchorGwUnitsText;
    private TextView anchorInitialGwAngleText;

    /**
     * These flags stay null until bindViews runs, and updateDisplay and applyColors unbox them, so
     * calling either one first throws a NullPointerException. Each flag is true only when the
     * layout given to bindViews contains the group's key view.
     */
    private Boolean awVisible;
    private Boolean engineAwVisible;
    private Boolean twVisible;
    private Boolean engineTwVisible;
    private Boolean gwVisible;
    private Boolean engineGwVisible;
    private Boolean beaufortVisible;
    private Boolean engineForceVisible;
    private Boolean windDirectionVisible;
    private Boolean vmgVisible;
    private Boolean windImageVisible;
    private Boolean engineWindImageVisible;
    private Boolean anchorCurrentVisible;
    private Boolean anchorInitialVisible;

    /**
     * Set in bindViews. activeColor paints a set fresh flag, freshColor a cleared flag inside the
     * colour timeout, and staleColor a cleared flag past it.
     */
    private int activeColor;
    private int freshColor;
    private int staleColor;

    /**
     * Readings start at zero, with fresh flags false and timestamps 0. A first expireStaleValues
     * or applyColors therefore treats every field as long expired. For AW and TW a positive angle
     * is shown as starboard and any other value as port.
     */
    private Integer awAngleValue = 0;
    private Double awSpeedValue = 0.0;
    private Long awTimestamp = 0L;
    private Boolean awFresh = false;

    private Integer twAngleValue = 0;
    private Double twSpeedValue = 0.0;
    private Long twTimestamp = 0L;
    private Boolean twFresh = false;

    private Integer gwAngleValue = 0;
    private Double gwSpeedValue = 0.0;

    /**
     * The anchor snapshot written by captureAnchorWind and shown by updateAnchorInitial.
     * resetAnchorInitialView blanks the text but leaves these values as they are.
     */
    private Integer anchorInitialAngleValue = 0;
    private Double anchorInitialSpeedValue = 0.0;

    private Long gwTimestamp = 0L;
    private Boolean gwFresh = false;
    private Boolean anchorActive = false;

    private Float lastRotationFromA = 0.0f;
    private Float lastRotationFromB = 0.0f;

    /**
     * The anchor flag and timestamp are the ones applyColors checks for the VMG fields.
     */
    private Long anchorTimestamp = 0L;
    private Boolean anchorFresh = false;

    /**
     * rotationTo holds the end angle of the last AW image animation, so the next updateDisplay can
     * start from it. After the crossing adjustment it can be above 180, for example 190.
     */
    private Float rotationFrom = 0.0f;
    private Float rotationTo = 0.0f;

    /**
     * Filled from string resources in bindViews. applyColors and resetAnchorInitialView write them
     * over values that have gone stale or been cleared.
     */
    private String placeholderText;
    private String speedUnitsLabel;
    private String unknownWindName;

    /**
     * Eight rows in compassSector order, loaded from the N through NW resources, with column 0
     * shown in windDirectionText and column 1 in windNameText. They are assigned only when the
     * layout has the wind direction view.
     */
    private String[][] compassLabels;
    private String portLabel;
    private String starboardLabel;

    private Boolean windDataDirty = false;
    /**
     * expireTimeoutMs drives expireStaleValues and colorTimeoutMs drives applyColors. Both start
     * from Settings2 values and can be replaced through setValue.
     */
    private Integer expireTimeoutMs = Settings2.staleTimeout;
    private Integer colorTimeoutMs  = Settings2.lostTimeout; // time to turn the fields from active to stale format
    /**
     * A single permit, so writes made through setValue from different threads never interleave.
     * getValue and the direct writes in captureAnchorWind and resetAnchorInitialView do not take
     * it.
     */
    private Semaphore valueLock = new Semaphore(1);

    /**
     * Moves a vector given as a length (factor) and an angle, with 0 degrees on the y axis. The
     * angle becomes an x part j and a y part k, bearing is subtracted from k, and the result turns
     * back into a length and an angle. Example: bearing 5, factor 10 and angle 90 give j 10 and k
     * 0, then k -5, so the length is sqrt(125), about 11.18, and the angle is 90 minus atan(-0.5)
     * in degrees, about 116.57.
     */
    public static double[] toPolarVector(double bearing, double factor, float angle) {

        double[] result = new double[2];

        // A zero bearing skips all trigonometry and returns factor and angle exactly as given,
        // even an angle outside 0 to 360.
        if (bearing == 0) {
            result[0] = factor;
            result[1] = angle;
            return result;
        }

        double i = 90 - angle;                      // convert angle
        double j =  factor * Math.cos(Math.toRadians(i)); // vector length - x axis
        double k =  factor * Math.sin(Math.toRadians(i)); // vector length - y axis
        // Only the y component is shifted, so the bearing acts as an offset along the 0-degree
        // axis, not as a rotation.
        k = k - bearing; // adjust the vector by the bearing

        // vector length
        result[0] = Math.sqrt(j * j + k * k);

        // vector angle respective to bearing
        if (angle > 180) {
            // atan only spans -90 to 90 degrees. An input angle above 180 therefore adds 180 to
            // put the result in the other half-turn. When j is exactly 0 and k is not, k / j is
            // infinite and atan gives plus or minus 90 rather than failing.
            result[1] = 90 - Math.toDegrees(Math.atan(k / j)) + 180;
        } else {
            // When j and k are both 0, k / j is 0/0, atan returns NaN, and the isNaN check after
            // this branch turns that into 0.
            result[1] = 90 - Math.toDegrees(Math.atan(k / j));
        }

        // in case the resulting vector has zero length
        if (Double.isNaN(result[1])) { result[1] = 0.0; }

        return result;

    }

    /**
     * Projects courseSpeed onto the direction twdAngle, given in degrees, by multiplying it with
     * the cosine. twdFactor only gates the result: zero or a negative value returns 0 with no
     * projection. Example: courseSpeed 6 at 60 degrees gives 3.0, and at 120 degrees gives -3.0.
     */
    public static float projectOntoAxis(double courseSpeed, double twdFactor, float twdAngle) {
        Double result = 0.0;
        if (twdFactor <= 0.0) {
            return result.floatValue();
        }
        result = Math.cos(Math.toRadians(twdAngle)) * courseSpeed;
        return result.floatValue();
    }

    /**
     * Returns true while calculateTrueWind is on and either the flag read through windPanel's
     * keyTwFresh is clear or Settings2.chartLoaded is set. A true result sets chartLoaded, so
     * later calls return true whatever the flag, for as long as calculateTrueWind holds and
     * chartLoaded stays set.
     */
    public static boolean shouldNotifyWindChange() {
        if (Settings2.calculateTrueWind) {
            // NavigationData.windPanel must already exist here, because its Boolean result is
            // unboxed straight into the condition.
            if (!(Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyTwFresh) || Settings2.chartLoaded) {
                Settings2.chartLoaded = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as shouldNotifyWindChange, here with calculateVmg, the keyAnchorFresh flag read
     * through windPanel, and Settings2.trackingPaused, which a true result sets.
     */
    public static boolean shouldNotifyGwChange() {
        if (Settings2.calculateVmg) {
            if (!(Boolean) NavigationData.windPanel.getValue(NavigationData.windPanel.keyAnchorFresh) || Settings2.trackingPaused) {
                Settings2.trackingPaused = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Each bound is exclusive, so 3.99 gives 1 and 4 gives 2, and 15 gives 4. Any speed below 1,
     * including negatives, gives 0, and 64 or more gives 12. updateDisplay passes the stored GW
     * speed, not the unit-converted figure it shows.
     */
    public int beaufortScale(double speed) {
        // Assumes wind speed in knots
        int scale = 0;
        if (speed < 1) {
            scale = 0;
        } else if (speed < 4) {
            scale = 1;
        } else if (speed < 7) {
            scale = 2;
        } else if (speed < 11) {
            scale = 3;
        } else if (speed < 17) {
            scale = 4;
        } else if (speed < 22) {
            scale = 5;
        } else if (speed < 28) {
            scale = 6;
        } else if (speed < 34) {
            scale = 7;
        } else if (speed < 41) {
            scale = 8;
        } else if (speed < 48) {
            scale = 9;
        } else if (speed < 56) {
            scale = 10;
        } else if (speed < 64) {
            scale = 11;
        } else {
            scale = 12;
        }
        return scale;
    }

    /**
     * Java's % keeps the sign of the dividend, so 350 and 20 give 10, but -30 and 10 give -20.
     * Results therefore lie between -359 and 359 instead of being wrapped into 0 to 359.
     */
    public int sumAngles (int angle1, int angle2) {
        return (angle1 + angle2) % 360;
    }

    /**
     * Returns the boxed field itself, so callers cast to the type that setValue stored for that
     * key. Panel ids and unknown numbers return null.
     */
    public Object getValue(int key) {
        switch (key) {
            case keyWindAlarmFlag:
                return windAlarmEnabled;
            case keyWindFormatFlag:
                return windFormatEnabled;
            case keyWindDataFlag:
                return windDataEnabled;
            case keyAnchorActive:
                return anchorActive;
            case keyAnchorFresh:
                return anchorFresh;
            case keyGwFresh:
                return gwFresh;
            case keyTwFresh:
                return twFresh;
            case keyAwFresh:
                return awFresh;
            case keyAnchorTimestamp:
                return anchorTimestamp;
            case keyGwTimestamp:
                return gwTimestamp;
            case keyTwTimestamp:
                return twTimestamp;
            case keyAwTimestamp:
                return awTimestamp;

            case keyColorTimeout:
                return colorTimeoutMs;
            case keyExpireTimeout:
                return expireTimeoutMs;

            case keyAwAngle:
                return awAngleValue;
            case keyAwSpeed:
                return awSpeedValue;
            case keyTwAngle:
                return twAngleValue;
            case keyTwSpeed:
                return twSpeedValue;
            case keyGwAngle:
                return gwAngleValue;
            case keyGwSpeed:
                return gwSpeedValue;

            case keyLastRotationA:
                return lastRotationFromA;
            case keyLastRotationB:
                return lastRotationFromB;
            case keyRotationFrom:
                return rotationFrom;
            case keyRotationTo:
                return rotationTo;

            case keyAnchorAngle:
                return anchorInitialAngleValue;
            case keyAnchorSpeed:
                return anchorInitialSpeedValue;

            // A null here throws a NullPointerException as soon as a caller unboxes it, which
            // every caller in this class does.
            default:
                return null;
        }
    }

    /**
     * Clears each fresh flag once its timestamp is older than expireTimeoutMs. With a timestamp of
     * 10000 and a timeout of 3000, the flag clears on any call after 13000. Timestamps start at 0,
     * so a call made before fresh timestamps are stored clears every flag. Clearing the GW flag
     * also clears windDataDirty. A cleared flag moves its fields from activeColor to the
     * timeout-based colouring in applyColors.
     */
    public void expireStaleValues () {
        // The clock is read once, so all four checks compare against the same instant.
        Calendar now = Calendar.getInstance();
        if (now.getTimeInMillis() > awTimestamp+expireTimeoutMs) {
            awFresh = false;
        }
        if (now.getTimeInMillis() > twTimestamp+expireTimeoutMs) {
            twFresh = false;
        }
        if (now.getTimeInMillis() > gwTimestamp+expireTimeoutMs) {
            gwFresh = false;
            windDataDirty = false;
        }
        if (now.getTimeInMillis() > anchorTimestamp+expireTimeoutMs) {
            anchorFresh = false;
        }
    }

    /**
     * Writes the current values of one panel into its views as text only; applyColors sets the
     * colours. pivot and enginePivot are the pixel pivot points for the main and engine wind image
     * animations, and each is used for both x and y.
     */
    public void updateDisplay(int panel, float pivot, float enginePivot) {

        // Groups thousands and keeps one decimal with the default locale's separators, so 1234.56
        // becomes 1,234.6 in an English locale and 0 becomes 0.0.
        DecimalFormat df = new DecimalFormat("#,##0.0");
        Integer windDir;
        String vmgFormatted;
        String angleFormatted;
        String speedFormatted;
        String nameFormatted;

        // panelBeaufort and panelWindImage have no case, so they do nothing here. Beaufort text is
        // written under panelGw and the wind images under panelAw.
        switch (panel) {
            case panelAw: // update apparent wind section
                if (awVisible) {
                    // UnitConverter.getSpeedValue receives the key constant, not the stored speed.
                    speedFormatted = df.format(UnitConverter.getSpeedValue(keyAwSpeed));
                    awSpeedText.setText(speedFormatted);
                    awUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());
                    // Angle
                    windDir = (Integer) getValue(keyAwAngle);
                    // Positive angles get starboardLabel. Zero and negative angles get portLabel
                    // and show their size, so -35 shows 35° on the port side and 0 shows 0° as
                    // port.
                    if (windDir > 0){
                        awAngleSideText.setText(starboardLabel);
                    } else {
                        windDir = -windDir;
                        awAngleSideText.setText(portLabel);
                    }
                    angleFormatted = windDir.toString() + "\u00B0";
                    awAngleText.setText(angleFormatted);
                }

                // The engine layout gets the same text as the main one, so both show matching
                // values.
                if (engineAwVisible) {
                    speedFormatted = df.format(UnitConverter.getSpeedValue(keyAwSpeed));
                    engineAwSpeedText.setText(speedFormatted);
                    engineAwUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());
                    // Angle
                    windDir = (Integer) getValue(keyAwAngle);
                    if (windDir > 0){
                        engineAwAngleSideText.setText(starboardLabel);
                    } else {
                        windDir = -windDir;
                        engineAwAngleSideText.setText(portLabel);
                    }
                    angleFormatted = windDir.toString() + "\u00B0";
                    engineAwAngleText.setText(angleFormatted);
                }

                // The end angle of the previous animation becomes the new start, so each turn
                // continues from where the image was last left.
                float rotateFrom = (Float) getValue(keyRotationTo);
                float rotateTo = ((Integer) getValue(keyAwAngle)).floatValue();
                // angle rotation workaround
                if (rotateFrom > 90 && rotateTo < -90) { rotateTo = rotateTo + 360.0f; }
                // A swing from above 90 to below -90 adds 360 so the image turns the short way:
                // 170 to -170 becomes 170 to 190, a 20-degree turn instead of 340. A swing the
                // other way, such as -170 to 170, is not changed. Both values go through setValue,
                // and the stored end value is the next call's start.
                setValue(keyRotationFrom, rotateFrom);
                setValue(keyRotationTo, rotateTo);

                if (windImageVisible) {
                    // 20..60 inclusive tints green, -60..-20 tints red, and anything else gets
                    // activeColor. applyColors uses the same bands while the AW fresh flag is set.
                    if ((Integer)getValue(keyAwAngle) >= 20 &&
                            (Integer) getValue(keyAwAngle) <= 60) {
                        windImage.setColorFilter(Color.GREEN);
                    } else if ((Integer) getValue(keyAwAngle) <= -20 &&
                            (Integer) getValue(keyAwAngle) >= -60) {
                        windImage.setColorFilter(Color.RED);
                    } else {
                        windImage.setColorFilter(activeColor);
                    }
                    // fillBefore and fillAfter hold the image at the start angle before the 1500
                    // ms run and at the end angle after it, because the animation does not change
                    // the view's own rotation.
                    RotateAnimation rotate = new RotateAnimation(rotateFrom, rotateTo, pivot, pivot);
                    rotate.setFillEnabled(true);
                    rotate.setFillAfter(true);
                    rotate.setFillBefore(true);
                    rotate.setDuration(1500);
                    windImage.startAnimation(rotate);
                }

                // Uses the same tint bands and the same animation as the main image, but turns
                // around enginePivot.
                if (engineWindImageVisible) {
                    if ((Integer)getValue(keyAwAngle) >= 20 &&
                            (Integer) getValue(keyAwAngle) <= 60) {
                        engineWindImage.setColorFilter(Color.GREEN);
                    } else if ((Integer) getValue(keyAwAngle) <= -20 &&
                            (Integer) getValue(keyAwAngle) >= -60) {
                        engineWindImage.setColorFilter(Color.RED);
                    } else {
                        engineWindImage.setColorFilter(activeColor);
                    }
                    RotateAnimation rotate = new RotateAnimation(rotateFrom, rotateTo, enginePivot, enginePivot);
                    rotate.setFillEnabled(true);
                    rotate.setFillAfter(true);
                    rotate.setFillBefore(true);
                    rotate.setDuration(1500);
                    engineWindImage.startAnimation(rotate);
                }
                break;
            // The TW fields follow the AW rules for speed, units and side labels, but have no
            // image animation.
            case panelTw: // update true wind section
                if (twVisible) {
                    speedFormatted = df.format(UnitConverter.getSpeedValue(keyTwSpeed));
                    twSpeedText.setText(speedFormatted);
                    twUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());
                    // Angle
                    windDir = (Integer) getValue(keyTwAngle);
                    if (windDir > 0){
                        twAngleSideText.setText(starboardLabel);
                    } else {
                        windDir = -windDir;
                        twAngleSideText.setText(portLabel);
                    }
                    angleFormatted = windDir.toString() + "\u00B0";
                    twAngleText.setText(angleFormatted);
                }

                // The engine TW fields get the same text as the main TW fields.
                if (engineTwVisible) {
                    speedFormatted = df.format(UnitConverter.getSpeedValue(keyTwSpeed));
                    engineTwSpeedText.setText(speedFormatted);
                    engineTwUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());
                    // Angle
                    windDir = (Integer) getValue(keyTwAngle);
                    if (windDir > 0){
                        engineTwAngleSideText.setText(starboardLabel);
                    } else {
                        windDir = -windDir;
                        engineTwAngleSideText.setText(portLabel);
                    }
                    angleFormatted = windDir.toString() + "\u00B0";
                    engineTwAngleText.setText(angleFormatted);
                }
                break;
            // GW angles are shown as stored, with no port or starboard split, and the same angle
            // chooses the compass labels.
            case panelGw: // update ground section
                if (gwVisible) {
                    speedFormatted = df.format(UnitConverter.getSpeedValue(keyGwSpeed));
                    gwSpeedText.setText(speedFormatted);
                    gwUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());

                    windDir = (Integer) getValue(keyGwAngle);
                    angleFormatted = windDir.toString() + "\u00B0";
                    gwAngleText.setText(angleFormatted);

                    if (windDirectionVisible) {
                        // compassLabels exists exactly when windDirectionVisible is true, because
                        // bindViews sets both in the same branch. Example: 200 maps to sector 4,
                        // the S row.
                        nameFormatted = compassLabels[compassSector(windDir)][0];
                        windDirectionText.setText(nameFormatted);
                        nameFormatted = compassLabels[compassSector(windDir)][1];
                        windNameText.setText(nameFormatted);
                    }
                }

                // The engine GW fields show the same speed and angle but no compass labels.
                if (engineGwVisible) {
                    speedFormatted = df.format(UnitConverter.getSpeedValue(keyGwSpeed));
                    engineGwSpeedText.setText(speedFormatted);
                    engineGwUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());

                    windDir = (Integer) getValue(keyGwAngle);
                    angleFormatted = windDir.toString() + "\u00B0";
                    engineGwAngleText.setText(angleFormatted);
                }

                // The Beaufort number comes from the raw stored GW speed, so 15 shows as 4
                // whatever display units are chosen.
                if (beaufortVisible) {
                    Integer beaufort = beaufortScale((Double) getValue(keyGwSpeed));
                    beaufortText.setText(beaufort.toString());
                }

                if (engineForceVisible) {
                    Integer beaufort = beaufortScale((Double) getValue(keyGwSpeed));
                    engineForceText.setText(beaufort.toString());
                }

                // The anchor-current fields show the live GW values beside the anchor snapshot
                // that updateAnchorInitial draws.
                if (anchorCurrentVisible) {
                    speedFormatted = df.format(UnitConverter.getSpeedValue(keyGwSpeed));
                    anchorCurrentGwSpeedText.setText(speedFormatted);
                    anchorCurrentGwUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());

                    windDir = (Integer) getValue(keyGwAngle);
                    angleFormatted = windDir.toString() + "\u00B0";
                    anchorCurrentGwAngleText.setText(angleFormatted);
                }
                break;
            case panelVmg: // update VMG
                // VMG reads UnitConverter.getWindSpeedValue without any key.
                if (!vmgVisible) { break; }
                vmgFormatted = df.format(UnitConverter.getWindSpeedValue());
                vmgText.setText(vmgFormatted);
                vmgUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());
                break;
            }
    }

    /**
     * Each key expects one boxed type, as listed with the key groups above. A value of another
     * type, such as an Integer for keyAwSpeed, fails its cast. A key with no case, such as a panel
     * id, changes nothing.
     */
    public void setValue (int key, Object value) {
        try {
            // Blocks until the single permit is free, so writers on different threads go one after
            // another through the switch.
            valueLock.acquire();
        } catch (Exception ee) {
            // may be ignored
        }
        switch (key) {
            case keyWindAlarmFlag:
                windAlarmEnabled = (Boolean) value;
                break;
            case keyWindFormatFlag:
                windFormatEnabled = (Boolean) value;
                break;
            case keyWindDataFlag:
                windDataEnabled = (Boolean) value;
                break;
            case keyAnchorActive:
                anchorActive = (Boolean) value;
                break;
            case keyAnchorFresh:
                anchorFresh = (Boolean) value;
                break;
            case keyGwFresh:
                gwFresh = (Boolean) value;
                break;
            case keyTwFresh:
                twFresh = (Boolean) value;
                break;
            case keyAwFresh:
                awFresh = (Boolean) value;
                break;
            case keyAnchorTimestamp:
                anchorTimestamp = (Long) value;
                break;
            case keyGwTimestamp:
                gwTimestamp = (Long) value;
                break;
            case keyTwTimestamp:
                twTimestamp = (Long) value;
                break;
            case keyAwTimestamp:
                awTimestamp = (Long) value;
                break;

            case keyColorTimeout:
                colorTimeoutMs = (Integer) value;
                break;
            case keyExpireTimeout:
                expireTimeoutMs = (Integer) value;
                break;

            case keyAwAngle:
                awAngleValue = (Integer) value;
                break;
            case keyAwSpeed:
                awSpeedValue = (Double) value;
                break;
            case keyTwAngle:
                twAngleValue = (Integer) value;
                break;
            case keyTwSpeed:
                twSpeedValue = (Double) value;
                break;
            case keyGwAngle:
                gwAngleValue = (Integer) value;
                break;
            case keyGwSpeed:
                gwSpeedValue = (Double) value;
                break;

            case keyLastRotationA:
                lastRotationFromA = (Float) value;
                break;
            case keyLastRotationB:
                lastRotationFromB = (Float) value;
                break;
            case keyRotationFrom:
                rotationFrom = (Float) value;
                break;
            case keyRotationTo:
                rotationTo = (Float) value;
                break;

            case keyAnchorAngle:
                anchorInitialAngleValue = (Integer) value;
                break;
            case keyAnchorSpeed:
                anchorInitialSpeedValue = (Double) value;
                break;
        }
        valueLock.release();
    }

    /**
     * Looks up every view id in the activity's current layout; findViewById returns null for any
     * id the layout lacks. Each group is enabled by one view alone, and the rest of that group is
     * stored without its own null check. This must run before updateDisplay, applyColors,
     * updateAnchorInitial, captureAnchorWind and resetAnchorInitialView, because they unbox the
     * visibility flags set here.
     */
    public void bindViews(Activity activity) {
        // references
        TextView awSpeedView = (TextView) activity.findViewById(R.id.awspeed);
        TextView awUnitsView = (TextView) activity.findViewById(R.id.awunits);
        TextView awAngleView = (TextView) activity.findViewById(R.id.awangle);
        TextView awAngleSideView = (TextView) activity.findViewById(R.id.awangleside);
        TextView engineAwSpeedView = (TextView) activity.findViewById(R.id.engineawspeed);
        TextView engineAwUnitsView = (TextView) activity.findViewById(R.id.engineawunits);
        TextView engineAwAngleView = (TextView) activity.findViewById(R.id.engineawangle);
        TextView engineAwAngleSideView = (TextView) activity.findViewById(R.id.engineawangleside);

        TextView twSpeedView = (TextView) activity.findViewById(R.id.twspeed);
        TextView twUnitsView = (TextView) activity.findViewById(R.id.twunits);
        TextView twAngleView = (TextView) activity.findViewById(R.id.twangle);
        TextView twAngleSideView = (TextView) activity.findViewById(R.id.twangleside);
        TextView engineTwSpeedView = (TextView) activity.findViewById(R.id.enginetwspeed);
        TextView engineTwUnitsView = (TextView) activity.findViewById(R.id.enginetwunits);
        TextView engineTwAngleView = (TextView) activity.findViewById(R.id.enginetwangle);
        TextView engineTwAngleSideView = (TextView) activity.findViewById(R.id.enginetwangleside);

        TextView engineGwSpeedView = (TextView) activity.findViewById(R.id.enginegwspeed);
        TextView engineGwUnitsView = (TextView) activity.findViewById(R.id.enginegwunits);
        TextView engineGwAngleView = (TextView) activity.findViewById(R.id.enginegwangle);
        TextView gwSpeedView = (TextView) activity.findViewById(R.id.gwspeed);
        TextView gwUnitsView = (TextView) activity.findViewById(R.id.gwunits);
        TextView gwAngleView = (TextView) activity.findViewById(R.id.gwangle);
        TextView vmgView = (TextView) activity.findViewById(R.id.VMG);
        TextView vmgUnitsView = (TextView) activity.findViewById(R.id.VMGunits);
        TextView beaufortView = (TextView) activity.findViewById(R.id.Beaufort);
        TextView engineForceView = (TextView) activity.findViewById(R.id.engineforce);
        TextView windDirectionView = (TextView) activity.findViewById(R.id.winddirection);
        TextView windNameView = (TextView) activity.findViewById(R.id.windname);

        TextView anchorCurrentGwSpeedView = (TextView) activity.findViewById(R.id.anchorcurrentgwspeed);
        TextView anchorCurrentGwUnitsView = (TextView) activity.findViewById(R.id.anchorcurrentgwunits);
        TextView anchorCurrentGwAngleView = (TextView) activity.findViewById(R.id.anchorcurrentgwangle);

        TextView anchorInitialGwSpeedView = (TextView) activity.findViewById(R.id.anchorinitialgwspeed);
        TextView anchorGwUnitsView = (TextView) activity.findViewById(R.id.anchorgwunits);
        TextView anchorInitialGwAngleView = (TextView) activity.findViewById(R.id.anchorinitialgwangle);

        ImageView windImageView = (ImageView) activity.findViewById(R.id.windimage);
        ImageView engineWindImageView = (ImageView) activity.findViewById(R.id.enginewindimage);

        // colors
        activeColor = Settings2.simulationMode ? Settings2.colorPaleRed : Settings2.colorLime;

        // activeColor, just above, is fixed at bind time from Settings2.simulationMode, so a later
        // change of that setting shows only after bindViews runs again.
        freshColor = Settings2.colorOrange;
        staleColor = Settings2.staleDataColor;

        // labels
        String awAngleLabelValue = activity.getResources().getString(R.string.awangle);
        String awSpeedLabelValue = activity.getResources().getString(R.string.awspeed);
        String windNameLabelValue = activity.getResources().getString(R.string.windname);
        String portLabelValue = activity.getResources().getString(R.string.port);
        String starboardLabelValue = activity.getResources().getString(R.string.starboard);

        // Rows follow compassSector's 0 to 7 order. Column 0 goes to windDirectionText and column
        // 1 to windNameText.
        String[][] compassLabelsValue = new String[8][2];
        compassLabelsValue[0][0] = activity.getResources().getString(R.string.N);
        compassLabelsValue[0][1] = activity.getResources().getString(R.string.nomN);
        compassLabelsValue[1][0] = activity.getResources().getString(R.string.NE);
        compassLabelsValue[1][1] = activity.getResources().getString(R.string.nomNE);
        compassLabelsValue[2][0] = activity.getResources().getString(R.string.E);
        compassLabelsValue[2][1] = activity.getResources().getString(R.string.nomE);
        compassLabelsValue[3][0] = activity.getResources().getString(R.string.SE);
        compassLabelsValue[3][1] = activity.getResources().getString(R.string.nomSE);
        compassLabelsValue[4][0] = activity.getResources().getString(R.string.S);
        compassLabelsValue[4][1] = activity.getResources().getString(R.string.nomS);
        compassLabelsValue[5][0] = activity.getResources().getString(R.string.SW);
        compassLabelsValue[5][1] = activity.getResources().getString(R.string.nomSW);
        compassLabelsValue[6][0] = activity.getResources().getString(R.string.W);
        compassLabelsValue[6][1] = activity.getResources().getString(R.string.nomW);
        compassLabelsValue[7][0] = activity.getResources().getString(R.string.NW);
        compassLabelsValue[7][1] = activity.getResources().getString(R.string.nomNW);

        // These strings double as stale text: applyColors writes placeholderText over angles and
        // speedUnitsLabel over speeds, and unknownWindName over side, direction, Beaufort and VMG
        // text.
        placeholderText = awAngleLabelValue;
        speedUnitsLabel = awSpeedLabelValue;
        unknownWindName = windNameLabelValue;
        portLabel = portLabelValue;
        starboardLabel = starboardLabelValue;

        // Each block keys a whole group on one view. If the layout has awspeed, the angle, side
        // and units views are taken as present too.
        if (awSpeedView != null) {
            awSpeedText = awSpeedView;
            awAngleText = awAngleView;
            awAngleSideText = awAngleSideView;
            awUnitsText = awUnitsView;
            awVisible = true;
        } else {
            awVisible = false;
        }

        if (engineAwSpeedView != null) {
            engineAwSpeedText = engineAwSpeedView;
            engineAwAngleText = engineAwAngleView;
            engineAwAngleSideText = engineAwAngleSideView;
            engineAwUnitsText = engineAwUnitsView;
            engineAwVisible = true;
        } else {
            engineAwVisible = false;
        }

        if (twSpeedView != null) {
            twSpeedText = twSpeedView;
            twAngleText = twAngleView;
            twAngleSideText = twAngleSideView;
            twUnitsText = twUnitsView;
            twVisible = true;
        } else {
            twVisible = false;
        }

        if (engineTwSpeedView != null) {
            engineTwSpeedText = engineTwSpeedView;
            engineTwAngleText = engineTwAngleView;
            engineTwAngleSideText = engineTwAngleSideView;
            engineTwUnitsText = engineTwUnitsView;
            engineTwVisible = true;
        } else {
            engineTwVisible = false;
        }

        if (gwSpeedView != null) {
            gwSpeedText = gwSpeedView;
            gwAngleText = gwAngleView;
            gwUnitsText = gwUnitsView;
            gwVisible = true;
        } else {
            gwVisible = false;
        }

        if (engineGwSpeedView != null) {
            engineGwSpeedText = engineGwSpeedView;
            engineGwAngleText = engineGwAngleView;
            engineGwUnitsText = engineGwUnitsView;
            engineGwVisible = true;
        } else {
            engineGwVisible = false;
        }

        if (beaufortView != null) {
            beaufortText = beaufortView;
            beaufortVisible = true;
        } else {
            beaufortVisible = false;
        }

        if (engineForceView != null) {
            engineForceText = engineForceView;
            engineForceVisible = true;
        } else {
            engineForceVisible = false;
        }

        // compassLabels is assigned only in this branch, which matches the windDirectionVisible
        // guard in updateDisplay.
        if (windDirectionView != null) {
            compassLabels = compassLabelsValue;
            windDirectionText = windDirectionView;
            windNameText = windNameView;
            windDirectionVisible = true;
        } else {
            windDirectionVisible = false;
        }

        if (vmgView != null) {
            vmgText = vmgView;
            vmgUnitsText = vmgUnitsView;
            vmgVisible = true;
        } else {
            vmgVisible = false;
        }

        // The image flags gate both the tint and the rotation in updateDisplay and the tint in
        // applyColors.
        if (windImageView != null) {
            windImage = windImageView;
            windImageVisible = true;
        } else {
            windImageVisible = false;
        }

        if (engineWindImageView != null) {
            engineWindImage = engineWindImageView;
            engineWindImageVisible = true;
        } else {
            engineWindImageVisible = false;
        }

        // anchorCurrentVisible is used by updateDisplay and applyColors; anchorInitialVisible
        // below is used by the three anchor methods.
        if (anchorCurrentGwSpeedView != null) {
            anchorCurrentGwSpeedText = anchorCurrentGwSpeedView;
            anchorCurrentGwAngleText = anchorCurrentGwAngleView;
            anchorCurrentGwUnitsText = anchorCurrentGwUnitsView;
            anchorCurrentVisible = true;
        } else {
            anchorCurrentVisible = false;
        }

        // The anchor snapshot group is keyed on its speed view, like the other groups.
        if (anchorInitialGwSpeedView != null) {
            anchorInitialGwSpeedText = anchorInitialGwSpeedView;
            anchorGwUnitsText = anchorGwUnitsView;
            anchorInitialGwAngleText = anchorInitialGwAngleView;
            anchorInitialVisible = true;
        } else {
            anchorInitialVisible = false;
        }
    }

    /**
     * Redraws the anchor snapshot from the stored anchor values without changing them, and does so
     * only while anchorActive is true and the layout has the anchor views.
     */
    public void updateAnchorInitial() {
        if ((Boolean) getValue(keyAnchorActive) && anchorInitialVisible) {
            // "0.0" has no grouping, so 1234.5 shows as 1234.5 here, while updateDisplay would
            // show 1,234.5.
            DecimalFormat df2 = new DecimalFormat("0.0");
            Integer windDir;
            String angleFormatted;
            String speedFormatted;
            windDir = (Integer) getValue(keyAnchorAngle);
            angleFormatted = windDir.toString() + "\u00B0";
            anchorInitialGwAngleText.setText(angleFormatted);

            speedFormatted = df2.format(UnitConverter.getSpeedValue(keyAnchorSpeed));
            anchorInitialGwSpeedText.setText(speedFormatted);
            anchorGwUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());
        }
    }

    /**
     * A set fresh flag paints the panel in activeColor. A clear flag paints it in freshColor until
     * keyColorTimeout ms have passed since its timestamp, then in staleColor with placeholder
     * text. Example: a timestamp of 10000 and a colour timeout of 5000 switch to staleColor after
     * 15000. The placeholder text lasts only until the next updateDisplay rewrites the fields, so
     * call order decides what stays on screen.
     */
    public void applyColors(int panel) {
        // The clock is read once, so every panel field in one call is aged against the same
        // instant.
        Calendar now = Calendar.getInstance();
        switch (panel) {
            case panelAw: // wind panel
                // AW fields take their colour from keyAwFresh and are aged against keyAwTimestamp.
                if (awVisible) {
                    if (!(Boolean) getValue(keyAwFresh)) {
                        awAngleText.setTextColor(freshColor);
                        awSpeedText.setTextColor(freshColor);
                        awAngleSideText.setTextColor(freshColor);
                        awUnitsText.setTextColor(freshColor);
                        // Past the colour timeout the angle, speed and side text are overwritten
                        // as well. The real numbers return only when updateDisplay runs again.
                        if (now.getTimeInMillis() > (Long)getValue(keyAwTimestamp)+(Integer) getValue(keyColorTimeout)) {
                            awAngleText.setTextColor(staleColor);
                            awSpeedText.setTextColor(staleColor);
                            awAngleSideText.setTextColor(staleColor);
                            awAngleSideText.setText(unknownWindName);
                            awUnitsText.setTextColor(staleColor);
                            awAngleText.setText(placeholderText);
                            awSpeedText.setText(speedUnitsLabel);
                        }
                    }  else {
                        awAngleText.setTextColor(activeColor);
                        awSpeedText.setTextColor(activeColor);
                        awAngleSideText.setTextColor(activeColor);
                        awUnitsText.setTextColor(activeColor);
                    }
                }

                // The engine AW fields follow the same three-state rule, from the same flag and
                // timestamp.
                if (engineAwVisible) {
                    if (!(Boolean) getValue(keyAwFresh)) {
                        engineAwAngleText.setTextColor(freshColor);
                        engineAwSpeedText.setTextColor(freshColor);
                        engineAwAngleSideText.setTextColor(freshColor);
                        engineAwUnitsText.setTextColor(freshColor);
                        if (now.getTimeInMillis() > (Long)getValue(keyAwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            engineAwAngleText.setTextColor(staleColor);
                            engineAwSpeedText.setTextColor(staleColor);
                            engineAwAngleSideText.setTextColor(staleColor);
                            engineAwAngleSideText.setText(unknownWindName);
                            engineAwUnitsText.setTextColor(staleColor);
                            engineAwAngleText.setText(placeholderText);
                            engineAwSpeedText.setText(speedUnitsLabel);
                        }
                    }  else {
                        engineAwAngleText.setTextColor(activeColor);
                        engineAwSpeedText.setTextColor(activeColor);
                        engineAwAngleSideText.setTextColor(activeColor);
                        engineAwUnitsText.setTextColor(activeColor);
                    }
                }

                break;
            // TW uses keyTwFresh and keyTwTimestamp with the same freshColor, staleColor and
            // activeColor steps as AW.
            case panelTw:
                if (twVisible) {
                    if (!(Boolean) getValue(keyTwFresh)) {
                        twAngleText.setTextColor(freshColor);
                        twSpeedText.setTextColor(freshColor);
                        twAngleSideText.setTextColor(freshColor);
                        twUnitsText.setTextColor(freshColor);
                        if (now.getTimeInMillis() > (Long)getValue(keyTwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            twAngleText.setTextColor(staleColor);
                            twSpeedText.setTextColor(staleColor);
                            twAngleSideText.setTextColor(staleColor);
                            twAngleSideText.setText(unknownWindName);

                            twUnitsText.setTextColor(staleColor);
                            twAngleText.setText(placeholderText);
                            twSpeedText.setText(speedUnitsLabel);
                        }
                    } else {
                        twAngleText.setTextColor(activeColor);
                        twSpeedText.setTextColor(activeColor);
                        twAngleSideText.setTextColor(activeColor);
                        twUnitsText.setTextColor(activeColor);
                    }
                }

                if (engineTwVisible) {
                    if (!(Boolean) getValue(keyTwFresh)) {
                        engineTwAngleText.setTextColor(freshColor);
                        engineTwSpeedText.setTextColor(freshColor);
                        engineTwAngleSideText.setTextColor(freshColor);
                        engineTwUnitsText.setTextColor(freshColor);
                        if (now.getTimeInMillis() > (Long)getValue(keyTwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            engineTwAngleText.setTextColor(staleColor);
                            engineTwSpeedText.setTextColor(staleColor);
                            engineTwAngleSideText.setTextColor(staleColor);
                            engineTwAngleSideText.setText(unknownWindName);

                            engineTwUnitsText.setTextColor(staleColor);
                            engineTwAngleText.setText(placeholderText);
                            engineTwSpeedText.setText(speedUnitsLabel);
                        }
                    } else {
                        engineTwAngleText.setTextColor(activeColor);
                        engineTwSpeedText.setTextColor(activeColor);
                        engineTwAngleSideText.setTextColor(activeColor);
                        engineTwUnitsText.setTextColor(activeColor);
                    }
                }

                break;
            case panelGw:
                // Here the fresh check wraps the visibility checks, the reverse of the other
                // panels, and it colours the GW, anchor-current and compass fields together. The
                // engine GW fields follow in their own block.
                if (!(Boolean) getValue(keyGwFresh)) {
                    if (gwVisible) {
                        gwAngleText.setTextColor(freshColor);
                        gwSpeedText.setTextColor(freshColor);
                        gwUnitsText.setTextColor(freshColor);
                    }
                    if (anchorCurrentVisible) {
                        anchorCurrentGwAngleText.setTextColor(freshColor);
                        anchorCurrentGwSpeedText.setTextColor(freshColor);
                        anchorCurrentGwUnitsText.setTextColor(freshColor);
                    }
                    if (windDirectionVisible) {
                        windDirectionText.setTextColor(freshColor);
                        windNameText.setTextColor(freshColor);
                    }
                    // Example: with a GW timestamp of 20000 and colorTimeoutMs 5000, a call at
                    // 25001 turns all three groups stale and replaces their text.
                    if (now.getTimeInMillis() > (Long)getValue(keyGwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                        if (gwVisible) {
                            gwAngleText.setTextColor(staleColor);
                            gwSpeedText.setTextColor(staleColor);
                            gwUnitsText.setTextColor(staleColor);
                            gwAngleText.setText(placeholderText);
                            gwSpeedText.setText(speedUnitsLabel);
                        }
                        if (anchorCurrentVisible) {
                            anchorCurrentGwAngleText.setTextColor(staleColor);
                            anchorCurrentGwSpeedText.setTextColor(staleColor);
                            anchorCurrentGwUnitsText.setTextColor(staleColor);
                            anchorCurrentGwAngleText.setText(placeholderText);
                            anchorCurrentGwSpeedText.setText(speedUnitsLabel);

                        }
                        if (windDirectionVisible) {
                            windDirectionText.setTextColor(staleColor);
                            windNameText.setTextColor(staleColor);
                            windDirectionText.setText(unknownWindName);
                            windNameText.setText(unknownWindName);
                        }
                    }
                } else {
                    if (gwVisible) {
                        gwAngleText.setTextColor(activeColor);
                        gwSpeedText.setTextColor(activeColor);
                        gwUnitsText.setTextColor(activeColor);
                    }
                    if (anchorCurrentVisible) {
                        anchorCurrentGwAngleText.setTextColor(activeColor);
                        anchorCurrentGwSpeedText.setTextColor(activeColor);
                        anchorCurrentGwUnitsText.setTextColor(activeColor);
                    }
                    if (windDirectionVisible) {
                        windDirectionText.setTextColor(activeColor);
                        windNameText.setTextColor(activeColor);
                    }
                }

                // The engine GW fields repeat the rule with the same flag and timestamp but have
                // no compass labels.
                if (engineGwVisible) {
                    if (!(Boolean) getValue(keyGwFresh)) {
                        engineGwAngleText.setTextColor(freshColor);
                        engineGwSpeedText.setTextColor(freshColor);
                        engineGwUnitsText.setTextColor(freshColor);

                        if (now.getTimeInMillis() > (Long)getValue(keyGwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            engineGwAngleText.setTextColor(staleColor);
                            engineGwSpeedText.setTextColor(staleColor);
                            engineGwUnitsText.setTextColor(staleColor);
                            engineGwAngleText.setText(placeholderText);
                            engineGwSpeedText.setText(speedUnitsLabel);
                        }
                    } else {
                        engineGwAngleText.setTextColor(activeColor);
                        engineGwSpeedText.setTextColor(activeColor);
                        engineGwUnitsText.setTextColor(activeColor);
                    }
                }
                break;
            // Beaufort follows the GW flag and timestamp, not a flag of its own.
            case panelBeaufort:
                if (beaufortVisible) {
                    if (!(Boolean) getValue(keyGwFresh)) {
                        beaufortText.setTextColor(freshColor);
                        // Once stale, the Beaufort number is replaced with unknownWindName.
                        if (now.getTimeInMillis() > (Long)getValue(keyGwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            beaufortText.setTextColor(staleColor);
                            beaufortText.setText(unknownWindName);
                        }
                    } else {
                        beaufortText.setTextColor(activeColor);
                    }
                }

                if (engineForceVisible) {
                    if (!(Boolean) getValue(keyGwFresh)) {
                        engineForceText.setTextColor(freshColor);
                        if (now.getTimeInMillis() > (Long)getValue(keyGwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            engineForceText.setTextColor(staleColor);
                            engineForceText.setText(unknownWindName);
                        }
                    } else {
                        engineForceText.setTextColor(activeColor);
                    }
                }

                break;
            // VMG colour follows the anchor flag and timestamp, not the GW ones, so it depends on
            // whatever sets keyAnchorFresh and keyAnchorTimestamp.
            case panelVmg:
                if (vmgVisible) {
                    if (!(Boolean) getValue(keyAnchorFresh)) {
                        vmgText.setTextColor(freshColor);
                        vmgUnitsText.setTextColor(freshColor);
                        // Past the timeout only the VMG value text is replaced; the units text
                        // keeps its words and only changes colour.
                        if (now.getTimeInMillis() > (Long)getValue(keyAnchorTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            vmgText.setTextColor(staleColor);
                            vmgUnitsText.setTextColor(staleColor);
                            vmgText.setText(unknownWindName);
                        }
                    } else {
                        vmgText.setTextColor(activeColor);
                        vmgUnitsText.setTextColor(activeColor);
                    }
                }
                break;
            // The images keep their text-free state: a cleared flag replaces any green or red tint
            // with freshColor, then with staleColor.
            case panelWindImage:
                if (windImageVisible) {
                    if (!(Boolean) getValue(keyAwFresh)) {
                        windImage.setColorFilter(freshColor);
                        if (now.getTimeInMillis() > (Long)getValue(keyAwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            windImage.setColorFilter(staleColor);
                        }
                    } else {
                        // While the AW flag is set, the tint bands match updateDisplay, so a
                        // refresh here gives the same colour the last animation set.
                        if ((Integer) getValue(keyAwAngle) >= 20 &&
                                (Integer) getValue(keyAwAngle) <= 60) {
                            windImage.setColorFilter(Color.GREEN);
                        } else if ((Integer) getValue(keyAwAngle) <= -20 &&
                                (Integer) getValue(keyAwAngle) >= -60) {
                            windImage.setColorFilter(Color.RED);
                        } else {
                            windImage.setColorFilter(activeColor);
                        }
                    }
                }

                // The engine image applies the same rule with the same AW flag, timestamp and
                // angle.
                if (engineWindImageVisible) {
                    if (!(Boolean) getValue(keyAwFresh)) {
                        engineWindImage.setColorFilter(freshColor);
                        if (now.getTimeInMillis() > (Long)getValue(keyAwTimestamp)+(Integer)getValue(keyColorTimeout)) {
                            engineWindImage.setColorFilter(staleColor);
                        }
                    } else {
                        if ((Integer) getValue(keyAwAngle) >= 20 &&
                                (Integer) getValue(keyAwAngle) <= 60) {
                            engineWindImage.setColorFilter(Color.GREEN);
                        } else if ((Integer) getValue(keyAwAngle) <= -20 &&
                                (Integer) getValue(keyAwAngle) >= -60) {
                            engineWindImage.setColorFilter(Color.RED);
                        } else {
                            engineWindImage.setColorFilter(activeColor);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Sorts an angle into eight 45-degree sectors whose borders sit halfway between the compass
     * points. For example 22 gives 0, 23 gives 1, 200 gives 4 and 300 gives 7.
     */
    public int compassSector(int angle) {
        int sector = 0;
        // The first test catches every value from 337.5 up, 360 and beyond included, and every
        // value below 22.5, negatives included, so -100 and 400 both give sector 0.
        if (angle >= 337.5 || angle < 22.5 ) { sector = 0;}
        else if (angle < 67.5) {sector = 1;}
        else if (angle < 112.5) {sector = 2;}
        else if (angle < 157.5) {sector = 3;}
        else if (angle < 202.5) {sector = 4;}
        else if (angle < 247.5) {sector = 5;}
        else if (angle < 292.5) {sector = 6;}
        else  {sector = 7;}
        return sector;
    }

    /**
     * When the GW fresh flag is set, takes the current GW angle and speed as the anchor snapshot,
     * marks anchorActive and returns 8 (bit 3). Otherwise it returns 0 and changes nothing. Each
     * call made while the flag stays set overwrites the snapshot again.
     */
    public Integer captureAnchorWind() {
        // The mask starts at 0 and gains bit 3 only when a snapshot is taken.
        Integer mask = 0;
        if ((Boolean)getValue(keyGwFresh)) {
            // anchorActive is written directly, without the lock, while the snapshot values go
            // through setValue.
            anchorActive = true;
            setValue(keyAnchorAngle, (Integer) getValue(keyGwAngle));
            setValue(keyAnchorSpeed, (Double) getValue(keyGwSpeed));

            // Uses the same formatting as updateAnchorInitial, so the snapshot looks the same
            // whichever of the two drew it.
            if (anchorInitialVisible) {
                DecimalFormat df2 = new DecimalFormat("0.0");
                Integer windDir;
                String angleFormatted;
                String speedFormatted;
                windDir = (Integer) getValue(keyAnchorAngle);
                angleFormatted = windDir.toString() + "\u00B0";
                anchorInitialGwAngleText.setText(angleFormatted);

                speedFormatted = df2.format(UnitConverter.getSpeedValue(keyAnchorSpeed));
                anchorInitialGwSpeedText.setText(speedFormatted);
                anchorGwUnitsText.setText(UnitConverter.getWindSpeedUnitLabel());
            }

            // Shift binds tighter than |, so this is mask | 8, which gives 8.
            mask = mask | 1 << 3;
        }
        return mask;
    }

    /**
     * Clears anchorActive, so updateAnchorInitial stops redrawing, and puts placeholder text in
     * the angle and speed fields. The stored anchor angle and speed and the units text stay as
     * they were.
     */
    public void resetAnchorInitialView() {
        anchorActive = false;
        if (anchorInitialVisible) {
            anchorInitialGwAngleText.setText(placeholderText);
            anchorInitialGwSpeedText.setText(speedUnitsLabel);
        }
    }
}
