package de.renrator.telid300interface.communication;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;

import de.renrator.telid300interface.InternalDev;
import de.renrator.telid300interface.TELIDInformation;
import de.renrator.telid300interface.TELIDProgramParameters;
import de.renrator.telid300interface.helper.HandleResponseCallback;
import de.renrator.telid300interface.helper.Utils;
import de.renrator.telid300interface.request.GetConfigRequest;
import de.renrator.telid300interface.request.SetConfigRequest_v1;
import de.renrator.telid300interface.request.SetRemarksRequest;
import de.renrator.telid300interface.request.StopMeasurementRequest;
import de.renrator.telid300interface.response.SetConfigResponse;
import de.renrator.telid300interface.response.SetRemarksResponse;
import de.renrator.telid300interface.response.StopMeasurementResponse;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * Programs the device in steps: either a stop request alone, or a remarks request followed by a
 * config request. A GetConfig request is written afterwards. Loops until done, cancelled, or the
 * tag is lost.
 */
final class ProgramThread extends Thread
{
    public interface ProgramThreadCallback
    {
        /**
         * Informs the Main-FW that programming of the TELID300/350 finished.
         */
        void teildProgrammed(TELIDInformation _telidInfo);

        /**
         * Informs the Main-FW that the connection to the Tag was lost.
         */
        void notifyTagLost();
    }

    // TELID-Information and the Tag handled
    private final Ndef ndefTag;
    private final TELIDInformation telidInfo;
    /**
     * Read on every pass, so each retry sends a request built from the current parameters.
     */
    private final TELIDProgramParameters programParams;

    // Callback object
    private final ProgramThreadCallback callback;

    // Variables for thread handling
    private final Semaphore semaphore;
    private volatile boolean cancelled = false;
    /**
     * These flags are written by responseHandler, which runs on this thread inside
     * writeAndReadNdef, so they need no volatile.
     */
    private boolean remarksSent = false;
    private boolean programmed = false;
    private boolean tagLost = false;

