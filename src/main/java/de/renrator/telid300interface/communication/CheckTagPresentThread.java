package de.renrator.telid300interface.communication;

import android.nfc.tech.Ndef;

import de.renrator.telid300interface.InternalDev;

import java.util.Date;
import java.util.concurrent.Semaphore;

/**
 * This class defines a thread for checking if a Tag is still connected.
 */
final class CheckTagPresentThread extends Thread
{
    /**
     * This class defines a callback to be implemented by the caller of the CheckTagPresentThread class.
     */
    public interface CheckTagPresentThreadCallback
    {
        /**
         * Informs the Main-FW that the connection to the Tag was lost.
         */
        void notifyTagLost();
    }

    // Tag object of Android system
    private final Ndef ndefTag;

    // Callback object
    private final CheckTagPresentThreadCallback callback;

    // Variables for thread handling
    private final Semaphore semaphore;
    /**
     * Written by cancel() on another thread and by run() itself; the loops read it between steps,
     * so it must be volatile.
     */
    private volatile boolean cancelled = false;

    public CheckTagPresentThread(Semaphore _semaphore, Ndef _ndefTag, CheckTagPresentThreadCallback _callback)
    {
        this.semaphore = _semaphore;
        this.ndefTag = _ndefTag;
        this.callback = _callback;
    }

    /**
     * The main function for cancellation of the thread.
     */
    final void cancel()
    {
        InternalDev.devLog("CheckTagPresentThread CANCEL");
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
        InternalDev.devLog("CHECKTAG Thread started");
        boolean isTagLost = false;
        try
        {
            // Acquire the semaphore (this might wait for another thread to finish)
            semaphore.acquire();
        }
        catch (InterruptedException ex)
        {
            InternalDev.devLog(ex);
        }

        // Sleep for 100 ms
        try
        {
            // Pause of 100 ms before the first connect.
            Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
            InternalDev.devLog(ex);
        }

        // A failing first connect counts as tag lost and skips the polling loop entirely.
        try
        {
            // Check if the Tag is connected and if not, connect it
            if (!ndefTag.isConnected())
            {
                ndefTag.connect();
            }
        }
        catch (Exception ex)
        {
            // If the functions caused an error, the Tag is lost and the thread can stop
            isTagLost = true;
            cancelled = true;
            InternalDev.devLog(ex);
        }

        // Loop until the Tag is lost or the checking is cancelled
        while (!cancelled)
        {
            // Each pass connects, holds the connection about 200 ms, then closes; a missing tag
            // shows up as an exception on the next connect.
            try
            {
                // Connect to the Tag if not yet connected
                if (!ndefTag.isConnected())
                {
                    // This might cause an Exception if the Tag was lost
                    ndefTag.connect();
                }

                // If the Tag is connected, wait 200 ms and close the connection before checking again
                if (ndefTag.isConnected())
                {
                    // Store the current time
                    Date now = new Date();

                    // Sleep for 10 ms. Repeat this until 200 ms have elapsed or the checking was cancelled
                    while (((new Date().getTime() - now.getTime()) < 200) && !cancelled)
                    {
                        // The 10 ms slices let a cancel end the wait within about 10 ms instead of
                        // the full 200 ms.
                        Thread.sleep(10);
                    }

                    // Closing every cycle forces a fresh connect, and that connect is what detects
                    // removal.
                    ndefTag.close();
                }
                else
                {
                    // Tag is lost
                    isTagLost = true;
                    cancelled = true;
                }
            }
            catch (Exception ex)
            {
                // If the Tag can't be reached, the functions will throw an Exception
                isTagLost = true;
                cancelled = true;
                InternalDev.devLog(ex);
            }
        }

        // Covers exits while still connected; if closing an already closed tag throws, it is only
        // logged.
        try
        {
            // Try to close it again
            ndefTag.close();
        }
        catch (Exception ex)
        {
            InternalDev.devLog(ex);
        }

        // If the Tag is lost, the Main-FW must be notified via the callback to take further actions
        if (isTagLost && (callback != null))
        {
            // A plain cancel ends silently; only a lost tag is reported.
            callback.notifyTagLost();
        }

        // Release the semaphore to allow another thread to acquire it now
        semaphore.release();
        InternalDev.devLog("CHECKTAG Thread finished");
    }

}
