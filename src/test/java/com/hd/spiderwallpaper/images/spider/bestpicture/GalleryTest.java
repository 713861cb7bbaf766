/*
 * Tests hook's gallery screen: start, preview, setting the wallpaper, saving and sharing. Native
 * graphics mode gives bitmaps real pixels, so the preview, the wallpaper and the shared image are
 * compared with the bundled image by their centre pixel, and the saved file byte for byte. Images
 * are found by the names in R.array.instantly. Each test launches hook afresh through App.launch.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start and gallery, preview, set wallpaper, save, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Resolves the name at that position with the resource type stored in "buses" ("drawable", as
     * the start test checks); getIdentifier gives 0 when no such resource exists.
     */
    private static int imageId(int position) {
        Resources res = App.context().getResources();
        String name = res.getStringArray(R.array.instantly)[position];
        return res.getIdentifier(name, App.prefs().getString("buses", ""), App.context().getPackageName());
    }

    /** The colour at the centre of the bundled image, or of the given bitmap. */
    private static int centre(Bitmap bitmap) {
        // Taking the centre of each bitmap lets bitmaps of different sizes be compared.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int centre(int position) {
        return centre(BitmapFactory.decodeResource(App.context().getResources(), imageId(position)));
    }

    private static int preview(hook activity) {
        // Assumes the preview holds a BitmapDrawable; any other drawable throws.
        ImageView view = activity.findViewById(R.id.acrylic);
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static hook select(hook activity, int position) {
        ((Gallery) activity.findViewById(R.id.manaar)).setSelection(position);
        // Settling lets the selection's decode post its bitmap into the preview.
        App.settle();
        return activity;
    }

    private static byte[] bytes(InputStream in) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void startSeedsPreferencesAndShowsGalleryWithPreview() throws Exception {
        hook activity = App.launch().get();

        // Values the first launch seeds into the preferences.
        assertEquals("/", App.prefs().getString("optimism", null));
        assertEquals("drawable", App.prefs().getString("buses", null));
        assertTrue(Long.parseLong(App.prefs().getString("takshak", "0")) > 0);
        Gallery gallery = activity.findViewById(R.id.manaar);
        // The gallery shows one item per entry of R.array.pastoral, with item 0 selected and
        // previewed.
        assertEquals(activity.getResources().getStringArray(R.array.pastoral).length, gallery.getCount());
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals(centre(0), preview(activity));
    }

    @Test
    public void selectingAnotherItemReplacesThePreviewAndCancelsTheOlderDecode() throws Exception {
        hook activity = App.launch().get();
        select(activity, 1);
        assertEquals(centre(1), preview(activity));

        // Decodes held back and finishing out of order: only the latest selection may show.
        List<Runnable> decodes = new ArrayList<>();
        // Decodes are collected instead of run, then run newest first, so the decode for item 0
        // finishes last; the preview must still show item 2.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        select(activity, 0);
        select(activity, 2);
        for (int i = decodes.size() - 1; i >= 0; i--) {
            decodes.get(i).run();
        }
        App.settle();
        assertEquals(centre(2), preview(activity));
    }

    @Test
    public void setMakesTheSelectedImageTheWallpaperAndSaysSo() throws Exception {
        hook activity = select(App.launch().get(), 1);

        // Setting uses the selected item 1.
        activity.findViewById(R.id.nadin).performClick();

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(centre(1), centre(wallpaper));
        // One set raises both "edhas" and "canine" to 1.
        assertEquals(1, App.prefs().getLong("edhas", 0));
        assertEquals(1, App.prefs().getLong("canine", 0));
        // expansys shows "sean", so the set stored the "excerpts" value there.
        expansys message = App.next(activity, expansys.class);
        assertEquals(App.prefs().getString("excerpts", null), App.text(message));
    }

    @Test
    public void saveAsksForStorageThenWritesTheRawImageToDownloads() throws Exception {
        hook activity = select(App.launch().get(), 2);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Without the permission the click only asks for it: Downloads stays empty and "rebate"
        // stays 0.
        activity.findViewById(R.id.acres).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(downloads.exists() && downloads.list().length > 0);
        assertEquals(0, App.prefs().getLong("rebate", 0));

        shadowOf(App.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand, as the system does after the dialog; only then is the
        // file written.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // "sean" holds the "faqs" value followed by the file's path relative to Downloads.
        String relative = App.prefs().getString("sean", "").substring(App.prefs().getString("faqs", "").length());
        File saved = new File(downloads, relative);
        byte[] image = bytes(activity.getResources().openRawResource(imageId(2)));
        // Bytes equal to the raw resource mean the file is a copy, not a re-encoded image.
        assertArrayEquals(image, bytes(new FileInputStream(saved)));
        assertEquals(1, App.prefs().getLong("rebate", 0));
        assertEquals(1, App.prefs().getLong("oldest", 0));
        assertEquals(App.prefs().getString("sean", null), App.text(App.next(activity, expansys.class)));

        // Granted now: a second save runs at once and replaces the file.
        activity.findViewById(R.id.acres).performClick();
        // With the permission held the second save writes at once, the file still matches and
        // "rebate" reaches 2.
        assertArrayEquals(image, bytes(new FileInputStream(saved)));
        assertEquals(2, App.prefs().getLong("rebate", 0));
    }

    @Test
    public void shareSendsAContentUriOfThePngInTheCache() throws Exception {
        shadowOf(App.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hook activity = select(App.launch().get(), 1);

        activity.findViewById(R.id.maitreya).performClick();

        // Sharing starts a chooser whose title is the "brought" value and whose inner intent is a
        // PNG ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(App.prefs().getString("brought", null), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The URI's authority is the package name, so it resolves through the app's own content
        // provider.
        assertEquals(App.context().getPackageName(), stream.getAuthority());
        // Opening the URI through the content resolver must yield a decodable image of item 1.
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
        assertNotNull(shared);
        assertEquals(centre(1), centre(shared));
        File cache = new File(activity.getCacheDir(), App.prefs().getString("topeka", ""));
        // Exactly one file sits in the cache folder named by "topeka".
        assertEquals(1, cache.list().length);
    }
}
