/*
 * Coordinates the tag's worker threads. Each public start method cancels any running
 * authentication, log-read or programming thread, then starts either an authentication thread,
 * when the firmware supports it, whose success callback launches the log-read or programming
 * thread, or that thread directly. Every tag-lost path tells the user callback, then the internal
 * callback, then calls dispose. The thread fields are set by the start methods and also cleared or
 * replaced by callbacks running on worker threads.
 */
package de.renrator.telid300interface.communication;

import android.nfc.tech.Ndef;

import de.renrator.telid300interface.InternalDev;
import de.renrator.telid300interface.TELIDDataProtocol;
import de.renrator.telid300interface.TELIDInformation;
import de.renrator.telid300interface.TELIDLoggerCallback;
import de.renrator.telid300interface.TELIDProgramParameters;
import de.renrator.telid300interface.TELIDStateInformation;
import de.renrator.telid300interface.helper.LoggerFirmwareSupport;

import java.util.concurrent.Semaphore;

/**
 * Owns the worker threads for one tag and serializes their tag access through one fair
 * single-permit semaphore. A status read starts on construction; after a status or log read, a
 * presence-check thread takes over unless the user callback started another exchange.
 */
public class ThreadsHandler {
	
	private final Ndef ndefTag;
	/**
	 * Every call into it is wrapped in a try/catch that only logs, so an exception there does not
	 * stop the internal callback, dispose or the next thread from running.
	 */
	final TELIDLoggerCallback userCallback;
	final ThreadsHandlerCallback internalCallback;
	

	private GetStatusThread getStatusThread = null;

	private ReadLogThread readLogThread = null;

	private ProgramThread programThread = null;


	private CheckTagPresentThread checkTagPresentThread = null;
	
	public interface ThreadsHandlerCallback {

		void tagLost();

	}

	/**
	 * Set true only once the status has been read and never reset, so getIsStillNotReady stays
	 * false afterwards.
	 */
	private volatile boolean ready = false;
	
	public boolean getIsStillNotReady() {
		if(!ready) {
			return true;
		}
		return false;
	}
	
	/**
	 * Also called from the tag-lost handlers, which run on a worker thread, so that worker's own
	 * reference is cancelled and cleared here too.
	 */
	public void dispose()
	{
		stopGetStatus();
		stopSetPwdAuthenticate();
		stopReadLog();
		stopProgram();
		stopCheckTagPresent();

	}
	
	/**
	 * Returns true once a new thread has been started and false if creating or starting it throws;
	 * the presence check is cancelled only after the new thread has started.
	 */
	public boolean startReadProtocol(TELIDInformation _telid, TELIDStateInformation _telidStatus)
	{

		stopSetPwdAuthenticate();

		stopReadLog();

		stopProgram();
		try
		{
			// With authentication support, the log read is started later by
			// setPwdCallback.startReadLogThread, only after authentication succeeds.
			if(LoggerFirmwareSupport.getSupportsSetPasswordAuthenticate(_telid.getFirmwareVersion())) {

				// Passing null program parameters makes the authentication thread continue with a
				// log read.
				setPwdAuthenticateThread = new SetPwdAuthenticateThread(semaphore, ndefTag, _telid, _telidStatus, null, setPwdCallback);
				setPwdAuthenticateThread.start();
				InternalDev.devLog("SET PWD STARTED");
			} else {
				launchReadLogThread(_telid, _telidStatus);
				InternalDev.devLog("READ LOG STARTED");
			}

			stopCheckTagPresent();
			
			return true;
		} catch (Exception e)
		{
			InternalDev.devLog(e);
			return false;
		}
	}
	
	public boolean startProgram(TELIDInformation _telid, TELIDStateInformation _telidStatus, TELIDProgramParameters _programParameters)
	{

		stopSetPwdAuthenticate();

		stopReadLog();

		stopProgram();
		try
		{
			if(LoggerFirmwareSupport.getSupportsSetPasswordAuthenticate(_telid.getFirmwareVersion())) {

				// Non-null parameters make the authentication thread continue with programming
				// instead.
				setPwdAuthenticateThread = new SetPwdAuthenticateThread(semaphore, ndefTag, _telid, _telidStatus, _programParameters, setPwdCallback);
				setPwdAuthenticateThread.start();
			} else {
				launchProgramThread(_telid, _programParameters);
			}

			stopCheckTagPresent();
			
			return true;
		} catch (Exception e)
		{
			InternalDev.devLog(e);
			return false;
		}
	}
	
	
	

