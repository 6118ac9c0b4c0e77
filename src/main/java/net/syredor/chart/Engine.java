/*
 * Holds each engine's telemetry values and freshness times, and keeps in static fields the gauge
 * ranges, colored bands, shared total-fuel reading and one shared set of widgets that every engine
 * draws into. initEngines builds the engines array, whose constructors also reset the shared
 * static settings. bindViews must then run on an activity so the display methods have views to
 * write to, and updateGauges reapplies ranges and bands after they change. Values arrive through
 * setField and setTotalFuel, each guarded by its own semaphore. expireStale clears fresh flags,
 * updateDisplay recolors stale or timed-out fields, refreshText writes fresh values, and
 * computeChangeMask compares values against the last-seen copies that reset() initializes.
 */
package net.syredor.chart;

import android.app.Activity;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

import net.syredor.activities.R;
import net.syredor.adapters.UnitConverter;
import net.syredor.views.SeaWiGauge;

/**
 * Widget, color and range fields are static, so all instances share one set of views, and
 * whichever engine calls updateDisplay or refreshText decides what they show.
 */
public class Engine
{
    public static Boolean enabled;
    public static Boolean enabledDefault = true;
    public static Integer defaultCount = 2;
    public static Integer elapsedTimeBetweenEngines;
    public static Float watertempGaugeMinDisplay, watertempGaugeMaxDisplay, oilPressureGaugeMinDisplay, oilPressureGaugeMaxDisplay;

    /**
     * Dial ranges passed to setRange by bindViews and updateGauges. Each constructor call sets
     * them to 0–5000, 50–100, 30–80 and 9.5–16.5.
     */
    public static Integer rpmMin, rpmMax;
    public static Float alternatorMin, alternatorMax;
    public static Float watertempMin, watertempMax;
    public static Float spareRangeMin, spareRangeMax;
    public static Float oilPressureMin, oilPressureMax;
    public static Float spareRange2Min, spareRange2Max;

    /**
     * Each band is a min/max pair plus this flag, which goes as the fourth argument of
     * SeaWiGauge.setBand. Water temperature uses bands 0 to 3; the other gauges use 1 to 3.
     */
    public static Boolean rpmBand1Enabled, rpmBand2Enabled, rpmBand3Enabled;
    public static Boolean watertempBand1Enabled, watertempBand0Enabled, watertempBand2Enabled, watertempBand3Enabled;
    public static Boolean oilBand1Enabled, oilBand2Enabled, oilBand3Enabled;
    public static Boolean fuelBand1Enabled, fuelBand2Enabled, fuelBand3Enabled;
    public static Boolean alternatorBand1Enabled, alternatorBand2Enabled, alternatorBand3Enabled;

    public static Integer rpmBand1Min, rpmBand1Max, rpmBand2Min, rpmBand2Max, rpmBand3Min, rpmBand3Max;
    public static Float watertempBand1Min, watertempBand1Max, watertempBand0Min, watertempBand0Max;
    public static Float watertempBand2Min, watertempBand2Max, watertempBand3Min, watertempBand3Max;
    /**
     * The constructor sets each Default pair equal to its working band. Only the working fields
     * are passed to the gauges in this class.
     */
    public static Float watertempBand1DefaultMin, watertempBand1DefaultMax, watertempBand0DefaultMin, watertempBand0DefaultMax;
    public static Float watertempBand2DefaultMin, watertempBand2DefaultMax, watertempBand3DefaultMin, watertempBand3DefaultMax;
    public static Float oilBand1Min, oilBand1Max, oilBand2Min, oilBand2Max, oilBand3Min, oilBand3Max;
    public static Float oilBand1DefaultMin, oilBand1DefaultMax, oilBand2DefaultMin, oilBand2DefaultMax, oilBand3DefaultMin, oilBand3DefaultMax;
    public static Float fuelBand1Min, fuelBand1Max, fuelBand2Min, fuelBand2Max, fuelBand3Min, fuelBand3Max;
    public static Float alternatorBand1Min, alternatorBand1Max, alternatorBand2Min, alternatorBand2Max;
    public static Float alternatorBand3Min, alternatorBand3Max;

    /**
     * Unlike the per-engine fresh flags these are static, so clearing totalFuelFresh in any
     * engine's expireStale affects every engine.
     */
    public static Boolean totalFuelFresh;
    public static Long totalFuelTimestamp;

    /**
     * Filled by initEngines, with each element's engineIndex equal to its position.
     */
    public static Engine[] engines;

    /**
     * Guards the totalFuelValue/totalFuelGaugeValue pair between setTotalFuel, refreshText and
     * computeChangeMask. It is created in the constructor, so it is null until at least one Engine
     * exists.
     */
    private static Semaphore staticLock;

    /**
     * The stale delay and the read timeout come from Settings2.staleTimeout and
     * Settings2.lostTimeout as they stand.
     */
    private static Integer staleTimeoutMs = Settings2.staleTimeout;
    private static Integer readTimeoutMs = Settings2.lostTimeout;

    /**
     * Shared by all engines and written only through setTotalFuel. The text value is passed
     * through convertVolume, while the gauge value goes straight to the fixed 0–100 fuel dial.
     * Both start at -1.
     */
    private static Float totalFuelValue, totalFuelGaugeValue;

    /**
     * Set by bindViews. The display methods test these before touching the matching widgets, so a
     * layout without a given view is skipped rather than dereferenced.
     */
    private static Boolean hasNameView, hasRpmView, hasWaterTempView, hasOilPressureView, hasTotalFuelView, hasAlternatorView, hasFuelRateView, hasNmPerLiterView;

    private static TextView nameView, rpmView, watertempView, oilPressureView, totalFuelView, alternatorView, fuelRateView, fuelRateUnitsView, nmPerLiterView, nmPerLiterUnitsView;
    private static SeaWiGauge rpmGauge, watertempGauge, oilPressureGauge, totalFuelGauge, alternatorGauge;

