package de.renrator.telid300interface;

import java.util.Calendar;

/**
 * Either a full start configuration or a stop request; getIsStopSelected tells which, and the
 * other getters only carry set values for start instances.
 */
public class TELIDProgramParameters {
    private Calendar startTime;
    private Calendar stopTime;
    private int intervalSeconds;
    private int limitMin;
    private int limitMax;
    private double shockThreshold;
    private int physicalSizesMask;
    private String remarks;

    /**
     * Fixed at construction: false for the public constructor, true only for
     * getStopParametersInstance.
     */
    private final boolean stopSelected;

    /***
     * Creates a start parameters instance
     *
     * @param _start Logging start time
     * @param _stop Logging stop time
     * @param _intervalSeconds Logging interval [s]
     * @param _limitMin Lower limit for alarm
     * @param _limitMax Upper limit for alarm
     * @param _shockThreshold Acceleration threshold that has to be overcome for setting the shock bit
     * @param _selectedSizes The physical values to log
     * @param _remarksString A comment for the logging process
     */
    public TELIDProgramParameters(Calendar _start, Calendar _stop, int _intervalSeconds, int _limitMin, int _limitMax, double _shockThreshold,
                                  int _selectedSizes, String _remarksString) {
        // Stored without validation; the Calendars are kept by reference, not copied.
        this.startTime = _start;
        this.stopTime = _stop;
        this.intervalSeconds = _intervalSeconds;
        this.limitMin = _limitMin;
        this.limitMax = _limitMax;
        this.shockThreshold = _shockThreshold;
        this.physicalSizesMask = _selectedSizes;
        this.remarks = _remarksString;

        this.stopSelected = false;
    }

    /***
     * Creates a programm parameter instance for stopping an ongoing logging process
     *
     * @return TELIDProgramParameters instance for stopping an ongoing logging process
     */
    public static TELIDProgramParameters getStopParametersInstance() {
        return new TELIDProgramParameters();
    }

    /***
     * Creates a programm parameter instance for stopping an ongoing logging process
     */
    private TELIDProgramParameters() {
        // All other fields keep Java defaults: null times and remarks, zero interval, limits, mask
        // and threshold.
        this.stopSelected = true;
    }


    /***
     * Checks if stop parameters are selected
     *
     * @return True if the parameters are for stopping the ongoing log
     */
    public boolean getIsStopSelected() {
        return this.stopSelected;
    }


    /***
     * Gets the selected start parameters
     *
     * @return A Calendar instance representing the logging start time
     */
    public Calendar getStartTime() {
        return this.startTime;
    }

    /***
     * Gets the selected stop parameters
     *
     * @return A Calendar instance representing the logging stop time
     */
    public Calendar getStopTime() {
        return this.stopTime;
    }

    /***
     * Gets the selected interval parameters (in seconds)
     *
     * @return An integer representing the logging's interval in seconds
     */
    public int getIntervalSeconds() {
        return this.intervalSeconds;
    }

    /***
     * Gets the selected lower threshold for alarm
     *
     * @return An integer representing the lower threshold
     */
    public int getLimitMin() {
        return this.limitMin;
    }

    /***
     * Gets the selected upper threshold for alarm
     *
     * @return An integer representing the upper threshold
     */
    public int getLimitMax() {
        return this.limitMax;
    }

    /***
     * Gets the physical sizes to log
     *
     * @return An integer representing a physical quantities mask
     */
    public int getPhysicalSizesMask() {
        return this.physicalSizesMask;
    }

    /***
     * Gets the shock threshold
     *
     * @return A byte representing the threshold (acceleration)
     */
    public byte getShockThresholdByte() {
        // Narrowing cast: the fraction is dropped toward zero and values outside byte range wrap,
        // e.g. 2.9 gives 2 and 300.0 gives 44; NaN gives 0.
        return (byte) this.shockThreshold;
    }

    /***
     * Gets a remarks string for the logging
     *
     * @return A string with remarks
     */
    public String getRemarksString() {
        return this.remarks;
    }
}
