package com.dorlalin.WorldTimeClock.in_app.exceptions;

/**
 * Checked exception for in-app errors.
 */
public class InAppException extends Exception {

    /**
     * @param message String consisting of the exception message.
     */
    public InAppException(String message) {
        // Only a message is kept; this constructor sets no cause.
        super(message);
    }
}