    /**
     * lastTotalFuel is the change-detection copy of the shared totalFuelValue; each engine keeps
     * its own.
     */
    private static Float lastTotalFuel, lastTotalFuelInt;

    /**
     * Chosen in bindViews; updateDisplay and refreshText pick among them by each field's freshness
     * and age.
     */
    private static int activeColor, staleColor, noDataColor;
    /**
     * String resource shown in place of a value once a field has passed the read timeout, and as
     * the nm-per-liter text when no speed source qualifies.
     */
    private static String depthLabel;

    /**
     * Last-seen snapshots for computeChangeMask. They are null until reset() runs, so reset must
     * come before the first computeChangeMask, or unboxing will throw.
     */
    private Integer lastRpm;
    private Double lastWatertemp;
    private Double lastOilPressure;
    private Double lastAlternator;
    private Double lastFuelRate;

    /**
     * Per-instance semaphore with one permit that serializes setField writes on this engine.
     */
    private Semaphore lock = new Semaphore(1);

    private Integer engineIndex;

    private Boolean hasName;
    private String name;
    /**
     * The constructor starts values at sentinel numbers such as -1, 65535.0 and 32767.0 and
     * statuses at 0, and reset() uses the same sentinels for the matching snapshots.
     */
    private Integer rpm, rpmStatus;
    private Double oilPressure;
    private Integer oilPressureStatus;
    private Double oilPressureRaw;
    private Integer oilPressureAux;
    private Double watertemp;
    private Integer watertempStatus;
    private Double alternatorVolts;
    private Integer alternatorStatus;
    private Double fuelRate;
    private Integer fuelRateStatus;
    private Integer rpmRaw, rpmAux;
    private Double watertempRaw;
    private Integer watertempAux;
    private Double alternatorRaw;
    private Integer alternatorAux;
    private Integer fuelRawA, fuelRawB;
    private Integer fuelRawC, fuelRawD;
    private Float totalFuel;
    private Integer totalFuelStatus;
    private Float nmPerLiterValue;
    private Integer nmPerLiterStatus;
    private Float speedValue;
    private Integer speedStatus;
    private Float pressureValue;
    private Integer pressureStatus;

    /**
     * Times are milliseconds compared against Calendar.getInstance().getTimeInMillis(). Outside
     * the constructor, this class only clears the fresh flags in expireStale and sets the
     * nmPerLiter pair in refreshText, so callers must set the rest when data arrives.
     */
    public Long rpmTimestamp;
    public Boolean rpmFresh;
    public Long watertempTimestamp;
    public Boolean watertempFresh;
    public Long oilPressureTimestamp;
    public Boolean oilPressureFresh;
    public Long alternatorTimestamp;
    public Boolean alternatorFresh;
    public Long fuelRateTimestamp;
    public Boolean fuelRateFresh;
    public Long auxTimestamp1;
    public Boolean auxFresh1;
    public Long auxTimestamp2;
    public Boolean auxFresh2;
    public Long auxTimestamp3;
    public Boolean auxFresh3;
    public Long auxTimestamp4;
    public Boolean auxFresh4;
    public Long nmPerLiterTimestamp;
    public Boolean nmPerLiterFresh;

