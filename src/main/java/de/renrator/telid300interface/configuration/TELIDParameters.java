package de.renrator.telid300interface.configuration;

import de.renrator.telid300interface.helper.Constants;

/**
 * Class for handling of current TELID access parameters.
 *
 */
public class TELIDParameters {

    /**
     * Refers to the same array object as Constants.DefaultPwdBytes, so writing its elements
     * changes both.
     */
    public static byte[] AccessPassword = Constants.DefaultPwdBytes;

}
