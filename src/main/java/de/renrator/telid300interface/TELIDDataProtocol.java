package de.renrator.telid300interface;

import de.renrator.telid300interface.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One read-out block: a single timestamp shared by every SensorValue added to it, kept in
 * insertion order.
 */
public class TELIDDataProtocol {

    private final Calendar timestamp;
    private final List<SensorValue> sensorValues;

    /***
     * Creates a new TELIDDataProtocol instance
     * @param _timestamp The timestamp at which all contained SensorValues were read
     */
    public TELIDDataProtocol(Calendar _timestamp) {
        // The Calendar is stored as given, not copied, so later changes by the caller show through
        // getTimestamp.
        timestamp = _timestamp;

        sensorValues = new ArrayList<>();
    }

    /***
     * Adds a new SensorValue to this TELIDDataProtocol
     * @param _type The Type of the SensorValue (internal use)
     * @param _value The floating point value of the SensorValue
     * @param _unit The physical unit of this SensorValue as a String (e.g.: "°C")
     */
    public void addNewValue(int _type, float _value, String _unit) {
        // Duplicates are kept; nothing checks the type, value or unit.
        sensorValues.add(new SensorValue(_type, _value, _unit));
    }


    /***
     * Gets the timestamp of this TELIDDataProtocol
     * @return The timestamp of this TELIDDataProtocol
     */
    public Calendar getTimestamp() {
        return timestamp;
    }

    /***
     * Gets the timestamp of this TELIDDataProtocol as a formatted String
     * @return The timestamp of this TELIDDataProtocol as a formatted String
     */
    public String getTimestampString() {
        return Utils.getDateTimeString(timestamp);
    }


    /***
     * Is currently not being used and always returns 0
     * @return Always 0
     */
    public int getType() {
        return 0;
    }


    /***
     * Gets all contained SensorValues
     * @return All contained SensorValues
     */
    public SensorValue[] getSensorValues() {
        // Returns a fresh array each call, so editing it leaves this protocol unchanged; the
        // SensorValue objects themselves are shared.
        return sensorValues.toArray(new SensorValue[0]);
    }

    /***
     * Gets the SensorValue at the specified index
     * @param _index The index of the SensorValue to get
     * @return The SensorValue at the given index or null if the index is invalid
     */
    public SensorValue getSensorValue(int _index) {
        // Out-of-range indexes, including negatives and size(), yield null instead of an
        // IndexOutOfBoundsException.
        if (_index >= 0 && _index < sensorValues.size()) {
            return sensorValues.get(_index);
        }
        return null;
    }

    /***
     * Gets the number of contained SensorValues
     * @return The number of contained SensorValues
     */
    public int getSensorValueCount() {
        return sensorValues.size();
    }


    /***
     * Is currently not being used and always returns 0.
     * @return Always 0
     */
    public int getBatState() {
        return 0;
    }


    /***
     * Is currently not being used and always returns 0
     * @return Always 0
     */
    public int getState() {
        return 0;
    }



    /***
     * A single SensorValue of a TELIDDataProtocol
     */
    public class SensorValue {
        private final int type;
        private final float value;
        private final String unit;


        SensorValue(int _type, float _value, String _unit) {
            type = _type;
            value = _value;
            unit = _unit;
        }

        /***
         * Gets the type of this SensorValue (internal use)
         * @return The type of this SensorValue
         */
        public int getType() {
            return type;
        }

        /***
         * Gets the value of this SensorValue
         * @return The value of this SensorValue
         */
        public float getValue() {
            return value;
        }

        /***
         * Gets the physical unit of this SensorValue
         * @return The physical unit of this SensorValue
         */
        public String getUnit() {
            return unit;
        }
    }
}
