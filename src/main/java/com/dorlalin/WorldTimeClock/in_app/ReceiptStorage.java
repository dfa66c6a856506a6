/*
 * Tracks receipt ids as either confirmed (complete) or pending (temp).
 */
package com.dorlalin.WorldTimeClock.in_app;

public interface ReceiptStorage {
    void add(String reciptId);
    void addTemp(String reciptId);
    boolean isComplete(String reciptId);
    boolean isTemp(String reciptId);
}