    /**
     * Sets this engine's values to their starting sentinels. Because ranges, bands, staticLock and
     * the total-fuel fields are static, each construction also resets those shared settings and
     * creates a new staticLock. With initEngines(2), the second engine rewrites the same values
     * the first one set.
     */
    public Engine(int i)
    {
        staticLock = new Semaphore(1);
        engineIndex = i;

        hasName = false;
        name = "Engine name";
        rpm = -1;
        rpmStatus = 0;
        oilPressure = 65535.0d;
        oilPressureStatus = 0;
        oilPressureRaw = 65535.0d;
        oilPressureAux = 0;
        watertemp = 65535.0d;
        watertempStatus = 0;
        alternatorVolts = 32767.0d;
        alternatorStatus = 0;
        fuelRate = 32767.0d;
        fuelRateStatus = 0;
        rpmRaw = -1;
        rpmAux = 0;
        watertempRaw = 32767.0d;
        watertempAux = 0;
        alternatorRaw = 32767.0d;
        alternatorAux = 0;
        fuelRawA = -1;
        fuelRawB = 0;
        fuelRawC = -1;
        fuelRawD = 0;
        totalFuel = 65535.0f;
        totalFuelStatus = 0;
        nmPerLiterValue = 65535.0f;
        nmPerLiterStatus = 0;
        speedValue = 65535.0f;
        speedStatus = 0;
        pressureValue = 65535.0f;
        pressureStatus = 0;
        // Starting at -1, which matches reset()'s lastTotalFuel, so computeChangeMask reports no
        // fuel change until setTotalFuel stores a different value.
        totalFuelValue = -1.0f;
        totalFuelGaugeValue = -1.0f;

        // Because these fields are static, any value written to them before an Engine is
        // constructed is overwritten here. updateGauges or bindViews must run after new values are
        // written for the dials to show them.
        rpmMin = 0;
        rpmMax = 5000;
        watertempMin = 50.0f;
        watertempMax = 100.0f;
        oilPressureMin = 30.0f;
        oilPressureMax = 80.0f;
        alternatorMin = 9.5f;
        alternatorMax = 16.5f;

        // Of the rpm bands, only band 3 (3500–5000) starts enabled. Bands 1 and 2 cover 800–3000
        // and 0–800.
        rpmBand1Enabled = false;
        rpmBand1Min = 800;
        rpmBand1Max = 3000;
        rpmBand2Enabled = false;
        rpmBand2Min = 0;
        rpmBand2Max = 800;
        rpmBand3Enabled = true;
        rpmBand3Min = 3500;
        rpmBand3Max = 5000;

        // Bands 0, 1 and 2 (50–55, 55–95, 95–100) start enabled and together span the whole 50–100
        // water range. Band 3 repeats band 2's span but starts disabled.
        watertempBand1Enabled = true;
        watertempBand1DefaultMin = 55.0f;
        watertempBand1DefaultMax = 95.0f;
        watertempBand1Min = 55.0f;
        watertempBand1Max = 95.0f;
        watertempBand0Enabled = true;
        watertempBand0DefaultMin = 50.0f;
        watertempBand0DefaultMax = 55.0f;
        watertempBand0Min = 50.0f;
        watertempBand0Max = 55.0f;
        watertempBand2Enabled = true;
        watertempBand2DefaultMin = 95.0f;
        watertempBand2DefaultMax = 100.0f;
        watertempBand2Min = 95.0f;
        watertempBand2Max = 100.0f;
        watertempBand3Enabled = false;
        watertempBand3DefaultMin = 95.0f;
        watertempBand3DefaultMax = 100.0f;
        watertempBand3Min = 95.0f;
        watertempBand3Max = 100.0f;

        // Only oil band 1 (45–65) starts enabled, inside the 30–80 dial range.
        oilBand1Enabled = true;
        oilBand1DefaultMin = 45.0f;
        oilBand1DefaultMax = 65.0f;
        oilBand1Min = 45.0f;
        oilBand1Max = 65.0f;
        oilBand2Enabled = false;
        oilBand2DefaultMin = 30.0f;
        oilBand2DefaultMax = 40.0f;
        oilBand2Min = 30.0f;
        oilBand2Max = 40.0f;
        oilBand3Enabled = false;
        oilBand3DefaultMin = 70.0f;
        oilBand3DefaultMax = 80.0f;
        oilBand3Min = 70.0f;
        oilBand3Max = 80.0f;

        // Fuel bands sit on the fixed 0–100 fuel scale, and only band 2 (0–15) starts enabled.
        fuelBand1Enabled = false;
        fuelBand1Min = 15.0f;
        fuelBand1Max = 100.0f;
        fuelBand2Enabled = true;
        fuelBand2Min = 0.0f;
        fuelBand2Max = 15.0f;
        fuelBand3Enabled = false;
        fuelBand3Min = 85.0f;
        fuelBand3Max = 100.0f;
        // Only alternator band 1 (11.5–14.5) starts enabled, inside the 9.5–16.5 range.
        alternatorBand1Enabled = true;
        alternatorBand1Min = 11.5f;
        alternatorBand1Max = 14.5f;
        alternatorBand2Enabled = false;
        alternatorBand2Min = 9.5f;
        alternatorBand2Max = 11.5f;
        alternatorBand3Enabled = false;
        alternatorBand3Min = 14.5f;
        alternatorBand3Max = 16.5f;

        // With timestamps at 0, the first updateDisplay finds now greater than 0 plus
        // readTimeoutMs, so each bound field shows the placeholder until data arrives.
        rpmTimestamp = 0L;
        rpmFresh = false;
        watertempTimestamp = 0L;
        watertempFresh = false;
        oilPressureTimestamp = 0L;
        oilPressureFresh = false;
        totalFuelTimestamp = 0L;
        totalFuelFresh = false;
        alternatorTimestamp = 0L;
        alternatorFresh = false;
        fuelRateTimestamp = 0L;
        fuelRateFresh = false;
        auxTimestamp1 = 0L;
        auxFresh1 = false;
        auxTimestamp2 = 0L;
        auxFresh2 = false;
        auxTimestamp3 = 0L;
        auxFresh3 = false;
        auxTimestamp4 = 0L;
        auxFresh4 = false;
        nmPerLiterTimestamp = 0L;
        nmPerLiterFresh = false;
    }

    /**
     * Stores both values under staticLock, so refreshText and computeChangeMask do not read one
     * half of the pair mid-update. An Engine must exist first, since staticLock is created by the
     * constructor.
     */
    public static void setTotalFuel(float val, float gval)
    {
        try
        {
            staticLock.acquire();
        } catch (Exception ex)
        {
        }
        totalFuelValue = val;
        totalFuelGaugeValue = gval;
        staticLock.release();
    }

