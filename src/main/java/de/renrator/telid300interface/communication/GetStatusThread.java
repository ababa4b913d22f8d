package de.renrator.telid300interface.communication;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;

import de.renrator.telid300interface.InternalDev;
import de.renrator.telid300interface.TELIDInformation;
import de.renrator.telid300interface.TELIDStateInformation;
import de.renrator.telid300interface.helper.LoggerFirmwareSupport;
import de.renrator.telid300interface.response.GetConfigResponse_v1;
import de.renrator.telid300interface.response.GetConfigResponse_v2;
import de.renrator.telid300interface.response.GetVersionResponse;
import de.renrator.telid300interface.response.ResponseHandler;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * Polls the tag's NDEF message until a config response arrives, then reports it. Version responses
 * and remark text records found along the way update the state used for that report.
 */
final class GetStatusThread extends Thread
{
    public interface GetStatusThreadCallback
    {
        /**
         * Informs the Main-FW that the status of the TELID300/350 was read.
         */
        void telidStatusRead(TELIDInformation _telidInfo, TELIDStateInformation _telidState);

        /**
         * Informs the Main-FW that the connection to the Tag was lost.
         */
        void notifyTagLost();
    }

    // The Tag and the Information currently handled
    private final Ndef ndefTag;
    /**
     * Mutated here: a version response changes the firmware version, which governs decoding of
     * every later record, including later ones in the same message.
     */
    private final TELIDInformation telidInfo;

    // Callback object
    private final GetStatusThreadCallback callback;

    // Variables for thread handling
    private final Semaphore semaphore;
    private volatile boolean cancelled = false;
    /**
     * Only touched on the run thread, so it needs no volatile.
     */
    private boolean tagLost = false;

    // Special temporary variables
    private String remarks;

    GetStatusThread(Semaphore _semaphore, Ndef _ndefTag, TELIDInformation _info, GetStatusThreadCallback _callback)
    {
        this.semaphore = _semaphore;
        this.ndefTag = _ndefTag;
        this.telidInfo = _info;
        this.callback = _callback;
    }

    /**
     * The main function for cancellation of the thread.
     */
    final void cancel()
    {
        InternalDev.devLog("GetStatusThread CANCEL");
        // No permit is added here: a thread still waiting for the semaphore gets it in turn, sees
        // cancelled and releases it again.
        cancelled = true;
    }

