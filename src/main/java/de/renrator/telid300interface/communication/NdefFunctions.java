package de.renrator.telid300interface.communication;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;

import de.renrator.telid300interface.InternalDev;
import de.renrator.telid300interface.helper.Constants;
import de.renrator.telid300interface.helper.HandleResponseCallback;
import de.renrator.telid300interface.helper.Utils;
import de.renrator.telid300interface.response.ResponseHandler;

import java.io.IOException;
import java.util.Arrays;

/**
 * Blocking NDEF exchange helpers shared by the worker threads. Each call opens and closes the tag
 * connection itself.
 */
public class NdefFunctions
{
    // Internal private object to cancel thread execution
    protected static volatile boolean CANCEL = false;

    /**
     * Basic writing function. IMPORTANT: should be performed in background, because UI thread does not allow blocking functions!
     * @param _tagObject The Tag which is currently handled
     * @param _toWrite The prepared NDEF message to write
     * @param _handleCallback The callback to handle the read response
     * @param _currentFwVersion The FW version, which defines which responses are expected
     * @return true if the function ended with expected response, false otherwise
     */
    protected static boolean writeAndReadNdef(Ndef _tagObject, NdefMessage _toWrite, HandleResponseCallback _handleCallback, String _currentFwVersion)
    {
        // Variables for waiting mechanism
        int attempts = 5;
        // Set only when the callback accepts a response; it becomes the return value.
        boolean endReached = false;
        // Null reads are counted here but only checked before a new connect; inside the read loop
        // they merely use up attempts.
        int numNdefNull = 0;

        // CANCEL is static and shared by all calls. Resetting it here means only a cancel raised
        // during this call stops it.
        CANCEL = false;
        // The five attempts are shared by connect retries and reads, so one call performs at most
        // five reads.
        while ((attempts > 0) && !endReached)
        {
            if (CANCEL)
            {
                attempts = 0;
            }
            else if (numNdefNull > 1)
            {
                // Tag lost
                if (_handleCallback != null)
                {
                    _handleCallback.tagLost();
                }
                attempts = 0;
            }
            else
            {
                // An IOException escaping here, whether from connect or from the closing finally,
                // is treated as tag lost. Any other escaping exception costs one attempt and
                // retries.
                try
                {
                    // Connect to the Tag
                    _tagObject.connect();

                    InternalDev.devLog("writeAndReadNdef - CONNECTED");
                    // The write happens once per connect; the loop below only reads back.
                    try
                    {
                        // Write the NdefMessage to the Tag
                        _tagObject.writeNdefMessage(_toWrite);

                        InternalDev.devLog("writeAndReadNdef - WRITTEN");
                        if (InternalDev.isDevDebugEnabled())
                        {
                            try
                            {
                                // Get the payload of the first record to display for the Developer Log
                                NdefRecord[] records = _toWrite.getRecords();
                                if (records != null)
                                {
                                    if (records.length > 0)
                                    {
                                        byte[] payload = records[0].getPayload();
                                        InternalDev.devLog("writeAndReadNdef - WRITTEN Payload= " + Utils.bytesToStr(payload));
                                    }
                                    else
                                    {
                                        InternalDev.devLog("writeAndReadNdef - WRITTEN");
                                    }
                                }
                                else
                                {
                                    InternalDev.devLog("writeAndReadNdef - WRITTEN");
                                }
                            }
                            catch (Exception ex)
                            {
                                InternalDev.devLog("writeAndReadNdef");
                                InternalDev.devLog(ex);
                            }
                        }

                        // Waits 100 ms before the first read so the tag can process the request.
                        try
                        {
                            // Sleep 100 ms to give the Tag some time to execute the function
                            Thread.sleep(100);
                        }
                        catch (InterruptedException ex)
                        {
                            InternalDev.devLog("writeAndReadNdef - sleep");
                            InternalDev.devLog(ex);
                        }

                        // Reads until a response is handled or the shared attempts run out.
                        // Example: when nothing matches, 100 ms after the write plus 5 × 100 ms
                        // after the reads gives about 600 ms of sleeping.
                        while ((attempts > 0) && !endReached)
                        {
                            if (CANCEL)
                            {
                                attempts = 0;
                            }
                            else
                            {
                                // Reduce available attempts
                                attempts--;

                                // Get the response message
                                NdefMessage ndefMessage = _tagObject.getNdefMessage();
                                if (ndefMessage != null)
                                {
                                    InternalDev.devLog("writeAndReadNdef - READ");
                                    NdefRecord[] records = ndefMessage.getRecords();

                                    InternalDev.devLog("writeAndReadNdef - NumRecords: " + records.length);
                                    // It is assumed that the response is always in the first record, but you never know...
                                    for (NdefRecord rec : records)
                                    {
                                        if (rec != null)
                                        {
                                            // Records of other types are skipped. The break leaves
                                            // only the record loop; the while then ends on
                                            // endReached.
                                            if (checkNdefRecordType(rec))
                                            {
                                                // The handleCallback contains the analysis whether the response is the expected one
                                                if (_handleCallback != null)
                                                {
                                                    // If it has the expected Id, start decoding of the response and try to handle it
                                                    if (_handleCallback.handleResponse(ResponseHandler.decodeResponse(rec.getPayload(), _currentFwVersion)))
                                                    {
                                                        // If it handles the response, the function can end
                                                        endReached = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Not checked here, so null reads do not end the read loop
                                    // early.
                                    numNdefNull++;
                                }
                                try
                                {
                                    // Also runs after a handled response, so a successful call
                                    // returns about 100 ms later.
                                    Thread.sleep(100);
                                }
                                catch (InterruptedException ex)
                                {
                                    InternalDev.devLog("writeAndReadNdef - sleep");
                                    InternalDev.devLog(ex);
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // If something went wrong during writing, the function should abort immediately
                        InternalDev.devLog("writeAndReadNdef");
                        // Any failure after connect, including an IOException while writing or
                        // reading, is reported as tag lost and ends the call.
                        InternalDev.devLog(ex);
                        if (_handleCallback != null)
                        {
                            _handleCallback.tagLost();
                        }
                        attempts = 0;
                    }
                    finally
                    {
                        // Close the Tag
                        _tagObject.close();
                    }
                }
                catch (IOException ex)
                {
                    // If the tag-Object isn't found the functions will throw an IOException
                    InternalDev.devLog("writeAndReadNdef");
                    InternalDev.devLog(ex);
                    if (_handleCallback != null)
                    {
                        _handleCallback.tagLost();
                    }
                    attempts = 0;
                }
                catch (Exception ex)
                {
                    InternalDev.devLog("writeAndReadNdef");
                    InternalDev.devLog(ex);
                    // In any other case, just try again
                    attempts--;
                }
            }
        }
        // False on cancel, on tag lost, or when all attempts pass without a handled response.
        return endReached;
    }

    /**
     * Basic reading function. IMPORTANT: should be performed in background, because UI thread does not allow blocking functions!
     * @param _tagObject The Tag which is currently handled
     * @param _attempts The number of attempts for reading the NDEF message from the Tag
     * @param _maxNdefNull The number of returned NULL messages to proceed
     * @param _handleCallback The callback to handle the read response
     * @param _currentFwVersion The FW version, which defines which responses are expected
     * @return true if the function ended with expected response, false otherwise
     */
    protected static boolean readNdef(Ndef _tagObject, int _attempts, int _maxNdefNull, HandleResponseCallback _handleCallback, String _currentFwVersion)
    {
        // Variables for waiting mechanism
        int attempts = _attempts;
        boolean endReached = false;
        int numNdefNull = 0;

        CANCEL = false;
        // Same scheme as writeAndReadNdef, but without the write. An _attempts of zero or less
        // returns false without connecting.
        while ((attempts > 0) && !endReached)
        {
            if (CANCEL)
            {
                attempts = 0;
            }
            else if (numNdefNull > _maxNdefNull)
            {
                // Tag lost
                if (_handleCallback != null)
                {
                    // Reached only on a later pass of the outer loop, which happens after a
                    // retried connect. Null reads inside the read loop never end it early.
                    _handleCallback.tagLost();
                }
                attempts = 0;
            }
            else
            {
                try
                {
                    // Connect to the Tag
                    _tagObject.connect();

                    InternalDev.devLog("readNdef - CONNECTED");
                    try
                    {
                        while ((attempts > 0) && !endReached)
                        {
                            if (CANCEL)
                            {
                                attempts = 0;
                            }
                            else
                            {
                                // The sleep comes before each read here, so the first read happens
                                // 100 ms after connect, and N attempts take at least N × 100 ms.
                                try
                                {
                                    // Sleep 100 ms to give the Tag some time to store the new information
                                    Thread.sleep(100);
                                }
                                catch (InterruptedException ex)
                                {
                                    InternalDev.devLog("readNdef - sleep");
                                    InternalDev.devLog(ex);
                                }

                                // Reduce available attempts
                                attempts--;

                                // Get the response message
                                NdefMessage ndefMessage = _tagObject.getNdefMessage();
                                if (ndefMessage != null)
                                {
                                    InternalDev.devLog("readNdef - READ");
                                    // It is assumed that the response is always in the first record, but you never know...
                                    for (NdefRecord rec : ndefMessage.getRecords())
                                    {
                                        if (rec != null)
                                        {
                                            if (checkNdefRecordType(rec))
                                            {
                                                // The handleCallback contains the analysis whether the response is the expected one
                                                if (_handleCallback != null)
                                                {
                                                    // If it has the expected Id, start decoding of the response and try to handle it
                                                    if (_handleCallback.handleResponse(ResponseHandler.decodeResponse(rec.getPayload(), _currentFwVersion)))
                                                    {
                                                        // If it handles the response, the function can end
                                                        endReached = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    numNdefNull++;
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // If something went wrong during reading, the function should abort immediately
                        InternalDev.devLog("readNdef");
                        // As in writeAndReadNdef, any failure after connect counts as tag lost.
                        InternalDev.devLog(ex);
                        if (_handleCallback != null)
                        {
                            _handleCallback.tagLost();
                        }
                        attempts = 0;
                    }
                    finally
                    {
                        // Close the Tag
                        _tagObject.close();
                    }
                }
                catch (IOException ex)
                {
                    // If the tag-Object isn't found the functions will throw an IOException
                    InternalDev.devLog("readNdef");
                    InternalDev.devLog(ex);
                    if (_handleCallback != null)
                    {
                        _handleCallback.tagLost();
                    }
                    attempts = 0;
                }
                catch (Exception ex)
                {
                    InternalDev.devLog("readNdef");
                    InternalDev.devLog(ex);
                    // In any other case, just try again
                    attempts--;
                }
            }
        }
        return endReached;
    }

    /**
     * Analyzes the Record from the NDEF message.
     * @param _record The Record from which the ID shall be checked
     * @return The boolean value whether this is the expected Record
     */
    protected static boolean checkNdefRecordType(NdefRecord _record)
    {
        // Expects a non-null record; both callers skip null records before calling.
        if (InternalDev.isDevDebugEnabled())
        {
            // Get the payload to display it for the Developer Log
            byte[] payload = _record.getPayload();
            InternalDev.devLog("writeAndReadNdef - Payload= " + Utils.bytesToStr(payload));
        }
        short tnf = _record.getTnf();
        // Only external-type records can match; every other TNF returns false.
        if (tnf == NdefRecord.TNF_EXTERNAL_TYPE)
        {
            // The type bytes are decoded with the platform default charset before comparing.
            String id = new String(_record.getType());
            InternalDev.devLog("writeAndReadNdef - Type= " + id);
            // Exact, case-sensitive match against a fixed set of accepted types; any other
            // external type is rejected.
            switch (id)
            {
                case Constants.NdefExternT312:
                case Constants.NdefExternT312_3tmp:
                case Constants.NdefExternT332:
                case Constants.NdefExternT392:
                case Constants.NdefExternT315_minip:
                case Constants.NdefExternT392_l:
                    return true;
                default:
                    break;
            }
            return false;
        }
        return false;
    }

    /**
     * Gets the String Payload of the NDEF Record.
     * @param _record The Record from which the String shall be read
     * @return The String Response contained in the Payload in a readable form
     */
    protected static String getNdefRecordString(NdefRecord _record)
    {
        byte[] payload = _record.getPayload();
        short tnf = _record.getTnf();
        // Returns "" rather than null for any record that is not a non-empty text record.
        String response = "";
        switch (tnf)
        {
            case NdefRecord.TNF_WELL_KNOWN:
                // The Text Response is a Text-Record
                if (Arrays.equals(NdefRecord.RTD_TEXT, _record.getType()) && (payload != null) && (payload.length > 0))
                {
                    // Skip the status byte and the language code that precede the text
                    int languageCodeLength = payload[0] & 0x3F;
                    // The layout is status byte, language code, then text; the low six bits of the
                    // status byte give the code length. Example: payload 02 'e' 'n' 'O' 'K' gives
                    // length 2, textStart 3, and text "OK".
                    int textStart = languageCodeLength + 1;
                    // Guards against a status byte claiming a longer code than the payload holds;
                    // an equal length yields "".
                    if (textStart <= payload.length)
                    {
                        byte[] textPayload = new byte[payload.length - textStart];
                        System.arraycopy(payload, textStart, textPayload, 0, textPayload.length);
                        // Decoded with the platform default charset and trimmed.
                        response = new String(textPayload).trim();
                    }
                }
                break;
            // External-type records yield "" as well.
            case NdefRecord.TNF_EXTERNAL_TYPE:
            default:
                break;
        }
        return response;
    }

}
