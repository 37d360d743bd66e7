/*
 * Provides a screen that switches the silent-playback service on and off and plays a test sound.
 * On creation it checks the running services to learn whether PlaySilenceService is already active
 * and stores the answer in isPlay. changeFace then sets the button and status labels from isPlay.
 * Each tap on the main button flips isPlay, starts or stops the service, and refreshes the labels.
 * A second button plays a preloaded clip through a SoundPool, which onDestroy releases.
 */
package com.sydera.playsilence;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends AppCompatActivity  implements View.OnClickListener{
    static final String TAG = "mydebug";

    private Button btn;
    private TextView tv;

    private boolean isPlay;

    private SoundPool soundPool;
    private int sound1;

    /**
     * onCreate()メソッド
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //再生中のサービスを調べる
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Asking for up to Integer.MAX_VALUE entries means no small limit cuts the list short
        // before the match loop runs.
        List<ActivityManager.RunningServiceInfo> listServiceInfo = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo curr : listServiceInfo) {
            // Matching on the full class name picks up a service that is still running from an
            // earlier session, so the screen opens in the playing state. With no match, isPlay
            // keeps its default of false.
            if (curr.service.getClassName().equals(PlaySilenceService.class.getName())) {
                isPlay = true;
                break;
            }
        }

        tv = findViewById(R.id.textView);
        btn = findViewById(R.id.button);
        // This call has to come after both findViewById calls, because changeFace writes to btn
        // and tv.
        changeFace();
        btn.setOnClickListener(this);

        // サウンド音
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // sound1 holds the sample id returned by load. SoundPool loads samples asynchronously, so
        // a tap before loading finishes may play nothing.
        sound1 = soundPool.load(this, R.raw.meka_ta_sui08, 1);    //サウンドの読み込み
        Button btn2 = findViewById(R.id.button2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clip plays at full left and right volume, priority 0, with no repeats (loop
                // 0) and at normal rate 1.
                soundPool.play(sound1, 1F, 1F, 0, 0, 1F);

            }
        });






    } //onCreate()


    /**
     * onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    } //onDestroy()




    /**
     * onKeyDown()
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        switch (keyCode) {

            //「バック」キーを押した場合
            case KeyEvent.KEYCODE_BACK:
                // Back ends the whole process with status 1 instead of letting the activity
                // finish, so the break below is never reached.
                System.exit(1); //App終了
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return (ret);

    } //onKeyDown()




    /**
     * onClick()メソッド
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // isPlay is flipped first, so it already holds the requested state. A tap while stopped
        // turns false into true and starts the service.
        isPlay = !isPlay;
        if (isPlay) {
            //start
            startService(new Intent(this, PlaySilenceService.class));
            Toast.makeText(this,"PlaySilence: Service Start" , Toast.LENGTH_SHORT).show();

        } else {
            //stop
            stopService(new Intent(this, PlaySilenceService.class));
            Log.i(TAG, "PlaySilence: Service Stop");
        }
        changeFace();
    } //onClick()



    /**
     * changeFace()
     */
    private void changeFace() {
        if (isPlay) {
            btn.setText(getText(R.string.b_stop));
            tv.setText(getText(R.string.status_nowplay));
        } else {
            btn.setText(getText(R.string.b_play));
            tv.setText(getText(R.string.status_nowstop));
        }
    } //changeFace()






} //MainActivity
