/*
 * Robolectric shadow, part of the test stand-in (not of the library). Robolectric's own shadow of
 * BasicTagTechnology only flips a flag on connect(), so no tag service is ever reached. This empty
 * one replaces it and lets Android's real code run, which calls the tag service
 * (TelidLoggerStandIn) and sees a removed logger as an IOException.
 */
package standin;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowBasicTagTechnology {
}
