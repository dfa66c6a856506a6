/*
 * Runnable that persists a ReceiptStorageAmazon's confirmed receipt ids off the caller's thread.
 */
package com.dorlalin.WorldTimeClock.in_app.amazon;

class FlushTask implements Runnable {
    private final ReceiptStorageAmazon mStorage;

    FlushTask(ReceiptStorageAmazon storage) {
        mStorage = storage;
    }

    public void run() {
        mStorage.flushReceipts();
    }
}
