package com.hd.spiderwallpaper.images.spider.bestpicture;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the message that hook stored under "sean" after a set or a save.
 */
public class expansys extends Activity {
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getSharedPreferences("rough", 0).getString("sean", ""));
        setContentView(text);
    }
}