    /**
     * Looks up each widget by id and binds a group only when its required views are found,
     * recording the result in the matching has*View flag. Gauges take the current static ranges
     * and bands, so this should run after initEngines has set them.
     */
    public static void bindViews(Activity activity)
    {
        TextView nameText = (TextView) activity.findViewById(R.id.enginename);
        TextView rpmText = (TextView) activity.findViewById(R.id.rpmvalue);
        SeaWiGauge rpmDial = (SeaWiGauge) activity.findViewById(R.id.rpm);
        TextView watertempText = (TextView) activity.findViewById(R.id.watertempvalue);
        SeaWiGauge watertempDial = (SeaWiGauge) activity.findViewById(R.id.watertemp);
        TextView oilPressureText = (TextView) activity.findViewById(R.id.oilpressurevalue);
        SeaWiGauge oilPressureDial = (SeaWiGauge) activity.findViewById(R.id.oilpressure);
        TextView totalFuelText = (TextView) activity.findViewById(R.id.totalfuelvalue);
        SeaWiGauge totalFuelDial = (SeaWiGauge) activity.findViewById(R.id.totalfuel);
        TextView alternatorText = (TextView) activity.findViewById(R.id.alternatorvalue);
        SeaWiGauge alternatorDial = (SeaWiGauge) activity.findViewById(R.id.alternator);
        TextView fuelRateText = (TextView) activity.findViewById(R.id.fuelrate);
        TextView fuelRateUnitsText = (TextView) activity.findViewById(R.id.fuelrateunits);
        TextView nmPerLiterText = (TextView) activity.findViewById(R.id.nmperliter);
        TextView nmPerLiterUnitsText = (TextView) activity.findViewById(R.id.nmperliterunits);
        String noDataText = activity.getResources().getString(R.string.depth);

        // In simulation mode fresh values draw in pale red instead of lime.
        activeColor = (Settings2.simulationMode) ? Settings2.colorPaleRed : Settings2.colorLime;
        staleColor = Settings2.colorOrange;
        // noDataColor is taken from Settings2.staleDataColor as it stands.
        noDataColor = Settings2.staleDataColor;
        depthLabel = noDataText;

        hasNameView = false;
        if (nameText != null)
        {
            nameView = nameText;
            hasNameView = true;
        }

        hasRpmView = false;
        // The rpm, water and oil groups need both the text view and the dial to be present before
        // they are bound.
        if (rpmText != null && rpmDial != null)
        {
            rpmView = rpmText;
            rpmGauge = rpmDial;
            // The rpm limits are Integers, so the int form of setRange and setBand is used here,
            // whereas the other gauges pass Floats.
            rpmGauge.setRange(rpmMin.intValue(), rpmMax.intValue());
            rpmGauge.setNicks(10);
            rpmGauge.setBand(1, rpmBand1Min.intValue(), rpmBand1Max.intValue(), rpmBand1Enabled);
            rpmGauge.setBand(2, rpmBand2Min.intValue(), rpmBand2Max.intValue(), rpmBand2Enabled);
            rpmGauge.setBand(3, rpmBand3Min.intValue(), rpmBand3Max.intValue(), rpmBand3Enabled);
            hasRpmView = true;
        }

        hasWaterTempView = false;
        if (watertempText != null && watertempDial != null)
        {
            watertempView = watertempText;
            watertempGauge = watertempDial;
            watertempGauge.setRange(watertempMin, watertempMax);
            watertempGauge.setNicks(10);
            watertempGauge.setBand(1, watertempBand1Min, watertempBand1Max, watertempBand1Enabled);
            watertempGauge.setBand(0, watertempBand0Min, watertempBand0Max, watertempBand0Enabled);
            watertempGauge.setBand(2, watertempBand2Min, watertempBand2Max, watertempBand2Enabled);
            watertempGauge.setBand(3, watertempBand3Min, watertempBand3Max, watertempBand3Enabled);
            hasWaterTempView = true;
        }

        hasOilPressureView = false;
        if (oilPressureText != null && oilPressureDial != null)
        {
            oilPressureView = oilPressureText;
            oilPressureGauge = oilPressureDial;
            oilPressureGauge.setRange(oilPressureMin, oilPressureMax);
            oilPressureGauge.setNicks(10);
            oilPressureGauge.setBand(1, oilBand1Min, oilBand1Max, oilBand1Enabled);
            oilPressureGauge.setBand(2, oilBand2Min, oilBand2Max, oilBand2Enabled);
            oilPressureGauge.setBand(3, oilBand3Min, oilBand3Max, oilBand3Enabled);
            hasOilPressureView = true;
        }

        hasTotalFuelView = false;
        if (totalFuelText != null && totalFuelDial != null)
        {
            totalFuelView = totalFuelText;
            totalFuelGauge = totalFuelDial;
            // The fuel gauge range is fixed at 0–100 and is not tied to any setting. updateGauges
            // reapplies only its bands.
            totalFuelGauge.setRange(0.0f, 100.0f);
            totalFuelGauge.setNicks(10);
            totalFuelGauge.setBand(1, fuelBand1Min, fuelBand1Max, fuelBand1Enabled);
            totalFuelGauge.setBand(2, fuelBand2Min, fuelBand2Max, fuelBand2Enabled);
            totalFuelGauge.setBand(3, fuelBand3Min, fuelBand3Max, fuelBand3Enabled);
            hasTotalFuelView = true;
        }

        hasAlternatorView = false;
        // The alternator group is checked on its text view alone, and its dial is configured
        // directly; hasAlternatorView then also governs the alternatorGauge calls in updateDisplay
        // and refreshText.
        if (alternatorText != null)
        {
            alternatorView = alternatorText;
            alternatorGauge = alternatorDial;
            alternatorGauge.setRange(alternatorMin, alternatorMax);
            alternatorGauge.setNicks(10);
            alternatorGauge.setBand(1, alternatorBand1Min, alternatorBand1Max, alternatorBand1Enabled);
            alternatorGauge.setBand(2, alternatorBand2Min, alternatorBand2Max, alternatorBand2Enabled);
            alternatorGauge.setBand(3, alternatorBand3Min, alternatorBand3Max, alternatorBand3Enabled);
            hasAlternatorView = true;
        }

        hasFuelRateView = false;
        // Fuel rate and nm per liter have no dial, only a value view and a unit view, and both are
        // gated by the value view.
        if (fuelRateText != null)
        {
            fuelRateView = fuelRateText;
            fuelRateUnitsView = fuelRateUnitsText;
            hasFuelRateView = true;
        }

        hasNmPerLiterView = false;
        if (nmPerLiterText != null)
        {
            nmPerLiterView = nmPerLiterText;
            nmPerLiterUnitsView = nmPerLiterUnitsText;
            hasNmPerLiterView = true;
        }
    }

    /**
     * Creates engines 0 to maxEngineCount-1. A count of 0 gives an empty array and constructs no
     * Engine, which leaves staticLock and the static ranges unset. A negative count throws
     * NegativeArraySizeException.
     */
    public static void initEngines(Integer maxEngineCount)
    {
        engines = new Engine[maxEngineCount];
        for (int i = 0; i < maxEngineCount; ++i)
        {
            engines[i] = new Engine(i);
        }
    }

