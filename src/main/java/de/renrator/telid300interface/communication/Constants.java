/*
 * Declares an empty public class; NdefFunctions imports the helper package's Constants instead of
 * this one.
 */
package de.renrator.telid300interface.communication;

public class Constants
{
}