	/**
	 * The status read starts right away, so the status callback can run before the caller has used
	 * the new instance.
	 */
	public ThreadsHandler(Ndef _ndefTag, TELIDInformation _telid, TELIDLoggerCallback _userCallback, ThreadsHandlerCallback _internalCallback)
	{
		ndefTag = _ndefTag;
		userCallback = _userCallback;
		internalCallback = _internalCallback;


		stopGetStatus();

		GetStatusThread.GetStatusThreadCallback getStatusCallback=new GetStatusThread.GetStatusThreadCallback() {

			@Override
			public void telidStatusRead(TELIDInformation _TELIDInformation, TELIDStateInformation _TELIDStateInformation) {
				// Set before the user callback runs, so getIsStillNotReady already returns false
				// inside it.
				ready =true;
				try {
					if(userCallback != null) {
						userCallback.telidStatusRead(_TELIDInformation, _TELIDStateInformation);
					}
				} catch (Exception e) {
					InternalDev.devLog(e);
				}
				// Cleared so that later stopGetStatus calls skip the finished thread.
				getStatusThread = null;
				// A read or programming started from the user callback goes first: a presence
				// check queued behind it on the semaphore would hold the tag until it is lost.
				if (setPwdAuthenticateThread != null || readLogThread != null || programThread != null) {
					return;
				}
				// Any earlier presence check is cancelled before a new one replaces it in the
				// field.
				if (checkTagPresentThread != null) {
					checkTagPresentThread .cancel();
				}
				CheckTagPresentThread.CheckTagPresentThreadCallback checkTagPresentThreadCallback = new CheckTagPresentThread.CheckTagPresentThreadCallback() {

					@Override
					public void notifyTagLost() {
						try {
							if (userCallback != null) {
								userCallback.telidLost();
							}
						} catch (Exception e) {
							InternalDev.devLog(e);
						}
						if (internalCallback != null) {
							internalCallback.tagLost();
						}
						dispose();
					}

				};
				// Uses the same semaphore, so it queues behind any exchange that already holds or
				// awaits the permit.
				checkTagPresentThread = new CheckTagPresentThread(semaphore,ndefTag,checkTagPresentThreadCallback);

				checkTagPresentThread.start();
			}
			
			@Override
			public void notifyTagLost() {
				try {
					if (userCallback!= null) {
						userCallback.telidLost();
					}
				} catch (Exception e) {
					InternalDev.devLog(e);
				}
				if (internalCallback != null) {
					internalCallback.tagLost();
				}
				dispose();
			}
		};
		
		getStatusThread = new GetStatusThread(semaphore,ndefTag,_telid,getStatusCallback);
		getStatusThread.start();
	}

	private void launchReadLogThread(TELIDInformation _telidInformation, TELIDStateInformation _telidStatus) {

		ReadLogThread.ReadLogThreadCallback readLogThreadCallback = new ReadLogThread.ReadLogThreadCallback() {

			@Override
			public void telidReadingMeasurements(final int _numRead, final int _numTotal) {
				try {
					if (userCallback != null) {
						// The read thread reports (read, total), but the user callback receives
						// the total first and the number read second.
						userCallback.telidReadingMeasurements(_numTotal, _numRead);
					}
				} catch (Exception e) {
					InternalDev.devLog(e);
				}
			}

			@Override
			public void telidReadCompleted(TELIDInformation _TELIDInformation, TELIDDataProtocol[] _measurementProtocol) {
				try {
					if (userCallback != null) {
						userCallback.telidReadCompleted(_TELIDInformation, _measurementProtocol);
					}
				} catch (Exception e) {
					InternalDev.devLog(e);
				}
				// After a completed log read, presence checking resumes the same way as after the
				// status read. A read started since then is kept.
				if (readLogThread == Thread.currentThread()) {
					readLogThread = null;
				}
				if (setPwdAuthenticateThread != null || readLogThread != null || programThread != null) {
					return;
				}
				if(checkTagPresentThread != null) {
					checkTagPresentThread .cancel();
				}
				CheckTagPresentThread.CheckTagPresentThreadCallback checkTagPresentThreadCallback = new CheckTagPresentThread.CheckTagPresentThreadCallback() {

					@Override
					public void notifyTagLost() {
						try {
							if (userCallback!= null) {
								userCallback.telidLost();
							}
						} catch (Exception e) {
							InternalDev.devLog(e);
						}
						if (internalCallback != null) {
							internalCallback.tagLost();
						}
						dispose();
					}

				};
				checkTagPresentThread = new CheckTagPresentThread(semaphore,ndefTag,checkTagPresentThreadCallback);

				checkTagPresentThread.start();
			}

			@Override
			public void notifyTagLost() {
				try {
					if (userCallback!= null) {
						userCallback.telidLost();
					}
				} catch (Exception e) {
					InternalDev.devLog(e);
				}
				if (internalCallback != null) {
					internalCallback.tagLost();
				}
				dispose();
			}
		};

		readLogThread = new ReadLogThread(semaphore, ndefTag, _telidInformation, _telidStatus, readLogThreadCallback);

		readLogThread.start();
	}