    /**
     * Pushes the current static ranges and bands into every bound gauge. It tests the gauge fields
     * for null rather than the has*View flags, so any gauge stored by an earlier bindViews is
     * updated.
     */
    public static void updateGauges()
    {
        if (rpmGauge != null)
        {
            rpmGauge.setRange(rpmMin.intValue(), rpmMax.intValue());
            rpmGauge.setBand(1, rpmBand1Min.intValue(), rpmBand1Max.intValue(), rpmBand1Enabled);
            rpmGauge.setBand(2, rpmBand2Min.intValue(), rpmBand2Max.intValue(), rpmBand2Enabled);
            rpmGauge.setBand(3, rpmBand3Min.intValue(), rpmBand3Max.intValue(), rpmBand3Enabled);
        }

        if (watertempGauge != null)
        {
            watertempGauge.setRange(watertempMin, watertempMax);
            watertempGauge.setBand(1, watertempBand1Min, watertempBand1Max, watertempBand1Enabled);
            watertempGauge.setBand(0, watertempBand0Min, watertempBand0Max, watertempBand0Enabled);
            watertempGauge.setBand(2, watertempBand2Min, watertempBand2Max, watertempBand2Enabled);
            watertempGauge.setBand(3, watertempBand3Min, watertempBand3Max, watertempBand3Enabled);
        }

        if (oilPressureGauge != null)
        {
            oilPressureGauge.setRange(oilPressureMin, oilPressureMax);
            oilPressureGauge.setBand(1, oilBand1Min, oilBand1Max, oilBand1Enabled);
            oilPressureGauge.setBand(2, oilBand2Min, oilBand2Max, oilBand2Enabled);
            oilPressureGauge.setBand(3, oilBand3Min, oilBand3Max, oilBand3Enabled);
        }

        if (totalFuelGauge != null)
        {
            totalFuelGauge.setBand(1, fuelBand1Min, fuelBand1Max, fuelBand1Enabled);
            totalFuelGauge.setBand(2, fuelBand2Min, fuelBand2Max, fuelBand2Enabled);
            totalFuelGauge.setBand(3, fuelBand3Min, fuelBand3Max, fuelBand3Enabled);
        }

        if (alternatorGauge != null)
        {
            alternatorGauge.setRange(alternatorMin, alternatorMax);
            alternatorGauge.setBand(1, alternatorBand1Min, alternatorBand1Max, alternatorBand1Enabled);
            alternatorGauge.setBand(2, alternatorBand2Min, alternatorBand2Max, alternatorBand2Enabled);
            alternatorGauge.setBand(3, alternatorBand3Min, alternatorBand3Max, alternatorBand3Enabled);
        }
    }

    /**
     * Returns the boxed field for an index, using the same numbering as setField; for example
     * getValue(2) returns rpm, which is -1 before any data. An unknown index returns null. Reads
     * do not take the instance lock.
     */
    public Object getValue(int fieldIndex)
    {
        switch (fieldIndex)
        {
            case 0:
                return engineIndex;
            case 1:
                return name;
            case 2:
                return rpm;
            case 3:
                return rpmStatus;
            case 4:
                return oilPressure;
            case 5:
                return oilPressureStatus;
            case 6:
                return watertemp;
            case 7:
                return watertempStatus;
            case 8:
                return alternatorVolts;
            case 9:
                return alternatorStatus;
            case 10:
                return fuelRate;
            case 11:
                return fuelRateStatus;
            case 12:
                return totalFuel;
            case 13:
                return totalFuelStatus;
            case 14:
                return nmPerLiterValue;
            case 15:
                return nmPerLiterStatus;
            case 16:
                return speedValue;
            case 17:
                return speedStatus;
            case 18:
                return pressureValue;
            case 19:
                return pressureStatus;
        }


        return null;
    }


    /**
     * Sets each snapshot to the same sentinel its value starts at in the constructor (rpm -1
     * against -1, watertemp 65535 against 65535, fuelRate 32767 against 32767, totalFuel -1
     * against -1). The first computeChangeMask after construction and reset therefore reports
     * nothing until a value actually changes.
     */
    public void reset()
    {
        lastRpm = -1;
        lastWatertemp = 65535.0;
        lastOilPressure = 65535.0d;
        lastAlternator = 32767.0d;
        lastFuelRate = 32767.0d;
        lastTotalFuelInt = 32767.0f;
        lastTotalFuel = -1.0f;
    }

    /**
     * The index matches getValue, and val must be of the field's boxed type: Integer for 0, 2, 3,
     * 5, 7, 9, 11, 13, 15, 17 and 19, String for 1, Double for 4, 6, 8 and 10, and Float for 12,
     * 14, 16 and 18. An unknown index changes nothing.
     */
    public void setField(int fieldIndex, Object val)
    {
        try
        {
            lock.acquire();
        } catch (Exception ex)
        {
        }
        // Only the value is stored. Timestamps and fresh flags are left alone, so the caller must
        // update them for updateDisplay and refreshText to treat the new value as fresh.
        switch (fieldIndex)
        {
            case 0:
                engineIndex = (Integer) val;
                break;
            case 1:
                name = (String) val;
                break;
            case 2:
                rpm = (Integer) val;
                break;
            case 3:
                rpmStatus = (Integer) val;
                break;
            case 4:
                oilPressure = (Double) val;
                break;
            case 5:
                oilPressureStatus = (Integer) val;
                break;
            case 6:
                watertemp = (Double) val;
                break;
            case 7:
                watertempStatus = (Integer) val;
                break;
            case 8:
                alternatorVolts = (Double) val;
                break;
            case 9:
                alternatorStatus = (Integer) val;
                break;
            case 10:
                fuelRate = (Double) val;
                break;
            case 11:
                fuelRateStatus = (Integer) val;
                break;
            case 12:
                totalFuel = (Float) val;
                break;
            case 13:
                totalFuelStatus = (Integer) val;
                break;
            case 14:
                nmPerLiterValue = (Float) val;
                break;
            case 15:
                nmPerLiterStatus = (Integer) val;
                break;
            case 16:
                speedValue = (Float) val;
                break;
            case 17:
                speedStatus = (Integer) val;
                break;
            case 18:
                pressureValue = (Float) val;
                break;
            case 19:
                pressureStatus = (Integer) val;
                break;
        }
        lock.release();
    }

