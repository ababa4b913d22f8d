package de.renrator.telid300interface;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;

import de.renrator.telid300interface.communication.ThreadsHandler;
import de.renrator.telid300interface.helper.Constants;
import de.renrator.telid300interface.helper.Utils;

/**
 * Holds at most one ThreadsHandler, for the most recently recognised TELID; a new discovery
 * replaces it.
 */
public class TELIDLoggerHandler {
    private TELIDLoggerCallback callback;
    private NfcAdapter.ReaderCallback readerCallback;

    private ThreadsHandler threadsHandler;
    /**
     * A tag loss reported by ThreadsHandler resets threadsHandler to null, so startReadProtocol
     * and startProgram return false until the next discovery.
     */
    private final ThreadsHandler.ThreadsHandlerCallback threadsHandlerCallback = new ThreadsHandler.ThreadsHandlerCallback() {
        @Override
        public void tagLost() {
            threadsHandler = null;
        }
    };

    /***
     * Creates a new TELIDLoggerHandler instance
     *
     * @param _telidCallback An implementation of the TELIDLoggerCallback interface
     */
    public TELIDLoggerHandler(TELIDLoggerCallback _telidCallback) {
        this.callback = _telidCallback;
        // Reader-mode discoveries; tags without NDEF support are ignored and any failure is logged
        // and swallowed.
        this.readerCallback = new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                try {
                    Ndef ndef;
                    if ((ndef = Ndef.get(tag)) != null) {
                        NdefMessage message;
                        // The message cached at discovery avoids a second read; the tag is read
                        // only when none is cached.
                        if ((message = ndef.getCachedNdefMessage()) == null) {
                            message = ndef.getNdefMessage();
                        }
                        // A null message from an empty tag fails inside handleNdefMessage and is
                        // treated as not a TELID.
                        handleNdefMessage(ndef, message);
                    }
                } catch (Exception e) {
                    InternalDev.devLog(e);
                }
            }
        };
    }

    /***
     * Sets the callback for this TELIDLoggerHandler. The handler triggers all callback interactions.
     *
     * @param _telidCallback A valid implementation of the TELIDLoggerCallback interface
     */
    public void setTelidCallback(TELIDLoggerCallback _telidCallback) {
        // Affects only ThreadsHandler instances created after this call; an existing one keeps the
        // reference it was given.
        this.callback = _telidCallback;
    }

    /***
     * Used for dispatching already discovered TELIDs (e.g. if the user tapped it before this app was opened).
     * Checks whether the given intent is an NDEF_DISCOVERED intent and handles the contained NDEF messages.
     *
     * @param _ndefIntent The intent to check
     * @return Returns 'true' if a TELIDLogger was detected
     */
    public boolean checkStartupIntent(Intent _ndefIntent) {
        try {
            // A null intent throws NullPointerException here and ends in the catch with false.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(_ndefIntent.getAction())) {
                Tag tag = _ndefIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // Ndef.get may return null for a non-NDEF tag; handleNdefMessage then rejects
                // every message.
                Ndef ndef = Ndef.get(tag);

                if (_ndefIntent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
                    Parcelable[] rawMsgs = _ndefIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                    NdefMessage[] msgs = new NdefMessage[rawMsgs.length];

                    for (int i = 0; i < rawMsgs.length; i++) {
                        msgs[i] = (NdefMessage) rawMsgs[i];
                        // Stops at the first message recognised as a TELID; later messages are not
                        // examined.
                        if (handleNdefMessage(ndef, msgs[i])) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            InternalDev.devLog(e);
        }

        return false;
    }


    /***
     * After a TELIDLogger has been detected (via TELIDLoggerCallback.telidFound()), it's data can be read out.
     * The parameters for this function can be gathered through (TELIDLoggerCallback.telidStatusRead()) after reading the devices status.
     * The result will be handed over to the program calling it via (TELIDLoggerCallback.telidReadCompleted()).
     * If the return value is 'false', an error has occurred and the reading process has not started.
     *
     * @param _telid       An object containing all important information of the detected TELIDLogger
     * @param _telidStatus An object containing targeted configuration information of the detected TELIDLogger
     * @return Returns 'true' if the reading process has safely started
     */
    public boolean startReadProtocol(TELIDInformation _telid, TELIDStateInformation _telidStatus) {
        // Handler availability is checked before the arguments, so with no ready handler null
        // arguments return false rather than throw.
        if (threadsHandler == null) {
            return false;
        }

        if (threadsHandler.getIsStillNotReady()) {
            return false;
        }

        if (_telid == null) {
            throw new IllegalArgumentException("TELIDInformation cannot be null");
        }

        if (_telidStatus == null) {
            throw new IllegalArgumentException("TELIDStateInformation cannot be null");
        }

        return threadsHandler.startReadProtocol(_telid, _telidStatus);
    }

    /***
     * To program a TELIDLogger, it must be detected (TELIDLoggerCallback.telidFound()) first.
     * Its status has to be read previously (see TELIDLoggerCallback.telidStatusRead()).
     * If the return value is 'true', the programming process will be notified via TELIDLoggerCallback.teildProgrammed()).
     *
     * @param _telid             An object containing all important information of the detected TELIDLogger
     * @param _telidStatus       An object containing targeted configuration information of the detected TELIDLogger
     * @param _programParameters An object containing all programming parameters to send to the TELIDLoger
     * @return Returns 'true' if the programming process has started
     */
    public boolean startProgram(TELIDInformation _telid,
                                TELIDStateInformation _telidStatus, TELIDProgramParameters _programParameters) {
        // Same order as startReadProtocol: a missing or not-ready handler returns false before any
        // argument is validated.
        if (threadsHandler == null) {
            return false;
        }

        if (threadsHandler.getIsStillNotReady()) {
            return false;
        }

        if (_telid == null) {
            throw new IllegalArgumentException("TELIDInformation cannot be null");
        }

        if (_telidStatus == null) {
            throw new IllegalArgumentException("TELIDStateInformation cannot be null");
        }

        if (_programParameters == null) {
            throw new IllegalArgumentException("TELIDProgramParameters cannot be null");
        }

        return threadsHandler.startProgram(_telid, _telidStatus, _programParameters);
    }


    /***
     * Enables TELID.nfc search mode for a NfcAdapter and an Activity.
     *
     * @param _nfcAdapter Adapter to register for tag discovery
     * @param _activity   Activity hosting the tag search
     * @return Returns 'true' on success and 'false' on error
     */
    public boolean enableTelidSearch(NfcAdapter _nfcAdapter, Activity _activity) {
        if (_nfcAdapter != null) {
            if (_nfcAdapter.isEnabled()) {
                try {
                    // NFC-A only, no extras bundle; tags of other technologies are not delivered
                    // to readerCallback.
                    _nfcAdapter.enableReaderMode(_activity, readerCallback,
                            NfcAdapter.FLAG_READER_NFC_A, null);
                    return true;
                } catch (Exception e) {
                    InternalDev.devLog(e);
                }
            }
        }
        return false;
    }

    /***
     * Disables TELID.nfc search mode for a NfcAdapter and an Activity.
     *
     * @param _nfcAdapter Adapter registered for tag discovery
     * @param _activity   Activity hosting the tag search
     */
    public void disableTelidSearch(NfcAdapter _nfcAdapter, Activity _activity) {
        try {
            if (_nfcAdapter != null) {
                if (_nfcAdapter.isEnabled()) {
                    _nfcAdapter.disableReaderMode(_activity);
                }
            }
        } catch (Exception e) {
            InternalDev.devLog(e);
        }
    }


    /***
     * Disposes this object
     *
     * @param _nfcAdapter Adapter registered for tag discovery
     * @param _activity   Activity hosting the tag search
     */
    public void dispose(NfcAdapter _nfcAdapter, Activity _activity) {
        // Exceptions are logged and swallowed, so dispose never throws to the caller.
        try {
            // Reader mode is stopped first so no new discovery can create a handler while the
            // fields below are cleared.
            disableTelidSearch(_nfcAdapter, _activity);

            callback = null;
            this.readerCallback = null;

            if (threadsHandler != null) {
                threadsHandler.dispose();
                threadsHandler = null;
            }
        } catch (Exception e) {
            InternalDev.devLog(e);
        }
    }


    /**
     * Returns true only when the first record has one of the six external types and its payload
     * starts with the UID prefix; then telidFound runs and a new ThreadsHandler is stored.
     */
    private boolean handleNdefMessage(Ndef _ndefTag, NdefMessage _message) {
        try {
            if (_ndefTag == null) return false;
            TELIDInformation telid = null;

            NdefRecord[] recs = _message.getRecords();
            if (recs.length > 0) {
                NdefRecord rec = recs[0];
                // Only external-type records of the six model types (version character 0) count.
                boolean isTelid = Utils.checkNdefRecordType(rec);

                String payload_string;

                // The type match alone is not enough; the payload must also carry the UID prefix,
                // and a payload under 20 characters makes TELIDInformation throw, which the catch
                // turns into false.
                if (isTelid && (payload_string = new String(recs[0].getPayload())).startsWith("UID=" + Constants.NdefExternType)) {
                    telid = new TELIDInformation(payload_string);

                    if (callback != null) {
                        callback.telidFound(telid);
                    }
                }
            }
            if (telid == null) return false;

            // Assigned after telidFound returns, so requests issued from within that callback see
            // the previous handler or none.
            threadsHandler = new ThreadsHandler(_ndefTag, telid, callback, threadsHandlerCallback);
            return true;
        } catch (Exception e) {
            InternalDev.devLog(e);
            return false;
        }
    }
}
