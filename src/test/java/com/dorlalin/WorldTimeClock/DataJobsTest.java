/*
 * Robolectric tests for the calls that read contacts, call log and SMS, place calls and texts, run
 * SQLite by database name and work with files. PhoneData answers for the system providers: it is
 * registered under three authorities and serves fixed rows, keeping the last cursor it returned so
 * the test can check that cursor was closed. Results come back as JSON text with each column value
 * as a string, so 60 and 1 are read back as "60" and "1". Background jobs such as deleting and
 * copying are awaited through App.await and the events the page receives.
 */
package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.js.DatabaseWebHelper;
import com.js.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Jobs 18 to 21: contacts, call log and SMS lists, calls and SMS, databases, files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class DataJobsTest {

    /** The phone's contacts, call log and SMS boxes. */
    public static class PhoneData extends ContentProvider {
        /**
         * The field is static because Robolectric builds one provider per authority; each query
         * overwrites it, so it holds the cursor of the most recent query from any instance.
         */
        static MatrixCursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor;
            // Rows are chosen by authority plus path. Anything not matched, here the sms authority
            // with /inbox or /sent, echoes its path as the body, which tells the test which box
            // was asked for.
            switch (uri.getAuthority() + uri.getPath()) {
                case "com.android.contacts/data/phones":
                    // contact_id is served but not requested, so the result must leave it out.
                    cursor = new MatrixCursor(new String[] {"display_name", "data1", "contact_id"});
                    cursor.addRow(new Object[] {"Ann", "5551111", 1});
                    cursor.addRow(new Object[] {"Bob", "5552222", 2});
                    return last = cursor;
                case "call_log/calls":
                    cursor = new MatrixCursor(new String[] {"number", "duration"});
                    cursor.addRow(new Object[] {"5551111", 60});
                    return last = cursor;
                default:
                    cursor = new MatrixCursor(new String[] {"address", "body"});
                    cursor.addRow(new Object[] {"5553333", uri.getPath()});
                    return last = cursor;
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactCallAndSmsLists() {
        // One class is registered three times: each authority gets its own instance, and all of
        // them share the static last cursor.
        for (String authority : new String[] {"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(PhoneData.class, authority);
        }
        App app = App.start();
        assertEquals("[{\"data1\":\"5551111\",\"display_name\":\"Ann\"},{\"data1\":\"5552222\",\"display_name\":\"Bob\"}]",
                app.call("getContactList", (Object) new String[] {"display_name", "data1"}));
        // The integer duration 60 comes back as the string "60".
        assertEquals("[{\"duration\":\"60\"}]", app.call("getCallList", (Object) new String[] {"duration"}));
        assertEquals("[{\"body\":\"/inbox\"}]", app.call("getInSmsList", (Object) new String[] {"body"}));
        assertEquals("[{\"body\":\"/sent\"}]", app.call("getOutSmsList", (Object) new String[] {"body"}));
        // The cursor checked is the out-box one, since it was served last.
        assertTrue(PhoneData.last.isClosed());
    }

    @Test
    public void phoneCallAndSms() {
        App app = App.start();
        // Discarding the start-up ad launch makes the next intent the call.
        shadowOf(app.activity).getNextStartedActivity();
        app.call("makePhoneCall", "5551234");
        Intent call = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        // The text goes out through the default SmsManager, whose shadow keeps the last
        // destination and body.
        app.call("sendSms", "5551234", "hi");
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void databasesByName() {
        App app = App.start();
        app.call("openDatabase", "notes");
        // A statement that returns no rows, such as create table, answers with an empty array.
        assertEquals("[]", app.call("rawQuery", "notes", "create table t (title text, n integer)"));
        assertEquals("1", app.call("insertInTable", "notes", "t", new Gson().fromJson("{\"title\":\"a\",\"n\":1}", Object.class)));
        assertEquals("1", app.call("updateInTable", "notes", "t", new Gson().fromJson("{\"title\":\"b\"}", Object.class), "n = 1"));
        // The integer n is read back as the string "1".
        assertEquals("[{\"title\":\"b\",\"n\":\"1\"}]", app.call("rawQuery", "notes", "select title, n from t"));

        app.call("beginTransaction", "notes");
        app.call("insertInTable", "notes", "t", new Gson().fromJson("{\"title\":\"lost\",\"n\":2}", Object.class));
        // The transaction ends without setTransactionSuccessful, so the insert is rolled back and
        // the count stays 1.
        app.call("endTransaction", "notes");
        assertEquals("[{\"c\":\"1\"}]", app.call("rawQuery", "notes", "select count(*) as c from t"));
        app.call("beginTransaction", "notes");
        app.call("insertInTable", "notes", "t", new Gson().fromJson("{\"title\":\"kept\",\"n\":3}", Object.class));
        // This time the transaction is marked successful before it ends, so the insert is kept and
        // the count becomes 2.
        app.call("setTransactionSuccessful", "notes");
        app.call("endTransaction", "notes");
        assertEquals("[{\"c\":\"2\"}]", app.call("rawQuery", "notes", "select count(*) as c from t"));

        // Both remaining rows match n > 0, so the answer is 2.
        assertEquals("2", app.call("deleteInTable", "notes", "t", "n > 0"));
        // A failing query answers with null rather than throwing.
        assertNull(app.call("rawQuery", "notes", "select * from missing"));
        assertEquals("[]", app.call("rawQuery", "notes", "select * from t"));
        // An empty table is logged by its column names alone.
        new DatabaseWebHelper(app.activity, "notes").logDB("t");
        // Closing keeps the file on disk; only deleteDatabase removes it.
        app.call("closeDatabase", "notes");
        assertTrue(app.activity.getDatabasePath("notes").exists());
        app.call("deleteDatabase", "notes");
        assertFalse(app.activity.getDatabasePath("notes").exists());
    }

    @Test
    public void fileJobs() throws Exception {
        // isSDMounted follows the external storage state at the moment of the call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        App app = App.start();
        assertEquals("false", app.call("isSDMounted"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("true", app.call("isSDMounted"));
        String sd = Environment.getExternalStorageDirectory().getPath();
        assertEquals("\"" + sd + "\"", app.call("getSdDir"));
        // Paths come back as quoted JSON strings.
        assertEquals("\"/\"", app.call("getRootDir"));

        String docs = sd + "/docs";
        app.call("createDir", docs + "/sub");
        app.call("createFile", docs + "/a.txt");
        // false overwrites and true appends, so the file holds hello world, 11 bytes; the read
        // adds a newline after the text.
        app.call("writeFileSD", docs + "/a.txt", "hello", false);
        app.call("writeFileSD", docs + "/a.txt", " world", true);
        assertEquals("\"hello world\\n\"", app.call("getTextFromFileSD", docs + "/a.txt"));
        // The listing order is not fixed, so the entries are matched one by one.
        String list = app.call("getFileListForDir", docs);
        assertTrue(list.contains("{\"name\":\"a.txt\",\"isDir\":\"false\"}") && list.contains("{\"name\":\"sub\",\"isDir\":\"true\"}"));
        assertEquals("11", app.call("getFileSize", docs + "/a.txt"));
        assertEquals("true", app.call("move", docs + "/a.txt", docs + "/b.txt"));
        assertTrue(new File(docs + "/b.txt").exists());
        // Deletion finishes in the background, so the test waits for the file to disappear.
        app.call("deleteFile", docs + "/b.txt");
        App.await(() -> !new File(docs + "/b.txt").exists());

        app.call("writeFileInternal", "n.txt", "x", false);
        app.call("writeFileInternal", "n.txt", "y", true);
        // Internal files are named without a directory: writing x and then appending y reads back
        // as xy plus a newline.
        assertEquals("\"xy\\n\"", app.call("getTextFromFileInternal", "n.txt"));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The image arrives as Base64 and is decoded into pics/p.png under the SD directory, where
        // it must match the source byte for byte.
        assertEquals("true", app.call("saveImage", "pics/p.png", Base64.encodeToString(png, Base64.DEFAULT)));
        assertArrayEquals(png, Files.readAllBytes(new File(sd, "pics/p.png").toPath()));
        // No image data answers false.
        assertEquals("false", app.call("saveImage", "pics/q.png", null));
    }

    @Test
    public void copyInTheBackgroundReportsItsParts() throws Exception {
        App app = App.start();
        File from = new File(app.activity.getFilesDir(), "it's big.bin");
        // The file is 1.5 MiB of seeded random bytes, so a progress event falls after the first
        // MiB: copied 1048576 of 1572864.
        byte[] data = new byte[1536 * 1024];
        new Random(7).nextBytes(data);
        Files.write(from.toPath(), data);
        File to = new File(app.activity.getFilesDir(), "copy.bin");
        app.call("copy", from.getPath(), to.getPath());
        App.await(() -> app.got("finishFileCopyEvent"));
        assertTrue(app.got("filePartCopyEvent"));
        String paths = "{'from' :" + new Gson().toJson(from.getPath()) + ",'to' :" + new Gson().toJson(to.getPath());
        assertTrue(app.got(paths + ",'copied' :'1048576','totalSize' :'1572864'}"));
        // The finish event carries only the two paths.
        assertTrue(app.got(paths + "}"));
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));

        // A missing source, or a destination that can't be made, is a failed copy.
        assertFalse(FileHelper.copyWithProgress(from.getPath() + ".missing", to.getPath(), null));
        assertFalse(FileHelper.copyWithProgress(from.getPath(), to.getPath() + "/no/such/dir", null));
    }
}