    /**
     * Clears any fresh flag whose timestamp is older than staleTimeoutMs. It does not set any flag
     * to true, so freshness returns only when a timestamp and flag are set again elsewhere.
     */
    public void expireStale()
    {
        // A single Calendar instance holds one moment, so every comparison below uses the same
        // current time.
        Calendar c = Calendar.getInstance();
        // The comparison is strict: with staleTimeoutMs 3000 and rpmTimestamp 10000, the value is
        // still fresh at 13000 and expires at 13001.
        if (c.getTimeInMillis() > (rpmTimestamp + staleTimeoutMs)) rpmFresh = false;
        if (c.getTimeInMillis() > (watertempTimestamp + staleTimeoutMs)) watertempFresh = false;
        if (c.getTimeInMillis() > (oilPressureTimestamp + staleTimeoutMs)) oilPressureFresh = false;
        if (c.getTimeInMillis() > (totalFuelTimestamp + staleTimeoutMs)) totalFuelFresh = false;
        if (c.getTimeInMillis() > (alternatorTimestamp + staleTimeoutMs)) alternatorFresh = false;
        if (c.getTimeInMillis() > (fuelRateTimestamp + staleTimeoutMs)) fuelRateFresh = false;
        if (c.getTimeInMillis() > (auxTimestamp1 + staleTimeoutMs)) auxFresh1 = false;
        if (c.getTimeInMillis() > (auxTimestamp2 + staleTimeoutMs)) auxFresh2 = false;
        if (c.getTimeInMillis() > (auxTimestamp3 + staleTimeoutMs)) auxFresh3 = false;
        if (c.getTimeInMillis() > (auxTimestamp4 + staleTimeoutMs)) auxFresh4 = false;
        if (c.getTimeInMillis() > (nmPerLiterTimestamp + staleTimeoutMs)) nmPerLiterFresh = false;
    }

    /**
     * For each bound field, a fresh value gets the active color. A value that is not fresh keeps
     * its last text in the stale color until readTimeoutMs has passed, then switches to the
     * placeholder and moves its gauge to the bottom of its range. For example, with readTimeoutMs
     * 10000 and rpmTimestamp 5000, a non-fresh rpm is stale at 12000 and shows the placeholder at
     * 15001. Fresh numbers are written by refreshText, not here.
     */
    public void updateDisplay()
    {
        // One time snapshot serves every field's timeout check in this pass.
        Calendar c = Calendar.getInstance();

        // Values not fresh: stale color, or the placeholder once the read timeout has passed
        if (!rpmFresh)
        {
            if (hasRpmView)
            {
                if (c.getTimeInMillis() > (rpmTimestamp + readTimeoutMs))
                {
                    rpmView.setTextColor(noDataColor);
                    rpmView.setText(depthLabel);
                    rpmGauge.setPaintColors(noDataColor);
                    // The dial is parked at rpmMin so it does not keep pointing at the last
                    // reading.
                    rpmGauge.setValue(rpmMin.intValue());
                } else
                {
                    rpmView.setTextColor(staleColor);
                    rpmGauge.setPaintColors(staleColor);
                }
            }
        } else
        {
            if (hasRpmView)
            {
                rpmView.setTextColor(activeColor);
                rpmGauge.setPaintColors(activeColor);
            }
        }

        if (!watertempFresh)
        {
            if (hasWaterTempView)
            {
                if (c.getTimeInMillis() > (watertempTimestamp + readTimeoutMs))
                {
                    watertempView.setTextColor(noDataColor);
                    watertempView.setText(depthLabel + " " + UnitConverter.getTemperatureUnitLabel());
                    watertempGauge.setPaintColors(noDataColor);
                    watertempGauge.setValue(watertempMin);
                } else
                {
                    watertempView.setTextColor(staleColor);
                    watertempGauge.setPaintColors(staleColor);
                }
            }
        } else
        {
            if (hasWaterTempView)
            {
                watertempView.setTextColor(activeColor);
                watertempGauge.setPaintColors(activeColor);
            }
        }

        if (!oilPressureFresh)
        {
            if (hasOilPressureView)
            {
                if (c.getTimeInMillis() > (oilPressureTimestamp + readTimeoutMs))
                {
                    oilPressureView.setTextColor(noDataColor);
                    oilPressureView.setText(depthLabel + " " + UnitConverter.getPressureUnitLabel());
                    oilPressureGauge.setPaintColors(noDataColor);
                    oilPressureGauge.setValue(oilPressureMin);
                } else
                {
                    oilPressureView.setTextColor(staleColor);
                    oilPressureGauge.setPaintColors(staleColor);
                }
            }
        } else
        {
            if (hasOilPressureView)
            {
                oilPressureView.setTextColor(activeColor);
                oilPressureGauge.setPaintColors(activeColor);
            }
        }

        if (!totalFuelFresh)
        {
            if (hasTotalFuelView)
            {
                if (c.getTimeInMillis() > (totalFuelTimestamp + readTimeoutMs))
                {
                    totalFuelView.setTextColor(noDataColor);
                    totalFuelView.setText(depthLabel + " " + UnitConverter.getVolumeUnitLabel());
                    totalFuelGauge.setPaintColors(noDataColor);
                    // The fuel dial's scale is fixed at 0–100, so it parks at 0 rather than at a
                    // configurable minimum.
                    totalFuelGauge.setValue(0.0f);
                } else
                {
                    totalFuelView.setTextColor(staleColor);
                    totalFuelGauge.setPaintColors(staleColor);
                }
            }
        } else
        {
            if (hasTotalFuelView)
            {
                totalFuelView.setTextColor(activeColor);
                totalFuelGauge.setPaintColors(activeColor);
            }
        }

        if (!alternatorFresh)
        {
            if (hasAlternatorView)
            {
                if (c.getTimeInMillis() > (alternatorTimestamp + readTimeoutMs))
                {
                    alternatorView.setTextColor(noDataColor);
                    // Alternator text has no unit conversion, so the placeholder carries a literal
                    // V unit.
                    alternatorView.setText(depthLabel + " V");
                    alternatorGauge.setPaintColors(noDataColor);
                    alternatorGauge.setValue(alternatorMin);
                } else
                {
                    alternatorView.setTextColor(staleColor);
                    alternatorGauge.setPaintColors(staleColor);
                }
            }
        } else
        {
            if (hasAlternatorView)
            {
                alternatorView.setTextColor(activeColor);
                alternatorGauge.setPaintColors(activeColor);
            }
        }

        if (!fuelRateFresh)
        {
            if (hasFuelRateView)
            {
                if (c.getTimeInMillis() > (fuelRateTimestamp + readTimeoutMs))
                {
                    fuelRateView.setTextColor(noDataColor);
                    // The placeholder here has no unit appended, and the separate units view is
                    // only recolored.
                    fuelRateView.setText(depthLabel);
                    fuelRateUnitsView.setTextColor(noDataColor);
                } else
                {
                    fuelRateView.setTextColor(staleColor);
                    fuelRateUnitsView.setTextColor(staleColor);
                }
            }
        } else
        {
            if (hasFuelRateView)
            {
                fuelRateView.setTextColor(activeColor);
                fuelRateUnitsView.setTextColor(activeColor);
            }
        }

        if (!nmPerLiterFresh)
        {
            if (hasNmPerLiterView)
            {
                if (c.getTimeInMillis() > (nmPerLiterTimestamp + readTimeoutMs))
                {
                    nmPerLiterView.setTextColor(noDataColor);
                    nmPerLiterView.setText(depthLabel);
                    nmPerLiterUnitsView.setTextColor(noDataColor);
                } else
                {
                    nmPerLiterView.setTextColor(staleColor);
                    nmPerLiterUnitsView.setTextColor(staleColor);
                }
            }
        } else
        {
            if (hasNmPerLiterView)
            {
                nmPerLiterView.setTextColor(activeColor);
                nmPerLiterUnitsView.setTextColor(activeColor);
            }
        }
    }

