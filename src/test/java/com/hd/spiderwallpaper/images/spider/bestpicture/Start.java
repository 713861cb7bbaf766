/*
 * Launches hook as the launcher does, draws its decor view into a bitmap and saves it as a PNG,
 * printing the gallery count, selection and preview state. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, prints what is on screen and saves the window as
 * target/hook.png. Runs only when named: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = App.launch().get();
        Gallery gallery = activity.findViewById(R.id.manaar);
        ImageView preview = activity.findViewById(R.id.acrylic);
        View window = activity.getWindow().getDecorView();
        // The decor view already has its size from setup's layout; createBitmap throws if the
        // width or height is 0.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must exist there.
        File file = new File("target/hook.png");
        System.out.println("hook: gallery items " + gallery.getCount() + ", selected " + gallery.getSelectedItemPosition()
                + ", preview " + (preview.getDrawable() != null ? "shown" : "empty") + "; window saved as " + file);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
