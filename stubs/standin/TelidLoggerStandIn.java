/*
 * Stand-in for the TELID logger device (not part of the library). It plays Android's tag service
 * for one NFC tag: every NDEF message the library writes is a request, and the stand-in answers by
 * replacing the tag's NDEF message with the response, computed from the state it keeps here.
 */
package standin;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelidLoggerStandIn extends INfcTag.Default {
    /** Largest number of single values in one GetMeasurements answer. */
    private static final int CHUNK = 24;

    public final char model;
    public final String firmware;
    public final String serial;
    /** Times in Unix seconds. */
    public long programTime, startTime, stopTime;
    public int interval = 60;
    public int maxValues = 4000;
    public float limitMin, limitMax;
    public int shockThreshold, sensors;
    public String remarks = "";
    /** Battery voltage and its reference, in hundredths of a volt (v2 layout only). */
    public int battery = 298, batteryReference = 300;
    public byte[] password = new byte[8];
    /** The logged single values, raw, in the order the logger stores them. */
    public final List<Integer> values = new ArrayList<>();
    public boolean logging = true;

    private boolean onAntenna;
    private NdefMessage message;

    /**
     * @param _model    product code (K, L, M, N, O or S)
     * @param _firmware firmware version "MM.mm", in hex
     * @param _serial   serial number
     */
    public TelidLoggerStandIn(char _model, String _firmware, String _serial) {
        model = _model;
        firmware = _firmware;
        serial = _serial;
        startTime = programTime = System.currentTimeMillis() / 1000 - 3600;
    }

    /** Adds raw single values to the log. */
    public synchronized void log(int... _rawValues) {
        for (int value : _rawValues) {
            values.add(value);
        }
    }

    /** Puts the logger on the antenna, showing its resting message, and returns its tag. */
    public synchronized Tag tap() {
        onAntenna = true;
        message = restingMessage();
        Bundle extras = new Bundle();
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return new Tag(serial.getBytes(), new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 1L, this);
    }

    /** Takes the logger off the antenna. */
    public synchronized void remove() {
        onAntenna = false;
    }

    @Override
    public synchronized int connect(int _handle, int _technology) {
        return onAntenna ? 0 : -1;
    }

    @Override
    public synchronized boolean isPresent(int _handle) {
        return onAntenna;
    }

    @Override
    public boolean isNdef(int _handle) {
        return true;
    }

    @Override
    public boolean isTagUpToDate(long _cookie) {
        return true;
    }

    @Override
    public synchronized NdefMessage ndefRead(int _handle) {
        return onAntenna ? message : null;
    }

    @Override
    public synchronized int ndefWrite(int _handle, NdefMessage _request) {
        if (!onAntenna) {
            return -1;
        }
        message = answer(_request.getRecords()[0].getPayload());
        return 0;
    }

    private NdefMessage answer(byte[] _request) {
        ByteBuffer request = ByteBuffer.wrap(_request).order(ByteOrder.LITTLE_ENDIAN);
        switch (_request[0]) {
            case 0x48:
                return restingMessage();
            case 0x46:
                return new NdefMessage(record(measurements(request.getShort(2) & 0xFFFF)));
            case (byte) 0x83:
                byte[] sent = Arrays.copyOfRange(_request, 2, _request.length - 2);
                boolean accepted = Arrays.equals(sent, password)
                        && (request.getShort(_request.length - 2) & 0xFFFF) == crc16(sent);
                return result(_request[0], accepted ? 0 : 1);
            case 0x52:
                remarks = new String(_request, 3, _request[2]).trim();
                return result(_request[0], 0);
            case 0x49:
                programTime = request.getInt(2) & 0xFFFFFFFFL;
                startTime = request.getInt(6) & 0xFFFFFFFFL;
                stopTime = request.getInt(10) & 0xFFFFFFFFL;
                interval = request.getShort(14) & 0xFFFF;
                limitMin = request.getShort(16) / 10f;
                limitMax = request.getShort(18) / 10f;
                shockThreshold = _request[21];
                sensors = request.getShort(24) & 0xFFFF;
                values.clear();
                logging = true;
                return result(_request[0], 0);
            case 0x51:
                logging = false;
                return result(_request[0], 0);
            default:
                return message;
        }
    }

    /** UID record, version response, remarks text and config response, in this order. */
    private NdefMessage restingMessage() {
        NdefRecord uid = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, externalType(), new byte[0],
                ("UID=25SQCMICSN" + model + "0" + serial).getBytes());
        ByteBuffer version = buffer(12, 0x02);
        version.putShort(8, (short) Integer.parseInt(firmware.substring(0, 2), 16));
        version.putShort(10, (short) Integer.parseInt(firmware.substring(3, 5), 16));
        return new NdefMessage(uid, record(version), NdefRecord.createTextRecord("en", remarks), record(config()));
    }

    /** The config layout follows the last digit of the firmware version: v1 for 2, 3 and 4. */
    private ByteBuffer config() {
        boolean v1 = "234".indexOf(firmware.charAt(4)) >= 0;
        ByteBuffer config = buffer(v1 ? 38 : 44, 0x48);
        config.putInt(10, (int) programTime);
        config.putInt(14, (int) startTime);
        config.putInt(18, (int) stopTime);
        config.putShort(22, (short) interval);
        config.putShort(24, (short) maxValues);
        config.putShort(26, (short) Math.round(limitMin * 10));
        config.putShort(28, (short) Math.round(limitMax * 10));
        config.putShort(30, (short) values.size());
        if (v1) {
            // Run enabled and go bit while logging
            config.put(32, (byte) (logging ? 0x21 : 0x00));
            config.putShort(36, (short) sensors);
        } else {
            config.putShort(32, (short) battery);
            // Programmed and logging; stopped on top once the log was stopped
            config.putInt(34, logging ? 0x0A : 0x1A);
            config.putShort(38, (short) sensors);
            config.putShort(40, (short) shockThreshold);
            config.putShort(42, (short) batteryReference);
        }
        return config;
    }

    /** Whole measurements from the given offset (in single values) on, at most CHUNK values. */
    private ByteBuffer measurements(int _offset) {
        int perMeasurement = "LOS".indexOf(model) >= 0 ? 3 : model == 'M' ? 2 : 1;
        int count = Math.max(0, Math.min(CHUNK, values.size() - _offset));
        count -= count % perMeasurement;
        ByteBuffer answer = buffer(12 + 2 * count, 0x46);
        answer.putShort(6, (short) _offset);
        answer.put(8, (byte) count);
        // Data format: K and N 0, M 2, L 3, O 4, S 5
        answer.put(9, (byte) Math.max(0, "K.MLOS".indexOf(model)));
        for (int i = 0; i < count; i++) {
            answer.putShort(12 + 2 * i, values.get(_offset + i).shortValue());
        }
        return answer;
    }

    private NdefMessage result(byte _command, int _result) {
        ByteBuffer answer = buffer(6, _command);
        answer.putInt(2, _result);
        return new NdefMessage(record(answer));
    }

    private static ByteBuffer buffer(int _length, int _command) {
        ByteBuffer buffer = ByteBuffer.allocate(_length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(0, (byte) _command);
        return buffer;
    }

    private NdefRecord record(ByteBuffer _payload) {
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, externalType(), new byte[0], _payload.array());
    }

    private byte[] externalType() {
        return ("renrator.de:25SQCMICSN" + model + "0").getBytes();
    }

    /** CRC-16, reflected polynomial 0x8408, start value 0xFFFF. */
    private static int crc16(byte[] _data) {
        int crc = 0xFFFF;
        for (byte b : _data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
            }
        }
        return crc;
    }
}