    /**
     * Writes formatted text and gauge positions for each bound field that is fresh and leaves the
     * others as updateDisplay set them. Along the way it works out nm per liter, marking it fresh
     * with the current time whenever fuel rate is fresh and a navigation flag is true.
     */
    public void refreshText()
    {
        // Grouping separators and decimal symbols follow the default locale. With comma grouping,
        // df0 formats 2500 as "2,500" and df2 formats 1.5 as "1.50".
        DecimalFormat df0 = new DecimalFormat("#,##0");
        DecimalFormat df1 = new DecimalFormat("#,##0.0");
        DecimalFormat df2 = new DecimalFormat("#,##0.00");

        String s;
        // Only one of these becomes true in a call, and it chooses the speed source for the
        // nm-per-liter quotient; with both false the placeholder is shown.
        Boolean secondary = false;
        Boolean primary = false;

        if (hasNameView)
        {
            nameView.setText(name);
            nameView.setTextColor(activeColor);
        }

        if (hasRpmView && rpmFresh)
        {
            s = df0.format(rpm);
            rpmView.setText(s);
            rpmView.setTextColor(activeColor);
            rpmGauge.setValue(rpm.intValue());
            rpmGauge.setPaintColors(activeColor);
        }
        if (hasWaterTempView && watertempFresh)
        {
            // The text shows the converted temperature, but the gauge receives the raw watertemp.
            // Ranges and bands are therefore in the unconverted unit: a raw 85.0 sits inside the
            // 55–95 band whatever the display unit.
            s = df1.format(UnitConverter.convertTemperature(Float.valueOf(watertemp.floatValue()))) + " " + UnitConverter.getTemperatureUnitLabel();
            watertempView.setText(s);
            watertempView.setTextColor(activeColor);
            watertempGauge.setValue(watertemp.floatValue());
            watertempGauge.setPaintColors(activeColor);
        }
        if (hasOilPressureView && oilPressureFresh)
        {
            // Pressure unit setting 3 gets one decimal place; every other setting is rounded to a
            // whole number.
            if (Settings2.pressureUnits.intValue() == 3)
            {
                s = df1.format(UnitConverter.convertPressure(Float.valueOf(oilPressure.floatValue()))) + " " + UnitConverter.getPressureUnitLabel();
            } else
            {
                s = df0.format(UnitConverter.convertPressure(Float.valueOf(oilPressure.floatValue()))) + " " + UnitConverter.getPressureUnitLabel();
            }
            oilPressureView.setText(s);
            oilPressureView.setTextColor(activeColor);
            // As with water temperature, the gauge takes the raw oil pressure, so it lines up with
            // the unconverted oil ranges and bands.
            oilPressureGauge.setValue(oilPressure.floatValue());
            oilPressureGauge.setPaintColors(activeColor);
        }
        if (hasTotalFuelView && totalFuelFresh)
        {
            try
            {
                // Holding the lock while formatting means setTotalFuel cannot replace
                // totalFuelValue partway through.
                staticLock.acquire();
            } catch (Exception ex)
            {
            }

            s = df1.format(UnitConverter.convertVolume(totalFuelValue.floatValue())) + " " + UnitConverter.getVolumeUnitLabel();
            staticLock.release();

            totalFuelView.setText(s);
            totalFuelView.setTextColor(activeColor);

            totalFuelGauge.setValue(totalFuelGaugeValue);
            totalFuelGauge.setPaintColors(activeColor);
        }
        if (hasAlternatorView && alternatorFresh)
        {
            // Alternator volts are shown as received, with no unit conversion.
            s = df1.format(alternatorVolts) + " V";
            alternatorView.setText(s);
            alternatorView.setTextColor(activeColor);
            alternatorGauge.setValue(alternatorVolts.floatValue());
            alternatorGauge.setPaintColors(activeColor);
        }

        Float speed;
        Calendar c = Calendar.getInstance();

        // If the navSource COG-fresh flag is true, nm per liter is marked fresh, and the primary
        // source qualifies when both speed and fuel rate exceed 0.15 before conversion. Otherwise
        // the same test runs against NavigationData's static getValue results. For example, a
        // speed of 0.1 leaves nm per liter fresh but with no source, so its text becomes the
        // placeholder.
        if (hasFuelRateView && fuelRateFresh)
        {
            if (((Boolean) NavigationData.navSource.getValue(NavigationData.navSource.KEY_COG_FRESH)).booleanValue())
            {
                nmPerLiterFresh = true;
                nmPerLiterTimestamp = c.getTimeInMillis();
                if (((Float) NavigationData.navSource.getValue(NavigationData.navSource.KEY_SPEED)).floatValue() > 0.15 && fuelRate.floatValue() > 0.15)
                {
                    primary = true;
                }
            } else
            {
                if (((Boolean) NavigationData.getValue(-19)).booleanValue())
                {
                    nmPerLiterFresh = true;
                    nmPerLiterTimestamp = c.getTimeInMillis();
                    if (((Float) NavigationData.getValue(3)).floatValue() > 0.15 && fuelRate.floatValue() > 0.15)
                    {
                        secondary = true;
                    }
                }
            }
            // Capacity unit settings 2 and 3 get two decimals and the rest one, so 1.234 shows as
            // "1.23" or "1.2".
            if(Settings2.capacityUnits.intValue() == 2 || Settings2.capacityUnits.intValue() == 3) {
                s = df2.format(UnitConverter.convertVolume(fuelRate.floatValue()));
            }else {
                s = df1.format(UnitConverter.convertVolume(fuelRate.floatValue()));
            }
            fuelRateView.setText(s);
            fuelRateView.setTextColor(activeColor);
            fuelRateUnitsView.setText(UnitConverter.getFuelRateUnitLabel());
            fuelRateUnitsView.setTextColor(activeColor);
        }

        // nmPerLiterFresh can still be true from an earlier call while fuel rate is not fresh now.
        // In that case neither source was chosen and the placeholder is written.
        if (hasNmPerLiterView && nmPerLiterFresh)
        {
            if (primary)
            {
                speed = UnitConverter.convertSpeed((Float) NavigationData.navSource.getValue(NavigationData.navSource.KEY_SPEED));
                // Speed in display units divided by the fuel rate in display volume units: a speed
                // of 6.0 over a converted rate of 2.0 gives "3.0". The 0.15 threshold above keeps
                // the divisor from being zero.
                s = df1.format(speed.floatValue() / UnitConverter.convertVolume(fuelRate.floatValue()).floatValue());
            } else
            {
                if (secondary)
                {
                    // The secondary path divides the water speed in the display unit.
                    speed = UnitConverter.getConvertedWaterSpeed();
                    s = df1.format(speed.floatValue() / UnitConverter.convertVolume(fuelRate.floatValue()).floatValue());
                } else
                {
                    s = depthLabel;
                }
            }
            nmPerLiterView.setText(s);
            nmPerLiterView.setTextColor(activeColor);
            nmPerLiterUnitsView.setText(UnitConverter.getRangeFuelUnitLabel());
            nmPerLiterUnitsView.setTextColor(activeColor);
        }
    }

