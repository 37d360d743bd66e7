/*
 * Runs as a started, unbound service that keeps a silent clip looping at zero volume. onCreate
 * posts a notification under the id R.string.start_service. Each start command replaces the
 * MediaPlayer with a fresh looping one. onDestroy cancels the notification under that same id and
 * releases the player.
 */
package com.sydera.playsilence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

/**
 * Silence再生サービスクラス
 *
 */
public class PlaySilenceService extends Service {
    static final String TAG = "PlaySilenceService";
    private NotificationManager mNM;
    private MediaPlayer mp;


    /**
     * onCreate()
     */
    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showNotification();
    } //onCreate()


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand Received start id "+startId+": "+intent);

        // A repeated start command replaces the player, so the one before is released first.
        if(mp != null){
            mp.release();
        }
        // MediaPlayer.create returns a prepared player, so start can follow without a separate
        // prepare call.
        mp = MediaPlayer.create(this, R.raw.silence);
        mp.setLooping(true);
        mp.setVolume(0,0); //音量をゼロに
        mp.start();

        // START_STICKY asks the system to recreate the service after its process is killed and to
        // call onStartCommand again, possibly with a null intent.
        return START_STICKY;
    } //onStartCommand()


    /**
     * onDestroy()
     */
    @Override
    public void onDestroy() {
        // The id must match the one passed to notify in showNotification, or the notification
        // stays posted after the service stops.
        mNM.cancel(R.string.start_service);

        if(mp != null){
            mp.stop();
            mp.release();
        }

        Toast.makeText(this, "PlaySilence: Service Stop", Toast.LENGTH_SHORT).show();
    } //onDestroy()


    /**
     * onBind()
     *
     * @param intent
     * @return
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        //いずれにも束縛しない場合は null を返す
        return null;
    } //onBind()


    /**
     * showNotification()
     *
     */
    private void showNotification() {
        Intent intentOnTap = new Intent(this, MainActivity.class);
        Intent intentDelete = new Intent(this, MainActivity.class);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle("PlaySilence")
                .setContentText("silence music started.")
                .setSmallIcon(R.drawable.ic_stat_name);



        Notification notification = builder.build();
        // The string resource id doubles as the notification id, so repeated calls replace one
        // notification rather than adding more.
        mNM.notify(R.string.start_service, notification);

    } // showNotification()





} //PlaySilenceService