    // Callback object to handle the responses of the TELID300/350 for the following requests:
    //  StopMeasurementRequest, SetConfigRequest_v1 and SetRemarksRequest
    private final HandleResponseCallback responseHandler = new HandleResponseCallback()
    {
        // Returning true ends the current writeAndReadNdef call as handled; false lets it keep
        // reading until its attempts run out.
        @Override
        public final boolean handleResponse(Object _response)
        {
            if (_response != null)
            {
                // Exact class match; a subclass would not count.
                if (_response.getClass() == SetConfigResponse.class)
                {
                    // If a SetConfigResponse is found, the programming has successfully finished
                    programmed = true;
                    return true;
                }
                else if (_response.getClass() == StopMeasurementResponse.class)
                {
                    // If a StopMeasurementResponse is found, the programming has successfully finished
                    programmed = true;
                    return true;
                }
                else if (_response.getClass() == SetRemarksResponse.class)
                {
                    // A non-zero result is not handled, so the exchange ends without success and
                    // the next pass sends the remarks again.
                    if (((SetRemarksResponse)_response).getResult() == 0)
                    {
                        // The remark was sent successfully. Now the SetConfig request must follow to start a new measurement
                        remarksSent = true;
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public final void tagLost()
        {
            // Only recorded here; the run loop checks it after writeAndReadNdef returns false.
            tagLost = true;
        }
    };

    ProgramThread(Semaphore _semaphore, Ndef _ndefTag, TELIDInformation _info, TELIDProgramParameters _programParams, ProgramThreadCallback _callback)
    {
        this.semaphore = _semaphore;
        this.ndefTag = _ndefTag;
        this.telidInfo = _info;
        this.programParams = _programParams;
        this.callback = _callback;
    }

    /**
     * The main function for cancellation of the thread.
     */
    final void cancel()
    {
        InternalDev.devLog("ProgramThread CANCEL");
        // No permit is added here: a thread still waiting for the semaphore gets it in turn, sees
        // cancelled and releases it again.
        // Setting this does not set NdefFunctions.CANCEL, so a running exchange uses up its
        // attempts before the loop sees it.
        cancelled = true;
    }

    /**
     * The main function of the thread.
     */
    @Override
    public final void run()
    {
        InternalDev.devLog("PROGRAM Thread started");
        NdefMessage toWrite;
        try
        {
            // Acquire the semaphore (this might wait for another thread to finish)
            semaphore.acquire();
        }
        catch (InterruptedException ex)
        {
            InternalDev.devLog(ex);
        }

        // Loop as long as the Tag is still reachable and the programming is not finished
        while (!cancelled)
        {
            // Set up a Stop Message
            if (programParams.getIsStopSelected())
            {
                // With stop selected, the remarks and config steps are skipped entirely.
                toWrite = StopMeasurementRequest.getNdefMessage();
            }
            else
            {
                // Two steps are necessary: first send the remarks, then start the measurement
                if (!remarksSent)
                {
                    // remarksSent flips only on a SetRemarksResponse with result 0; after that,
                    // the next pass switches to the config request.
                    toWrite = SetRemarksRequest.getNdefMessage(programParams.getRemarksString());
                }
                else
                {
                    toWrite = SetConfigRequest_v1.getNdefMessage(programParams.getStartTime(), programParams.getStopTime(),
                                                                 programParams.getIntervalSeconds(),
                                                                 programParams.getLimitMin(), programParams.getLimitMax(),
                                                                 programParams.getShockThresholdByte(), programParams.getPhysicalSizesMask());
                }
            }
            // Assumes the built message has at least one record; index 0 throws otherwise.
            byte[] payload = toWrite.getRecords()[0].getPayload();
            InternalDev.devLog(" --> Payload= " + Utils.bytesToStr(payload));

            // Try to write NDEF message
            if (!NdefFunctions.writeAndReadNdef(ndefTag, toWrite, responseHandler, telidInfo.getFirmwareVersion()))
            {
                // If the Tag was lost, the ProgramThread shall be cancelled completely
                if (tagLost)
                {
                    // If the exchange was unhandled but the tag was not lost, because attempts ran
                    // out or a reply was rejected, the loop sends the same request again.
                    cancelled = true;
                }
            }
            else
            {
                // A true return without programmed means only the remarks step finished; the next
                // pass sends the config.
                if (programmed)
                {
                    // The programming was successful. After this the function can be ended
                    // Afterwards a GetConfig request is written to the Tag
                    if (callback != null)
                    {
                        // Reported before the GetConfig write, so a failure of that write can
                        // still be followed by notifyTagLost.
                        callback.teildProgrammed(telidInfo);
                    }
                    // Set first, so the loop ends whatever the GetConfig write does.
                    cancelled = true;
                    try
                    {
                        // The GetConfig request is only written; no response is read here.
                        toWrite = GetConfigRequest.getNdefMessage();
                        payload = toWrite.getRecords()[0].getPayload();
                        InternalDev.devLog("writeAndReadNdef - WRITTEN Payload= " + Utils.bytesToStr(payload));
                        try
                        {
                            // Connect to the Tag
                            if (!ndefTag.isConnected())
                            {
                                ndefTag.connect();
                            }
                            // The write is skipped silently if connect left the tag unconnected.
                            if (ndefTag.isConnected())
                            {
                                // Write the NdefMessage to the Tag
                                ndefTag.writeNdefMessage(toWrite);
                            }
                        }
                        catch (FormatException ex)
                        {
                            // If the Message is wrong, only log it
                            InternalDev.devLog("ProgramThread");
                            // A FormatException is only logged and does not mark the tag lost.
                            InternalDev.devLog(ex);
                        }
                        catch (IOException ex)
                        {
                            // If the tag-Object isn't found the functions will throw an IOException
                            InternalDev.devLog("ProgramThread");
                            InternalDev.devLog(ex);
                            // An I/O failure here still leads to notifyTagLost after the loop,
                            // following teildProgrammed.
                            tagLost = true;
                        }
                        try
                        {
                            // Closed regardless of the write outcome.
                            ndefTag.close();
                        }
                        catch (IOException ex)
                        {
                            InternalDev.devLog("ProgramThread - run close");
                            InternalDev.devLog(ex);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Catches anything else, for example from building the request, so the
                        // thread still reaches the release.
                        InternalDev.devLog("ProgramThread");
                        InternalDev.devLog(ex);
                    }
                }
            }
        }

        // If the Tag is lost, the Main-FW must be notified via the callback to take further actions
        if (tagLost && (callback != null))
        {
            // Sent while the semaphore is still held.
            callback.notifyTagLost();
        }

        // Release the semaphore to allow another thread to acquire it now
        semaphore.release();
        InternalDev.devLog("PROGRAM Thread finished");
    }

}
