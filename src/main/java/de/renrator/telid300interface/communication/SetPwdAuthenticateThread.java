/*
 * Sends the access-password authentication request to the tag while holding the shared semaphore,
 * retrying until a response reports success, the tag is lost, the thread is cancelled, or failures
 * exceed ten. On success it hands over through the callback: to programming when program
 * parameters were given, otherwise to a log read, passing on the information and status it
 * received. The permit is released only after that callback returns, so a thread started from it
 * waits on the semaphore until this run ends.
 */
package de.renrator.telid300interface.communication;

import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;

import de.renrator.telid300interface.InternalDev;
import de.renrator.telid300interface.TELIDInformation;
import de.renrator.telid300interface.TELIDProgramParameters;
import de.renrator.telid300interface.TELIDStateInformation;
import de.renrator.telid300interface.configuration.TELIDParameters;
import de.renrator.telid300interface.helper.HandleResponseCallback;
import de.renrator.telid300interface.helper.Utils;
import de.renrator.telid300interface.request.SetPwdAuthenticateRequest;
import de.renrator.telid300interface.response.SetPwdAuthenticateResponse;

import java.util.concurrent.Semaphore;

final class SetPwdAuthenticateThread extends Thread {
	
	private final Ndef ndefTag;
	private final TELIDInformation telidInformation;
	private final TELIDStateInformation telidStatus;
	private final SetPwdAuthenticateThreadCallback callback;
	private final Semaphore semaphore;
	private final TELIDProgramParameters programParameters;

	

	/**
	 * Gecancelled
	 */
	private volatile boolean cancelled = false;

	/**
	 * Set through responseCallback when an exchange reports the tag gone; checked after each
	 * failed attempt and again when deciding which callback to call.
	 */
	private boolean tagLost = false;

	

	/**
	 * At most one of these is called per run, always from this worker thread: one of the two start
	 * methods on success, notifyTagLost on tag loss or exhausted retries.
	 */
	public interface SetPwdAuthenticateThreadCallback {
		
		void startProgramThread(TELIDInformation _telidInformation, TELIDProgramParameters _programParameters);
		
		void startReadLogThread(TELIDInformation _telidInformation, TELIDStateInformation _telidStatus);
		
		void notifyTagLost();

	}
	private final HandleResponseCallback responseCallback = new HandleResponseCallback() {

		@Override
		public final boolean handleResponse(Object _response) {
			// The exact class is compared, so only a SetPwdAuthenticateResponse itself counts; its
			// result flag decides whether writeAndReadNdef reports success.
			if (_response != null && _response.getClass() == SetPwdAuthenticateResponse.class) {
				final SetPwdAuthenticateResponse response = (SetPwdAuthenticateResponse) _response;
				return response.isResultOk();
			}
			return false;
		}

		@Override
		public final void tagLost() {
			tagLost = true;
		}
	};

	SetPwdAuthenticateThread(Semaphore _semaphore, Ndef _ndefTag, TELIDInformation _telidInformation, TELIDStateInformation _telidStatus, TELIDProgramParameters _programParameters, SetPwdAuthenticateThreadCallback _callback) {
		semaphore = _semaphore;
		ndefTag = _ndefTag;
		telidInformation = _telidInformation;
		telidStatus = _telidStatus;
		programParameters = _programParameters;
		callback = _callback;
	}

	final void cancel() {
		InternalDev.devLog("SetPwdAuthenticateThread CANCEL");
		// No permit is added here: a thread still waiting for the semaphore gets it in turn, sees
		// cancelled and releases it again.
		// This flag is set on the NdefFunctions class rather than on this instance, so it is not
		// limited to this thread's exchange.
		NdefFunctions.CANCEL=true;
		this.cancelled = true;
	}

	@Override
	public final void run() {
		boolean successConnection = false;
		// Never reset, because the first success ends the loop: the loop breaks on the eleventh
		// failure, after eleven attempts in all.
		int errorCount=0;
		InternalDev.devLog("SetPwdAuthenticate Thread started");
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			InternalDev.devLog(e);
		}
		while (!cancelled) {
			// Rebuilt on every pass from the current TELIDParameters.AccessPassword value.
			final NdefMessage ndefMessage = SetPwdAuthenticateRequest.getNdefMessage(TELIDParameters.AccessPassword);
			InternalDev.devLog(" --> Payload= "+Utils.bytesToStr(ndefMessage.getRecords()[0].getPayload()));
			if (NdefFunctions.writeAndReadNdef(ndefTag, ndefMessage, responseCallback, telidInformation.getFirmwareVersion())) {
				successConnection = true;
				cancelled = true;
			}
			else {
				if (tagLost) {
					break;
				} else if (++errorCount>10) {
					break;
				}
			}
		}
		if (tagLost) {
			if (callback != null) {
				callback.notifyTagLost();
			}
		} else {
			// Exhausted retries are also reported as tag loss; an outside cancel reports nothing.
			if (successConnection) {
				// Null parameters, as passed by startReadProtocol, select the log read; non-null
				// ones select programming.
				if (programParameters != null) {
					if(callback != null) {
						callback.startProgramThread(telidInformation, programParameters);
					}
				} else {
					if (callback != null) {
						callback.startReadLogThread(telidInformation, telidStatus);
					}
				}
			} else {
				if (!cancelled && callback != null) {
					callback.notifyTagLost();
				}
			}
		}
		
		

		semaphore.release();
		
		InternalDev.devLog("SetPwdAuthenticate Thread finished");
	}
}
