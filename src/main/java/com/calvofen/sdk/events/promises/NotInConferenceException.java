/*
 * A checked exception with a fixed message that takes no arguments.
 */
package com.calvofen.sdk.events.promises;

public class NotInConferenceException extends Exception {
    public NotInConferenceException() {
        super("not in a conference");
    }
}
