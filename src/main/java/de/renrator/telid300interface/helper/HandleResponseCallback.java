package de.renrator.telid300interface.helper;

/**
 * Callback for handling of processed TELID response.
 *
 */
public interface HandleResponseCallback {

    /**
     * Calls after a NDEF response was successfully parsed.
     * @param _telidResponse NDEF response of the device
     */
    boolean handleResponse(Object _telidResponse);

    /**
     * Counterpart to handleResponse, called when the tag connection is lost.
     */
    void tagLost();
}
