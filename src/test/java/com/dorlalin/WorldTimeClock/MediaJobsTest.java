package com.dorlalin.WorldTimeClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Jobs 24 to 27: sounds, media player, audio recording, camera, picked photos, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UrlRecorder.class)
public class MediaJobsTest {

    /** The phone's media store: every image is at /sdcard/DCIM/it's.jpg; a scanned file becomes image 1. */
    public static class MediaStoreData extends DataJobsTest.PhoneData {
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/DCIM/it's.jpg"});
            return cursor;
        }
    }

    @Test
    public void assetSoundPlaysAtItsVolume() {
        App app = App.start();
        String id = new Gson().fromJson(app.call("newSound", "beep.wav"), String.class);
        app.call("playSound", id, "0.5");
        SoundPool pool = ReflectionHelpers.getField(app.jsapi.getJavaExecutor(), "soundPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        assertEquals(Integer.parseInt(id), played.get(0).soundId);
        assertEquals(0.5f, played.get(0).leftVolume, 0);
    }

    @Test
    public void mediaByIdFromAFile() {
        App app = App.start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        String id = new Gson().fromJson(app.call("createMedia", "/sdcard/song.mp3"), String.class);
        Map<String, MediaPlayer> players = ReflectionHelpers.getField(app.jsapi.getJavaExecutor(), "mediaPlayers");
        MediaPlayer player = players.get(id);
        app.call("mediaPlay", id);
        assertTrue(player.isPlaying());
        app.call("mediaPause", id);
        assertFalse(player.isPlaying());
        app.call("mediaSeekTo", id, "1500");
        assertEquals(1500, player.getCurrentPosition());
        assertEquals("\"4000\"", app.call("mediaGetDuration", id));
        app.call("mediaLoop", id, "true");
        assertTrue(player.isLooping());
        app.call("mediaSetVolume", "0.2", id);
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0);
        app.call("mediaStop", id);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        app.call("mediaRelease", id);
        assertFalse(players.containsKey(id));
        assertFalse(id.equals(new Gson().fromJson(app.call("createMedia", "/sdcard/song.mp3"), String.class)));
    }

    @Test
    public void mediaFromAnAsset() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        App app = App.start();
        String id = new Gson().fromJson(app.call("createMedia", "beep.wav"), String.class);
        app.call("mediaPlay", id);
        Map<String, MediaPlayer> players = ReflectionHelpers.getField(app.jsapi.getJavaExecutor(), "mediaPlayers");
        assertTrue(players.get(id).isPlaying());
    }

    @Test
    public void audioRecordInTheDictaphoneFolder() {
        App app = App.start();
        assertNull(app.call("stopAudioRecord"));
        app.call("startAudioRecord");
        String path = new Gson().fromJson(app.call("stopAudioRecord"), String.class);
        assertTrue(path.startsWith(app.activity.getFilesDir() + "/Dictaphone/"));
        assertTrue(path.endsWith(".3gp"));
    }

    @Test
    public void photoFromTheCamera() {
        Robolectric.setupContentProvider(MediaStoreData.class, "media");
        App app = App.start();
        assertEquals("null", app.call("takePhoto"));
        ShadowActivity.IntentForResult camera = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Android hands the camera the media store's uri of the file given as EXTRA_OUTPUT.
        assertEquals("content://media/external/images/media/1", camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        String path = MediaStoreData.scanned;
        assertTrue(path.contains("/Pictures/World Time Clock/IMG_"));
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(app.got("bufferEventVar={'path':" + new Gson().toJson("file://" + path) + "}"));
        assertTrue(app.got("window.dispatchEvent(cameraCapturedImageEvent)"));

        // The activity is made anew (the phone turned): the next photo reaches the new page.
        app.controller.recreate();
        App again = new App(app.controller).finishLoad();
        again.call("takePhoto");
        shadowOf(again.activity).receiveResult(shadowOf(again.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(again.got("window.dispatchEvent(cameraCapturedImageEvent)"));
    }

    @Test
    public void pickedPhotoOrItsError() {
        Robolectric.setupContentProvider(MediaStoreData.class, "media");
        App app = App.start();
        app.call("pickPhoto");
        ShadowActivity.IntentForResult chooser = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(app.got("bufferEventVar={'path':\"file:///sdcard/DCIM/it\\u0027s.jpg\"}"));
        assertTrue(app.got("window.dispatchEvent(pickedImageEvent)"));
        app.call("pickPhoto");
        shadowOf(app.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(app.got("window.dispatchEvent(pickedImageErrorEvent)"));
    }

    @Test
    public void sharingTextAndFiles() {
        App app = App.start();
        shadowOf(app.activity).getNextStartedActivity();
        app.call("sharing", "hi");
        Intent text = shared(app);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("hi", text.getStringExtra(Intent.EXTRA_TEXT));
        app.call("sharing", "/sdcard/a.mp3", "listen", 1);
        Intent audio = shared(app);
        assertEquals("audio/*", audio.getType());
        assertEquals("file:///sdcard/a.mp3", audio.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        app.call("sharing", "/sdcard/p.jpg", "look");
        assertEquals("image/*", shared(app).getType());
    }

    private static Intent shared(App app) {
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
