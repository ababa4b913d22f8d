package de.renrator.telid300interface.helper;

/**
 *
 * Enum used for handling the state of the TELID® power source.
 *
 */
public enum BatteryState {
    /**
     * Declaration order fixes each constant's ordinal() and compareTo order.
     */
    PERFECT, OK, EMPTY, UNKNOWN
}
