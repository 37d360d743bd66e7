/*
 * Robolectric tests for the silence player. An activity is built fresh for each test, since JUnit
 * makes a new instance per method. The button test follows one path: the activity's click starts
 * the service, the test builds that service from the recorded intent and drives onStartCommand and
 * destroy itself, then checks the notification, the MediaPlayer held in the private field "mp" and
 * the toasts. Other tests cover the activity's opening state, the sound button, and exit on back.
 */
package com.sydera.playsilence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.TextView;

import java.security.Permission;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaySilenceTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final NotificationManager nm = activity.getSystemService(NotificationManager.class);

    /**
     * Compares the button caption and the status line with the string resources, so each call
     * checks both halves of the on-screen state at once.
     */
    private static void assertFace(MainActivity activity, int button, int status) {
        assertEquals(activity.getString(button), ((TextView) activity.findViewById(R.id.button)).getText().toString());
        assertEquals(activity.getString(status), ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void opensInTheStateOfTheService() {
        assertFace(activity, R.string.b_play, R.string.status_nowstop);
        ActivityManager.RunningServiceInfo playing = new ActivityManager.RunningServiceInfo();
        playing.service = new ComponentName(activity, PlaySilenceService.class);
        // Only the activity made on the next line sees this service list, so the test expects it
        // to read the running services when it is set up.
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(playing));
        assertFace(Robolectric.setupActivity(MainActivity.class), R.string.b_stop, R.string.status_nowplay);
    }

    @Test
    public void buttonPlaysSilenceUnderANotificationThenStops() {
        // 端末のデコーダの代わりに、クリップが 1 秒あることを教える
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.findViewById(R.id.button).performClick();
        assertEquals("PlaySilence: Service Start", ShadowToast.getTextOfLatestToast());
        assertFace(activity, R.string.b_stop, R.string.status_nowplay);
        // Robolectric only records the intent from startService, so the service is built from that
        // intent and create() is called here. Its notification is checked just below.
        ServiceController<PlaySilenceService> service =
                Robolectric.buildService(PlaySilenceService.class, shadowOf(activity).getNextStartedService()).create();

        Notification notification = shadowOf(nm).getNotification(R.string.start_service);
        assertEquals("PlaySilence", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("silence music started.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        // システムによる再起動と同じく intent は null
        assertEquals(PlaySilenceService.START_STICKY, service.get().onStartCommand(null, 0, 1));
        // Read by reflection, so renaming the service's "mp" field breaks this test.
        MediaPlayer mp = ReflectionHelpers.getField(service.get(), "mp");
        assertEquals(State.STARTED, shadowOf(mp).getState());
        assertEquals(R.raw.silence, shadowOf(mp).getSourceResId());
        assertTrue(mp.isLooping());
        // A delta of 0 demands exactly zero volume on each channel.
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(mp).getRightVolume(), 0f);
        // 2 度目の開始要求では前のプレイヤーを解放する
        service.get().onStartCommand(null, 0, 2);
        assertEquals(State.END, shadowOf(mp).getState());
        mp = ReflectionHelpers.getField(service.get(), "mp");

        activity.findViewById(R.id.button).performClick();
        assertFace(activity, R.string.b_play, R.string.status_nowstop);
        // stopService is only recorded and does not destroy the service, so the test calls destroy
        // itself on the next line.
        assertEquals(PlaySilenceService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(nm).getNotification(R.string.start_service));
        assertEquals(State.END, shadowOf(mp).getState());
        assertEquals("PlaySilence: Service Stop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceDestroyedBeforeAnyStartCommandCleansUp() {
        // Destroy follows create with no onStartCommand, so no player has been made yet, and
        // cleanup must still cancel the notification and show the stop toast.
        Robolectric.buildService(PlaySilenceService.class).create().destroy();
        assertNull(shadowOf(nm).getNotification(R.string.start_service));
        assertEquals("PlaySilence: Service Stop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondButtonPlaysTheSound() {
        activity.findViewById(R.id.button2).performClick();
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.meka_ta_sui08));
    }

    @Test
    public void backEndsTheProcessWithStatusOne() {
        // A key other than back must not be consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission, so restoring the previous manager still works. It
        // turns System.exit into an exception that carries the status, so the test JVM keeps
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            // Back must call exit with status 1, seen here as the message "1".
            assertEquals("1", assertThrows(SecurityException.class, () -> activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))).getMessage());
        } finally {
            // Put back in finally so later tests do not run under the exit-blocking manager.
            System.setSecurityManager(previous);
        }
    }
}