	private void launchProgramThread(TELIDInformation _telidInformation, TELIDProgramParameters _programParameters) {

		ProgramThread.ProgramThreadCallback programThreadCallback = new ProgramThread.ProgramThreadCallback() {
			@Override
			public void teildProgrammed(TELIDInformation _TELIDInformation) {
				try {
					if (userCallback != null) {
						userCallback.teildProgrammed(_TELIDInformation);
					}
				} catch (Exception e) {
					InternalDev.devLog(e);
				}
				// Unlike the status and log reads, a finished programming run clears only its own
				// reference and starts no presence check.
				programThread = null;
			}

			@Override
			public void notifyTagLost() {
				try {
					if (userCallback != null) {
						userCallback.telidLost();
					}
				} catch (Exception e) {
					InternalDev.devLog(e);
				}
				if (internalCallback != null) {
					internalCallback.tagLost();
				}
				dispose();
			}
		};
		programThread = new ProgramThread(semaphore, ndefTag, _telidInformation, _programParameters, programThreadCallback);

		programThread.start();
	}
	
	private void stopGetStatus() {
		if (getStatusThread != null) {
			getStatusThread.cancel();
			getStatusThread = null;
		}
	}
	private SetPwdAuthenticateThread setPwdAuthenticateThread = null;
	/**
	 * Runs on the authentication thread while it still holds the permit, so the log-read or
	 * programming thread launched here blocks on acquire until that thread releases the semaphore.
	 */
	private SetPwdAuthenticateThread.SetPwdAuthenticateThreadCallback setPwdCallback = new SetPwdAuthenticateThread.SetPwdAuthenticateThreadCallback() {
		@Override
		public void startProgramThread(TELIDInformation _telidInformation, TELIDProgramParameters _programParameters) {
			// Cleared before launching, so the following thread is not cancelled by a later
			// stopSetPwdAuthenticate and is not blocked by the other-exchange check after a
			// completed read.
			setPwdAuthenticateThread = null;
			launchProgramThread(_telidInformation,_programParameters);
			
		}

		@Override
		public void startReadLogThread(TELIDInformation _telidInformation, TELIDStateInformation _telidStatus) {
			setPwdAuthenticateThread = null;
			launchReadLogThread(_telidInformation,_telidStatus);
			
		}
		
		@Override
		public void notifyTagLost() {
			try {
				if (userCallback != null) {
					userCallback.telidLost();
				}
			} catch (Exception e) {
				InternalDev.devLog(e);
			}
			if (internalCallback != null) {
				internalCallback.tagLost();
			}
			dispose();
		}

	};
	
	/**
	 * One permit lets only one thread use the tag at a time, and fairness hands it over in the
	 * order acquire was called. Field initializers run before the constructor body, so the status
	 * thread started there already sees this semaphore.
	 */
	private final Semaphore semaphore = new Semaphore(1,true);
	/**
	 * Each stop method cancels the thread and drops its reference, so a later start creates a
	 * fresh thread.
	 */
	private void stopSetPwdAuthenticate() {
		if (setPwdAuthenticateThread != null) {
			setPwdAuthenticateThread.cancel();
			setPwdAuthenticateThread = null;
		}
	}

	private void stopReadLog() {
		if (readLogThread != null) {
			readLogThread.cancel();
			readLogThread = null;
		}
	}

	private void stopProgram() {
		if (programThread != null) {
			programThread.cancel();
			programThread = null;
		}
	}


	private void stopCheckTagPresent() {
		if (checkTagPresentThread != null) {
			checkTagPresentThread.cancel();
			checkTagPresentThread = null;
		}
	}
}
