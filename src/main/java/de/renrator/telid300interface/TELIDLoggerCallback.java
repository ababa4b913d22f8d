package de.renrator.telid300interface;

/**
 * Implementations must use the method names exactly as declared, including teildProgrammed.
 * telidFound is invoked before TELIDLoggerHandler stores the new ThreadsHandler, so read or
 * program requests made inside that callback are not routed to the TELID just found.
 */
public interface TELIDLoggerCallback {

    /***
     * Gets called when the connection to the connected TELIDLogger has been lost because it was removed from the nfc-antenna
     */
    void telidLost();

    /***
     * Gets called when a TELIDLogger is found
     * @param _telid An object containing all important information of the detected TELIDLogger
     */
    void telidFound(TELIDInformation _telid);

    /***
     * Gets updated by the threadshandler while reading the data
     * @param _total Total number of values to read
     * @param _actual Currently read value
     */
    void telidReadingMeasurements(int _total, int _actual);

    /***
     * The status of the TELIDLogger is reported on by the threadshandler
     * @param _telid An object containing all important information of the detected TELIDLogger
     * @param _telidStatus An object containing targeted configuration information of the detected TELIDLogger
     */
    void telidStatusRead(TELIDInformation _telid, TELIDStateInformation _telidStatus);

    /***
     * This is called when the data protocol of the TELIDLogger is read out completely and ready for doing
     * anything with it (logging, plotting, some kind of analysis, ...).
     * The TELIDLogger can now be programmed (see TELIDLoggerHandler.startProgram)
     * @param _telid An object containing all important information of the detected TELIDLogger
     * @param _telidDataProtocol The data collected by the TELIDLogger as an array of TELIDDataProtocols
     */
    void telidReadCompleted(TELIDInformation _telid, TELIDDataProtocol[] _telidDataProtocol);

    /***
     * The TELIDLogger has been programmed succesfully
     * @param _telid An object containing all important information of the detected TELIDLogger
     */
    void teildProgrammed(TELIDInformation _telid);
}
