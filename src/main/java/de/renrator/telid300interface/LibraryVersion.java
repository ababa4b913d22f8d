package de.renrator.telid300interface;

public class LibraryVersion {

    /**
     * @return Returns the current version number String
     */
    public static String getVersionNumber() {
        // Fixed literal returned as is; callers get the text "1.2", not a number.
        return "1.2";
    }
}