    public int computeChangeMask()
    {
        // 0x40000: value changed, 0x1000: value no longer fresh
        int m = 0;

        // Each block follows the same pattern. A changed value updates the snapshot and sets
        // 0x40000. If the value is also not fresh, the snapshot goes back to its sentinel and
        // 0x1000 is added, so later calls keep reporting the change. For example, with rpm 1500
        // and lastRpm 1200, a fresh value gives 0x40000, while a non-fresh one gives 0x41000 on
        // every call until it becomes fresh.
        if (rpm.intValue() != lastRpm.intValue())
        {
            lastRpm = rpm;
            m |= 0x40000;
            if (!rpmFresh)
            {
                lastRpm = -1;
                m |= 0x1000;
            }
        }
        if (watertemp.doubleValue() != lastWatertemp.doubleValue())
        {
            lastWatertemp = watertemp;
            m |= 0x40000;
            if (!watertempFresh)
            {
                lastWatertemp = 65535.0;
                m |= 0x1000;
            }
        }
        if (oilPressure.doubleValue() != lastOilPressure.doubleValue())
        {
            lastOilPressure = oilPressure;
            m |= 0x40000;
            if (!oilPressureFresh)
            {
                lastOilPressure = 32767.0d;
                m |= 0x1000;
            }
        }
        try
        {
            staticLock.acquire();
        } catch (Exception ex)
        {
        }
        // totalFuelValue is static, so this compares the shared reading against this engine's own
        // snapshot while holding staticLock, keeping the read consistent with setTotalFuel.
        if (totalFuelValue.floatValue() != lastTotalFuel.floatValue())
        {
            lastTotalFuel = totalFuelValue;
            m |= 0x40000;
            if (!totalFuelFresh)
            {
                lastTotalFuel = -1.0f;
                m |= 0x1000;
            }
        }
        staticLock.release();
        if (alternatorVolts.doubleValue() != lastAlternator.doubleValue())
        {
            lastAlternator = alternatorVolts;
            m |= 0x40000;
            if (!alternatorFresh)
            {
                lastAlternator = 32767.0d;
                m |= 0x1000;
            }
        }
        // Fuel rate is checked with the same pattern; the returned mask is 0 when none of the six
        // values differs from its snapshot.
        if (fuelRate.doubleValue() != lastFuelRate.doubleValue())
        {
            lastFuelRate = fuelRate;
            m |= 0x40000;
            if (!fuelRateFresh)
            {
                lastFuelRate = 32767.0d;
                m |= 0x1000;
            }
        }
        return m;
    }
}