    /**
     * The main function of the thread.
     */
    @Override
    public final void run()
    {
        InternalDev.devLog("STATUS Thread started");
        try
        {
            // Waits 200 ms before even competing for the semaphore.
            Thread.sleep(200);
        }
        catch (InterruptedException ex)
        {
            InternalDev.devLog(ex);
        }

        try
        {
            // Acquire the semaphore (this might wait for another thread to finish)
            semaphore.acquire();
        }
        catch (InterruptedException ex)
        {
            InternalDev.devLog(ex);
        }

        // Wait in a loop until the expected response is read or the thread is cancelled or the Tag is lost
        int numNdefNull = 0;
        NdefMessage ndefMessage;
        while (!cancelled)
        {
            // The null counter never resets, so the second null read in the whole run ends the
            // thread as tag lost, even if the two nulls were not in a row.
            if (numNdefNull > 1)
            {
                // Tag lost
                tagLost = true;
                cancelled = true;
            }
            else
            {
                // Reset each pass so that a failed read is counted as a null read below.
                ndefMessage = null;
                try
                {
                    // Connect to the Tag
                    if (!ndefTag.isConnected())
                    {
                        ndefTag.connect();
                    }

                    // Get the NdefMessage
                    if (ndefTag.isConnected())
                    {
                        // Stays null when the read yields no message. A FormatException also
                        // leaves it null, so both cases feed the null counter.
                        ndefMessage = ndefTag.getNdefMessage();
                    }
                }
                catch (FormatException ex)
                {
                    // If the Message is wrong, try to read again
                    InternalDev.devLog(ex);
                }
                catch (IOException ex)
                {
                    // If the tag-Object isn't found the functions will throw an Exception
                    cancelled = true;
                    tagLost = true;
                    InternalDev.devLog(ex);
                    try
                    {
                        ndefTag.close();
                        InternalDev.devLog("CLOSED");
                    }
                    catch (IOException ex1)
                    {
                        InternalDev.devLog(ex1);
                    }
                    // Leaves through the loop condition, since cancelled is now set. The finally
                    // block still runs and closes the tag again, only logging any failure.
                    continue;
                }
                finally
                {
                    // Closing after every read means each pass reconnects, so a removed tag
                    // surfaces as an IOException.
                    try
                    {
                        ndefTag.close();
                        InternalDev.devLog("CLOSED");
                    }
                    catch (IOException ex1)
                    {
                        InternalDev.devLog(ex1);
                    }
                }

                // If a Message was read, check the records
                if (ndefMessage != null)
                {
                    for (NdefRecord rec : ndefMessage.getRecords())
                    {
                        if (rec != null)
                        {
                            // Records of an accepted type go to the decoder; any other record is
                            // at most a remarks text.
                            if (NdefFunctions.checkNdefRecordType(rec))
                            {
                                // If it has the expected Id, decode the response and then call the Main-FW callback, otherwise analyze another record
                                boolean end = false;
                                // Uses the current firmware version, which a version response
                                // earlier in this same message may already have changed.
                                Object response = ResponseHandler.decodeResponse(rec.getPayload(), telidInfo.getFirmwareVersion());
                                if (response != null)
                                {
                                    // Exact class match; subclasses of these responses would be
                                    // ignored.
                                    if (response.getClass() == GetVersionResponse.class)
                                    {
                                        // Set the firmware version in the Information
                                        telidInfo.setFirmwareVersion(((GetVersionResponse)response).getFwVersion());
                                        // Don't cancel in case of Version Response
                                    }
                                    else if (response.getClass() == GetConfigResponse_v1.class)
                                    {
                                        // Update the state information and report it to the Main-FW via the callback
                                        TELIDStateInformation state = new TELIDStateInformation((GetConfigResponse_v1) response, remarks, telidInfo);
                                        if (callback != null)
                                        {
                                            callback.telidStatusRead(telidInfo, state);
                                        }
                                        end = true;
                                    }
                                    else if (response.getClass() == GetConfigResponse_v2.class)
                                    {
                                        // Update the state information and report it to the Main-FW via the callback
                                        TELIDStateInformation state = new TELIDStateInformation((GetConfigResponse_v2)response, remarks, telidInfo);
                                        if (callback != null)
                                        {
                                            callback.telidStatusRead(telidInfo, state);
                                        }
                                        end = true;
                                    }
                                }
                                if (end)
                                {
                                    // If the status was reported, the thread can be stopped here;
                                    // the records after it are not processed.
                                    cancelled = true;
                                    break;
                                }
                            }
                            else if (LoggerFirmwareSupport.getSupportsRemarks(telidInfo.getFirmwareVersion()))
                            {
                                // Remarks reach the report only if their record comes before the
                                // config record, in this message or an earlier one.
                                // getNdefRecordString returns "" for non-text records, which then
                                // overwrites earlier remarks.
                                remarks = NdefFunctions.getNdefRecordString(rec);
                            }
                        }
                    }
                }
                else
                {
                    numNdefNull++;
                    InternalDev.devLog("NDEF NULL");
                    try
                    {
                        // A short 20 ms pause before retrying after a null read.
                        Thread.sleep(20);
                    }
                    catch (InterruptedException ex)
                    {
                        InternalDev.devLog(ex);
                    }
                }
            }
        }

        // If the Tag is lost, the Main-FW must be notified via the callback to take further actions
        if (tagLost && (callback != null))
        {
            // Reported after the tag is closed, while the semaphore is still held.
            callback.notifyTagLost();
        }

        // Release the semaphore to allow another thread to acquire it now
        semaphore.release();
        InternalDev.devLog("STATUS Thread finished");
    }

}
