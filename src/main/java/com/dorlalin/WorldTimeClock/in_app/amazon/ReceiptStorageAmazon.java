/*
 * Keeps confirmed receipt ids both in memory and in private SharedPreferences, and pending ids in
 * memory only. The constructor restores the confirmed set. add moves an id from pending to
 * confirmed and queues a FlushTask, which writes a snapshot of the whole confirmed set. All public
 * methods and the flush are synchronized on the instance, so a flush never sees a set part-way
 * through a change.
 */
package com.dorlalin.WorldTimeClock.in_app.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorlalin.WorldTimeClock.in_app.ReceiptStorage;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReceiptStorageAmazon implements ReceiptStorage {

    /**
     * Uses one thread with an unbounded queue, so flushes run one at a time in the order add
     * queued them.
     */
    private final ThreadPoolExecutor flushExecutor = new ThreadPoolExecutor(1, 1,0,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static final String RECEIPTS_SHARED_KEY = "receipts_shared_amazon";

    private final SharedPreferences mSharedPref;
    private final Set<String> mReceiptIds;
    private final Set<String> mTempReceptIds;

    public ReceiptStorageAmazon(Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(RECEIPTS_SHARED_KEY, Context.MODE_PRIVATE);
        // The contains check keeps the null default from ever reaching the HashSet copy, and the
        // copy is edited rather than the set that SharedPreferences returned.
        if (sharedPref.contains(RECEIPTS_SHARED_KEY)) {
            mReceiptIds = new HashSet<>(sharedPref.getStringSet(RECEIPTS_SHARED_KEY, null));
        } else {
            mReceiptIds = new HashSet<>();
        }
        Log.i("ReceiptStorageAmazon","restore for "+ mReceiptIds.size()+" receipts");
        mSharedPref = sharedPref;
        mTempReceptIds = new HashSet<>();
    }

    public synchronized void add(String reciptId) {
        mTempReceptIds.remove(reciptId);

        mReceiptIds.add(reciptId);
        flushExecutor.execute(new FlushTask(this));
    }

    public synchronized void addTemp(String reciptId) {
        mTempReceptIds.add(reciptId);
    }

    public synchronized boolean isComplete(String reciptId) {
        final boolean contains = mReceiptIds.contains(reciptId);
        return contains;
    }

    public synchronized boolean isTemp(String reciptId) {
       return mTempReceptIds.contains(reciptId);
    }

    synchronized void flushReceipts() {
        final SharedPreferences.Editor editor = mSharedPref.edit();
        // Writes a copy rather than the live set; commit then writes synchronously on the executor
        // thread, not on the caller's.
        editor.putStringSet(RECEIPTS_SHARED_KEY, new HashSet<>(mReceiptIds));
        editor.commit();
    }
}
