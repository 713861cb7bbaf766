package com.hd.spiderwallpaper.images.spider.bestpicture;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The wait screen before an ad. It shows the "endurance" text for "suhas" milliseconds, then
 * returns RESULT_OK. Leaving it earlier (Back) returns RESULT_CANCELED, so courtyard.onWaitResult
 * drops that ad.
 */
public class oahu extends Activity {
    private final Handler handler = new Handler();
    private final Runnable done = new Runnable() {
        @Override public void run() {
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getIntent().getStringExtra("endurance"));
        setContentView(text);
        handler.postDelayed(done, getIntent().getLongExtra("suhas", 0L));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(done);
        super.onDestroy();
    }
}
