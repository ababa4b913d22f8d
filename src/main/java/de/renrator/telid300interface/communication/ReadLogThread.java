package de.renrator.telid300interface.communication;

import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;

import de.renrator.telid300interface.InternalDev;
import de.renrator.telid300interface.TELIDDataProtocol;
import de.renrator.telid300interface.TELIDInformation;
import de.renrator.telid300interface.TELIDStateInformation;
import de.renrator.telid300interface.helper.HandleResponseCallback;
import de.renrator.telid300interface.helper.LoggingData;
import de.renrator.telid300interface.helper.Utils;
import de.renrator.telid300interface.request.GetMeasurementsRequest;
import de.renrator.telid300interface.response.GetMeasurementsResponse;

import java.util.concurrent.Semaphore;

/**
 * Pulls the logged measurements from the tag in chunks, one request per loop pass, while holding
 * the shared semaphore. It reports progress after every attempt, then either completion or tag
 * loss at the end, unless it was cancelled first.
 */
final class ReadLogThread extends Thread {
	
	private final Ndef ndefTag;
	private final LoggingData loggingData;
	private final TELIDInformation telidInformation;
	private final ReadLogThreadCallback callback;
	private final Semaphore semaphore;



	private final int numLoggedMeasurements;
	
	private final int numValuesPerMeasurement;

	
	/**
	 * Gecancelled
	 */
	private volatile boolean cancelled = false;
	private int measurementsRead = 0;
	private int nextOffset = 0;
	private boolean tagLost = false;

	

	public interface ReadLogThreadCallback {

		void telidReadingMeasurements(int _alreadyRead, int _totalCount);
		
		void telidReadCompleted(TELIDInformation _TELIDInformation, TELIDDataProtocol[] _measurementProtocol);

		void notifyTagLost();

	}
	/**
	 * antwort handlung.
	 * 
	 */
	private final HandleResponseCallback responseCallback = new HandleResponseCallback() {

		@Override
		public final boolean handleResponse(Object _response) {
			// Only an exact GetMeasurementsResponse class is accepted, so a subclass is rejected.
			// Returning false makes run count the pass as a failed attempt.
			if (_response != null && _response.getClass() == GetMeasurementsResponse.class) {
				final GetMeasurementsResponse response = (GetMeasurementsResponse) _response;
				// A response without ready data leaves nextOffset unchanged, so the next pass
				// requests the same offset again.
				if (response.isDataReady()) {
					loggingData.addMeasurements(response.getMeasurements(loggingData.getStartTime(), loggingData.getIntervalInSec()));
					// Offsets count single values, not measurements, and the next request starts
					// right after the last value received.
					nextOffset = response.getOffset() + response.getCount();
					// With offset 0, count 24 and 3 values per measurement, nextOffset becomes 24
					// and measurementsRead becomes 8. A partial measurement is dropped by the
					// integer division.
					measurementsRead = nextOffset / numValuesPerMeasurement;
					return true;
				}
			}
			return false;
		}

		/**
		 * entfernen des tags
		 */
		@Override
		public final void tagLost() {
			tagLost = true;
		}
	};
	
	ReadLogThread(Semaphore _semaphore, Ndef _ndefTag, TELIDInformation _info, TELIDStateInformation _status, ReadLogThreadCallback _callback) {
		semaphore = _semaphore;
		ndefTag = _ndefTag;
		loggingData = new LoggingData(_status.getProgrammedStartTime(), _status.getIntervalInSeconds());
		numLoggedMeasurements = _status.getNumberLoggedMeasurements();
		numValuesPerMeasurement = _status.getNumValuesPerMeasurement();
		telidInformation = _info;
		callback = _callback;
	}
	
	final void cancel() {
		InternalDev.devLog("ReadLogThread CANCEL");
		// No permit is added here: a thread still waiting for the semaphore gets it in turn, sees
		// cancelled and releases it again.
		this.cancelled = true;
	}

	@Override
	public final void run() {
		InternalDev.devLog("READLOG Thread started");
		int errorCount = 0;
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			InternalDev.devLog(e);
		}

		while (!cancelled) {
			if (measurementsRead < numLoggedMeasurements) {
				final NdefMessage ndefMessage = GetMeasurementsRequest.getNdefMessage(nextOffset);
				InternalDev.devLog(" --> Payload= "+Utils.bytesToStr(ndefMessage.getRecords()[0].getPayload()));
				if (!NdefFunctions.writeAndReadNdef(ndefTag, ndefMessage, responseCallback, telidInformation.getFirmwareVersion())) {
					// Tag loss ends the loop after this pass. Plain failures end it on the sixth
					// in a row, because any success resets errorCount, and count as tag loss.
					if (tagLost) {
						cancelled=true;
					}
					if (++errorCount>5) {
						tagLost = true;
						cancelled = true;
					}
				}
				else {
					errorCount = 0;
				}
				// Progress is reported after every attempt, failed ones included.
				if (callback != null) {
					callback.telidReadingMeasurements(measurementsRead, numLoggedMeasurements);
				}
			}
			else {
				// This branch is taken at once when numLoggedMeasurements is 0 or less, so
				// completion is reported without any request.
				cancelled = true;
			}
		}
		// Tag loss wins over completion. A read cancelled before the whole log was read reports
		// nothing.
		if (tagLost) {
			if (callback != null) {
				callback.notifyTagLost();
			}
		} else {
			if (callback != null && measurementsRead >= numLoggedMeasurements) {
				callback.telidReadCompleted(telidInformation, loggingData.getDataProtocol());
			}
		}
		

		// The permit is returned only after the callback returns, so a thread started from the
		// callback blocks in acquire until then.
		semaphore.release();
		
		InternalDev.devLog("READLOG Thread finished");
	}
}
