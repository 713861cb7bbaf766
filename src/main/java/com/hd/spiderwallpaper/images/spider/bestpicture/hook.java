/*
 * Runs a single-screen wallpaper gallery that previews bundled raw images, sets one as the device
 * wallpaper, saves it to Downloads or shares it, and decides when ad placements run from a
 * configuration record. In onCreate a bundled raw resource is hex/XOR-decoded into the "rough"
 * preferences, those preferences fill the String and number fields, and a JSON config (key
 * "sandra") with a revision (key "sailing") is either restored or seeded from defaults. When
 * online with Play services, the Firebase revision under databasePath plus the "fifteen"
 * preference is compared with the local one; a match or the 999 case runs handleConfig directly,
 * otherwise fetchRemoteConfig first copies the remote record into preferences. The gallery
 * adapter, the selection listener and the lightbox AsyncTask share resIds, drawableIds,
 * previewView and currentBitmap, and getView counts rendered items to decide when maybeShowAd
 * runs. Most steps write counters through editor and then reload prefs.
 */
package com.hd.spiderwallpaper.images.spider.bestpicture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class hook extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Thumbnail resource ids from R.array.pastoral; its size is the adapter's item count.
     */
    private ArrayList<Integer> drawableIds;
    /**
     * Full-image resource ids from R.array.instantly, indexed by gallery position for preview,
     * wallpaper and share.
     */
    private ArrayList<Integer> resIds;

    private Gallery gallery;
    private ImageView previewView;
    /**
     * Revision of the stored config, taken from "sailing"; it stays 0 when nothing is stored and
     * is then replaced by threshold.
     */
    Long localRevision;
    boolean listenerDone;
    /**
     * Incremented on every onResume; the first call, which follows onCreate, only counts.
     */
    long resumeCount;
    /**
     * Number of times getView has triggered maybeShowAd; while 0 the pharma threshold applies,
     * afterwards the very threshold.
     */
    long pageCount;
    String episode;
    String splitting;
    String sections;
    String fileBase;
    String spotlight;
    String prefix;
    String chatter;
    String reads;
    String excursion;
    String outright;
    String gardner;
    String tarit;
    String outward;
    String advocate;
    String drafted;
    String databasePath;
    String upgrade;
    String lastSanchay;
    String expectedRow;
    String rowKey;
    String street;
    String fileExt;
    String mediaType;
    String stemPlaceholder;
    String markings;
    String separator;
    String emptyString;
    String fileTail;
    String cacheDirName;
    String chooserTitle;
    String jointly;
    String yourself;
    String dollars;
    String resourceType;
    String living;
    /**
     * Parsed from the "takshak" preference; it bounds every Random.nextInt draw and is also passed
     * as the PNG quality in shareWallpaper.
     */
    int randomRange;
    /**
     * A value from 1 to randomRange drawn once per onCreate and compared with config.commanders in
     * handleConfig.
     */
    long randomSlot;

    long tanveerLimit;

    String reception;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    FirebaseDatabase database;
    DatabaseReference remoteRef;

    /**
     * 1 means save and 2 means share; remembered while the permission dialog is open so
     * onRequestPermissionsResult can repeat the action.
     */
    int pendingAction;
    int permissionCode;
    boolean redemption;
    boolean paused;
    private lightbox loadTask;

    /**
     * Items rendered by the adapter since the last maybeShowAd call; getView resets it to 0 after
     * each call.
     */
    int viewCount = 0;
    enrolled configHolder;

    /**
     * Whole record read from Firebase in fetchRemoteConfig; null when the node is missing.
     */
    enrolled remoteConfig;
    enrolled cachedNode;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        resumeCount = 0L;
        pageCount = 0L;
        prefs = getSharedPreferences("rough", MODE_PRIVATE);
        editor = prefs.edit();
        // Must run before the reads below, because every field comes from keys this call writes
        // into "rough".
        loadPreferencesFromRaw();

        emptyString = "";
        episode = prefs.getString("episode", emptyString);
        splitting = prefs.getString("splitting", emptyString);
        sections = prefs.getString("sections", emptyString);
        spotlight=prefs.getString("spotlight",emptyString);
        prefix=prefs.getString("prefix",emptyString);
        chatter=prefs.getString("chatter",emptyString);
        reads=prefs.getString("reads",emptyString);
        excursion=prefs.getString("excursion",emptyString);
        outright=prefs.getString("outright",emptyString);
        gardner=prefs.getString("gardner",emptyString);
        tarit=prefs.getString("tarit",emptyString);
        outward=prefs.getString("outward",emptyString);
        advocate=prefs.getString("advocate",emptyString);
        drafted=prefs.getString("drafted",emptyString);
        databasePath=prefs.getString("tribute",emptyString);
        upgrade=prefs.getString("upgrade",emptyString);
        lastSanchay=prefs.getString("dangerous",emptyString);
        expectedRow=prefs.getString("pushes",emptyString);
        rowKey=prefs.getString("beloved",emptyString);
        street=prefs.getString("street",emptyString);
        mediaType=prefs.getString("kayaking",emptyString);
        cacheDirName=prefs.getString("topeka",emptyString);
        stemPlaceholder=prefs.getString("shutdown",emptyString);
        fileBase=prefs.getString("markup",emptyString);
        markings=prefs.getString("markings",emptyString);
        separator=prefs.getString("optimism",emptyString);
        fileExt=prefs.getString("borrowers",emptyString);
        fileTail=prefs.getString("oscommerce",emptyString);
        yourself=prefs.getString("yourself",emptyString);
        dollars=prefs.getString("dollars",emptyString);
        jointly=prefs.getString("jointly",emptyString);
        reception=prefs.getString("reception",emptyString);
        resourceType=prefs.getString("buses",emptyString);
        chooserTitle=prefs.getString("brought",emptyString);
        // Both keys fall back to episode; Long.parseLong and Integer.parseInt throw
        // NumberFormatException unless the stored text is a decimal number, so onCreate depends on
        // the raw config supplying these keys.
        threshold =Long.parseLong(prefs.getString("takshak",episode));
        tanveerLimit =Long.parseLong(prefs.getString("tanveer",episode));
        randomRange=Integer.parseInt(prefs.getString("takshak",episode));

        viewCount = 0;

        courtyard.loadSettings(this);
        // Random.nextInt throws IllegalArgumentException when randomRange is not positive; with
        // randomRange 5 this yields 1 to 5.
        randomSlot = new Random().nextInt(randomRange) + 1;
        editor = prefs.edit();
        editor.putString("sanchay",chatter);
        // Per-launch counters: jenkins grows by one each onCreate, while edhas, rebate and habib
        // restart at 0 (edhas is incremented in onWallpaperSet, rebate in onImageSaved).
        editor.putLong("jenkins",1+prefs.getLong("jenkins",0));
        editor.putLong("edhas",0L);
        editor.putLong("rebate",0L);
        editor.putLong("habib",0L);
        // Each "stiff" key gets its own independent draw in 1..randomRange, keyed by the name read
        // from preferences.
        editor.putLong("stiff"+spotlight,new Random().nextInt(randomRange) + 1);
        editor.putLong("stiff"+prefix,new Random().nextInt(randomRange) + 1);
        editor.putLong("stiff"+reads,new Random().nextInt(randomRange) + 1);
        editor.putLong("stiff"+excursion,new Random().nextInt(randomRange) + 1);
        editor.putLong("stiff"+gardner,new Random().nextInt(randomRange) + 1);
        editor.putLong("stiff"+tarit,new Random().nextInt(randomRange) + 1);
        editor.putLong("stiff"+advocate,new Random().nextInt(randomRange) + 1);
        editor.putLong("stiff"+drafted,new Random().nextInt(randomRange) + 1);
        // sven starts true on every launch and only handleConfig clears it; every ad gate in this
        // class requires it. maize starts false and gates the error toasts.
        editor.putBoolean("sven",true);
        editor.putBoolean("maize",false);
        // Copies the "absorbing" value to "endurance" as part of the same batch applied below.
        editor.putString("endurance",prefs.getString("absorbing",emptyString));
        editor.apply();

        // Reloaded after apply so later reads use a fresh handle on the same file.
        prefs = getSharedPreferences("rough", MODE_PRIVATE);

        // Builds the gallery before config handling, so the adapter can start counting rendered
        // items straight away.
        setupViews();

        Gson g = new Gson();
        String edlJson = prefs.getString("sandra", emptyString);
        configHolder = new enrolled();
        localRevision = 0L;
        // A stored config exists: parse it and take its revision from "sailing".
        if (!edlJson.equals(emptyString)) {
            configHolder.autograph = g.fromJson(edlJson, shady.class);
            localRevision = prefs.getLong("sailing", 0);
            configHolder.ibrahim = localRevision;
        }
        // No stored revision: saveLocalConfig seeds defaults and stores threshold as "sailing", so
        // the localRevision >= threshold checks below pass.
        if (localRevision == 0){
            saveLocalConfig();
            localRevision =threshold;
        }
        // Offline, or when Play services are missing or setup throws, handleConfig runs only if
        // localRevision >= threshold; otherwise no ad setup happens in this launch.
        if (isNetworkAvailable()){
            try {
                if (isPlayServicesAvailable(this))
                {
                    remoteRevision = null;
                    database = FirebaseDatabase.getInstance();
                    remoteRef = database.getReference(databasePath + prefs.getString("fifteen",emptyString)).child("ibrahim");
                    listenerDone = false;
                    // Reads only the "ibrahim" child, the revision number, once.
                    database.getReference(databasePath + prefs.getString("fifteen",emptyString)).child("ibrahim").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            listenerDone = true;
                            remoteRevision = dataSnapshot.getValue(Long.class);
                            // No revision on the server: write the default record there and treat
                            // the remote revision as threshold for the comparison below.
                            if (remoteRevision == null){
                                pushRemoteConfig();
                                remoteRevision = threshold;
                            }
                            // Long.equals compares the boxed values, e.g. 3 and 3 match and
                            // handleConfig uses the config already stored.
                            if (remoteRevision.equals(localRevision)){
                                handleConfig();
                            } else if (remoteRevision == 999L && localRevision >= threshold){
                                handleConfig();
                            } else {
                                // Revisions differ: download the full record, which then calls
                                // handleConfig itself.
                                fetchRemoteConfig();
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError){
                            listenerDone = true;
                            // Error details are shown only when maize was set by an earlier
                            // handleConfig in this session.
                            if (getSharedPreferences("rough", MODE_PRIVATE).getBoolean("maize",false)){
                                Toast.makeText(hook.this,databaseError.getMessage(),Toast.LENGTH_LONG).show();
                            }
                            if (localRevision >= threshold){
                                handleConfig();
                            }
                        }
                    });
                } else {
                    if (getSharedPreferences("rough", MODE_PRIVATE).getBoolean("maize",false)){
                        Toast.makeText(this, "validity", Toast.LENGTH_LONG).show();
                    }
                    if (localRevision >= threshold){
                        handleConfig();
                    }
                }
            } catch (Exception e) {
                if (getSharedPreferences("rough", MODE_PRIVATE).getBoolean("maize",false)){
                    Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
                if (localRevision >= threshold){
                    handleConfig();
                }
            }
        } else if (localRevision >= threshold){
            handleConfig();
        }
    }

    /**
     * Minimum accepted local revision, parsed from the "takshak" preference in onCreate.
     */
    long threshold ;
    private Long remoteRevision ;

    private void requestStoragePermission(){
        ActivityCompat.requestPermissions(this,new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        },permissionCode);
    }

    shady defaultConfig ;

    /**
     * Builds the same default config as saveLocalConfig from preference keys, wraps it with
     * revision threshold in an enrolled node, and writes it to the parent of the "ibrahim" child
     * read in onCreate. Each Long.parseLong throws unless its preference holds a decimal number.
     */
    private void pushRemoteConfig(){
        defaultConfig = new shady();
        defaultConfig.commanders = Long.parseLong(prefs.getString("reporting",emptyString));
        defaultConfig.barbie = 0L;
        defaultConfig.pharma = Long.parseLong(prefs.getString("manipulate",emptyString));
        defaultConfig.very=Long.parseLong(prefs.getString("cardiology",emptyString));
        defaultConfig.explored = Long.parseLong(prefs.getString("appearance",emptyString));
        defaultConfig.putative = prefs.getString("ascending",emptyString);
        defaultConfig.audible = prefs.getString("alerts",emptyString);
        defaultConfig.visions = prefs.getString("widening",emptyString);
        // handleConfig compares rows with expectedRow, so this default decides which branch
        // handleConfig takes.
        defaultConfig.rows = rowKey;
        defaultConfig.downing11 = emptyString;
        defaultConfig.downing12 = emptyString;
        defaultConfig.downing21 = emptyString;
        defaultConfig.downing22 = emptyString;
        defaultConfig.downing31 = emptyString;
        defaultConfig.downing32 = emptyString;
        defaultConfig.downing41 = emptyString;
        defaultConfig.downing42 = emptyString;
        enrolled node = new enrolled();
        node.ibrahim = threshold;
        node.autograph = defaultConfig;
        database.getReference(databasePath+prefs.getString("fifteen",emptyString)).setValue(node);
    }

    /**
     * Stores the default config as Gson JSON under "sandra" with revision threshold under
     * "sailing", the pair onCreate and handleConfig read back.
     */
    private void saveLocalConfig(){
        defaultConfig = new shady();
        defaultConfig.commanders =Long.parseLong(prefs.getString("reporting",emptyString));
        defaultConfig.barbie = 0L;
        defaultConfig.pharma = Long.parseLong(prefs.getString("manipulate",emptyString));
        defaultConfig.very=Long.parseLong(prefs.getString("cardiology",emptyString));
        defaultConfig.explored = Long.parseLong(prefs.getString("appearance",emptyString));
        defaultConfig.putative = prefs.getString("ascending",emptyString);
        defaultConfig.audible = prefs.getString("alerts",emptyString);
        defaultConfig.visions = prefs.getString("widening",emptyString);
        defaultConfig.rows = rowKey;
        defaultConfig.downing11 = emptyString ;
        defaultConfig.downing12 = emptyString ;
        defaultConfig.downing21 = emptyString ;
        defaultConfig.downing22 = emptyString ;
        defaultConfig.downing31 = emptyString ;
        defaultConfig.downing32 = emptyString ;
        defaultConfig.downing41 = emptyString ;
        defaultConfig.downing42 = emptyString ;
        Gson g = new Gson();
        String json = g.toJson(defaultConfig);
        editor.putLong("sailing",threshold);
        editor.putString("sandra", json);
        editor.apply();
        prefs = getSharedPreferences("rough", MODE_PRIVATE);
    }

    /**
     * Reads the whole record once, stores its config as JSON in "sandra" and its revision in
     * "sailing", then runs handleConfig. A missing node changes nothing, and on cancel only a
     * toast is shown, so handleConfig does not run in either case.
     */
    private void fetchRemoteConfig(){
        database.getReference(databasePath+prefs.getString("fifteen",emptyString)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                remoteConfig = null;
                remoteConfig = dataSnapshot.getValue(enrolled.class);
                if (remoteConfig != null) {
                    editor = prefs.edit();
                    Gson g = new Gson();
                    String json = g.toJson(remoteConfig.autograph);
                    editor.putString("sandra", json);
                    editor.putLong("sailing", remoteConfig.ibrahim);
                    editor.apply();
                    prefs = getSharedPreferences("rough", MODE_PRIVATE);
                    handleConfig();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(hook.this, "leakage", Toast.LENGTH_LONG).show();
            }
        });
    }
    shady config;

    /**
     * Reads the stored config and sets up ad placements for this session; onCreate calls it
     * directly or after fetchRemoteConfig.
     */
    private void handleConfig(){
        Gson g = new Gson();
        config = g.fromJson(prefs.getString("sandra", emptyString), shady.class);
        // Example: commanders 3 and randomSlot 4 clears sven, which closes every ad gate for the
        // rest of this launch; randomSlot 3 leaves it set.
        if (randomSlot > config.commanders){
            editor.putBoolean("sven", false);
            editor.apply();
            prefs = getSharedPreferences("rough", MODE_PRIVATE);
        }
        // A rows value equal to expectedRow sets maize and skips both placements below.
        if (config.rows.equals(expectedRow)){
            editor.putBoolean("maize", true);
            editor.apply();
            prefs = getSharedPreferences("rough", MODE_PRIVATE);
        } else {
            // florist is built from downing21; null is replaced with empty text first.
            if (config.downing21 == null) config.downing21 = "";
            florist f = new florist(config.downing21);
            // Placement reads is loaded and shown only while its shows and clicks today are below
            // the limits from f, "worship" is below 1 and sven is still true.
            if (courtyard.showsToday(this, reads) < f.maxShows && courtyard.clicksToday(this, reads) < f.maxClicks
                    && prefs.getLong("worship",0) < 1 && prefs.getBoolean("sven",false)) {
                if (courtyard.isAdDue(this, reads, f.skippedLoads, f.loadInterval, f.drawLimit)){
                    courtyard.setAdType(f.type);
                    courtyard.loadAndShow(f.adId, this, f.waitMillis,reads);
                }
            }
            if (config.downing22 == null) config.downing22 = "";
            // Placement excursion is only preloaded here; maybeShowAd and onResume later show it
            // or preload it again.
            florist g2 = new florist(config.downing22);
            // Uses the same gates as the block above, but without the isAdDue check.
            if (courtyard.showsToday(this, excursion) < g2.maxShows && courtyard.clicksToday(this, excursion) < g2.maxClicks
                    && prefs.getLong("worship",0) < 1 && prefs.getBoolean("sven",false)) {
                    courtyard.setAdType(g2.type);
                    courtyard.preload(g2.adId, this, excursion);
            }

        }
    }
    /**
     * Only the write permission is checked, which is the first one requested.
     */
    public boolean hasStoragePermission(){
    return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;}
    /**
     * Static setters used by lightbox to update the host's private fields.
     */
    static void setCurrentBitmap(hook activity, Bitmap bitmap) {
        activity.currentBitmap = bitmap;
    }
    static void setLoadTask(hook a, lightbox t) { a.loadTask = t; }
    /**
     * Streams the raw resource at that gallery position into Context.setWallpaper, then records
     * the set via onWallpaperSet. An IOException is only logged, so no result is set and no next
     * screen opens.
     */
    private void applyWallpaper(int index) {
        try (InputStream in = getResources().openRawResource(resIds.get(index))) {
            setWallpaper(in);
            setResult(RESULT_OK);
            onWallpaperSet();
        } catch (IOException e) { Log.e("firstgov", e.getMessage()); }
    }

    /**
     * Called from ImageAdapter.getView. Besides the gates used in handleConfig, both isAdDue and
     * isPreloadReady must pass.
     */
    private void maybeShowAd(){
        // The config is re-read from preferences on every call, so it reflects any later
        // fetchRemoteConfig.
        config = new Gson().fromJson(prefs.getString("sandra", emptyString), shady.class);
        if (config.downing22 == null) config.downing22 = "";
        florist g = new florist(config.downing22);

            if (courtyard.showsToday(this, excursion) < g.maxShows && courtyard.clicksToday(this, excursion) < g.maxClicks
                    && prefs.getLong("worship", 0) < 1 && prefs.getBoolean("sven", false)) {
                // Beyond the gates handleConfig uses, isAdDue must pass with the counters from
                // downing22.
                if (courtyard.isAdDue(this, excursion, g.skippedLoads, g.loadInterval, g.drawLimit)){
                    if  (courtyard.isPreloadReady(this)){
                        // Nothing is shown unless a preload already exists.
                        courtyard.showPreloaded(this, g.waitMillis, excursion);
                    }
                }
            }

    }

    /**
     * Names resolve with the resource type in resourceType, and a name that doesn't resolve (id 0)
     * is skipped. Clicks index resIds while the adapter counts drawableIds, so positions line up
     * only when every name in both arrays resolves.
     */
    private void loadResourceIds(Resources res, String pkg, int arrInstantly, int arrPastoral) {
        // instantly names fill resIds.
        for (String n : res.getStringArray(arrInstantly)) {
            int id = res.getIdentifier(n, resourceType, pkg);
            if (id != 0) resIds.add(id);
        }
        // pastoral names fill drawableIds.
        for (String n : res.getStringArray(arrPastoral)) {
            int id = res.getIdentifier(n, resourceType, pkg);
            if (id != 0) drawableIds.add(id);
        }
    }

    private void initResources() {
        // 24 is only the initial capacity; the arrays grow as needed.
        drawableIds = new ArrayList<>(24);
        resIds = new ArrayList<>(24);
        final Resources res = getResources();
        final String pkg = getApplication().getPackageName();
        // Both lists are rebuilt from scratch each time setupViews runs.
        loadResourceIds(res, pkg, R.array.instantly, R.array.pastoral);
    }
    /**
     * Copies "excerpts" into "sean", increments edhas and canine, then opens expansys.
     */
    public void onWallpaperSet(){
        editor = prefs.edit();
        editor.putString("sean",prefs.getString("excerpts",emptyString));
        editor.putLong("edhas",1+prefs.getLong("edhas",0));

        editor.putLong("canine",1+prefs.getLong("canine",0));
        editor.apply();
        prefs = getSharedPreferences("rough", MODE_PRIVATE);
        Intent intent = new Intent(this, expansys.class);
        startActivity(intent);
    }

    /**
     * Stores in "sean" the faqs prefix followed by the same file name saveToDownloads builds, so
     * it depends on selectedName being set by saveToDownloads just before, as onClick and
     * onRequestPermissionsResult do.
     */
    public void onImageSaved(){
        editor = prefs.edit();
        editor.putString("sean",prefs.getString("faqs",emptyString)
                +prefs.getString("arrange",emptyString)+fileBase
                +selectedName+stemPlaceholder+fileTail);
        editor.putLong("rebate",1+prefs.getLong("rebate",0));
        editor.putLong("oldest",1+prefs.getLong("oldest",0));
        editor.apply();
        prefs = getSharedPreferences("rough", MODE_PRIVATE);
        Intent intent = new Intent(this, expansys.class);
        startActivity(intent);
    }

    /**
     * The three buttons act on the gallery's selected position: set wallpaper, save, or share.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nadin:
                applyWallpaper(gallery.getSelectedItemPosition());
                break;
            case R.id.acres:
                // From Android 6.0 storage write access is a runtime permission; on older versions
                // it is granted at install, so the action runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (hasStoragePermission()){
                        saveToDownloads(gallery.getSelectedItemPosition()); onImageSaved();
                    } else {
                        // Without permission the action is remembered and repeated in
                        // onRequestPermissionsResult once granted.
                        pendingAction = 1;
                        requestStoragePermission();
                    }
                } else {
                    saveToDownloads(gallery.getSelectedItemPosition()); onImageSaved();
                }
                break;
            case R.id.maitreya:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (hasStoragePermission()){
                        shareWallpaper(gallery.getSelectedItemPosition());
                    } else {
                        pendingAction = 2;
                        requestStoragePermission();
                    }
                } else {
                    shareWallpaper(gallery.getSelectedItemPosition());
                }
                break;
        }
    }

    /**
     * Decodes the full raw image, re-encodes it as PNG in a cache subfolder, exposes it through
     * FileProvider with an authority equal to the package name, and opens a share chooser. On
     * IOException it returns before sharing.
     */
    private void shareWallpaper(int index){
        try (InputStream in = getResources().openRawResource(resIds.get(index))) {
            Bitmap b = BitmapFactory.decodeStream(in);
            File cachePath = new File(getCacheDir(), cacheDirName);
            cachePath.mkdirs();
            // PNG is lossless, so Bitmap.compress ignores the quality argument here.
            FileOutputStream stream = new FileOutputStream(cachePath + separator+mediaType+stemPlaceholder+fileExt);
            b.compress(Bitmap.CompressFormat.PNG, randomRange, stream);
            stream.close();
        } catch (IOException e) { e.printStackTrace(); return; }
        // Rebuilds the written file with File(parent, child); this names the same file as above
        // only when separator is the path separator.
        File cachePath = new File(getCacheDir(), cacheDirName);
        File newFile = new File(cachePath,mediaType+stemPlaceholder+fileExt);
        // The authority must match the provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(this, "com.hd.spiderwallpaper.images.spider.bestpicture", newFile);
        if (contentUri != null){
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            i.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(i, chooserTitle));
        }
    }

    /**
     * Releases the ad helper, then cancels a preview decode still running so it does not post into
     * a destroyed activity.
     */
    @Override protected void onDestroy() {
        courtyard.release(this);
        super.onDestroy();
        if (loadTask != null &&
                loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * An unfinished decode is aborted before a new one starts for the newly selected position, so
     * only the latest selection reaches previewView.
     */
    @Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (loadTask != null &&
                loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelDecode();
        }
        if (!paused) {
            loadTask = (lightbox) new lightbox(this).execute(position);
        }
    }

    /**
     * Decodes one full-size image off the main thread, shows it in previewView and recycles the
     * bitmap it replaces.
     */
    class lightbox extends AsyncTask<Integer, Void, Bitmap> {
        hook host;
        BitmapFactory.Options options;

        lightbox(hook host) {
            this.host = host;
            options = new BitmapFactory.Options();
            // ARGB_8888 keeps full colour; dithering is applied on the drawable afterwards
            // instead.
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        /**
         * requestCancelDecode asks BitmapFactory to abort the decode in progress, and cancel(true)
         * also interrupts the worker thread.
         */
        void cancelDecode() {
            options.requestCancelDecode();
            super.cancel(true);
        }

        @Override protected Bitmap doInBackground(Integer... params) {
            // A task cancelled before it starts skips the decode.
            if (isCancelled()) { return null; }
            try {
                return BitmapFactory.decodeResource(
                        host.getResources(), host.resIds.get(params[0]), options);
            } catch (OutOfMemoryError e) { return null; }
        }

        @Override protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) { return; }
            // mCancel is set by requestCancelDecode; a bitmap that finished anyway is recycled
            // because it will never be shown.
            if (isCancelled() || options.mCancel) {
                bitmap.recycle();
                return;
            }
            // The previous bitmap is recycled here and currentBitmap then points to the new one,
            // so the next result can recycle it in turn.
            if (host.currentBitmap != null) {
                host.currentBitmap.recycle();
            }
            final ImageView imageView = host.previewView;
            imageView.setImageBitmap(bitmap);
            setCurrentBitmap(host, bitmap);
            final Drawable drawable = imageView.getDrawable();
            drawable.setFilterBitmap(true);
            drawable.setDither(true);
            imageView.postInvalidate();
            // Cleared so onItemSelected and onDestroy see no running task.
            setLoadTask(host, null);
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * The first call, right after onCreate, only counts; from the second on, the excursion
     * placement gates are re-checked and its preload is restored if needed.
     */
    @Override protected void onResume() {
        super.onResume();
        prefs = getSharedPreferences("rough", MODE_PRIVATE);

        resumeCount++;
        if (resumeCount > 1) {
            boolean valid;
            if (resumeCount == 2){
                valid = true;
            } else {
                valid = false;
            }
            if (resumeCount > 2) valid = true;
            if (valid){
                if (config.downing22 == null) config.downing22 = "";
                florist g = new florist(config.downing22);
                // Same gates as handleConfig, read from the config field left by the last
                // handleConfig, maybeShowAd or getView.
                if (courtyard.showsToday(this, excursion) < g.maxShows && courtyard.clicksToday(this, excursion) < g.maxClicks
                        && prefs.getLong("worship", 0) < 1 && prefs.getBoolean("sven", false)) {
                    // A ready preload is kept only when it belongs to excursion; one for another
                    // placement is released and replaced.
                    if  (courtyard.isPreloadReady(this)){
                        // When isPreloadReady holds, the block re-runs only if
                        // courtyard.preloadPlacement differs from excursion, calling release first.
                        if (!courtyard.preloadPlacement.equals(excursion)){
                            courtyard.release(this);
                            courtyard.setAdType(g.type);
                            courtyard.preload(g.adId, this, excursion);
                        }
                    } else {
                        courtyard.setAdType(g.type);
                        courtyard.preload(g.adId, this, excursion);
                    }
                }
            }
            if (!valid){
                finish();
            }
        }
    }

    /**
     * Only the first grant result is checked, which corresponds to the write permission requested
     * first.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if (pendingAction == 1){
                saveToDownloads(gallery.getSelectedItemPosition());
                onImageSaved();
            }
            if (pendingAction == 2){
                shareWallpaper(gallery.getSelectedItemPosition());
            }
        }
    }
    /**
     * Every activity result is passed to courtyard.onWaitResult; super is not called.
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        courtyard.onWaitResult(requestCode, resultCode, data);
    }

    /**
     * Takes the file name from the instantly array at the given position, builds a path in the
     * public Downloads folder from preference parts, resolves the raw resource by name again and
     * copies its bytes. An IOException is only printed, and selectedName stays set for
     * onImageSaved.
     */
    private void saveToDownloads(int index) {
        Resources res = getResources();
        selectedName = res.getStringArray(R.array.instantly)[index];
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+separator+prefs.getString("arrange",emptyString)+fileBase+selectedName+stemPlaceholder+fileTail;
        File dst = new File(filePath);
        InputStream input = res.openRawResource(res.getIdentifier(selectedName, resourceType, getPackageName()));
        try {
            copyFile(input, dst);
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Creates missing parent folders and the file, then copies in 1 KB chunks until read returns 0
     * or -1; both streams are closed in finally even if a write fails.
     */
    public void copyFile(InputStream input, File dst) throws IOException {
        dst.getParentFile().mkdirs();
        dst.createNewFile();
        FileOutputStream output = new FileOutputStream(dst);
        byte[] tmp = new byte[1024];
        int len;
        try {
            while ((len = input.read(tmp)) > 0) {
                output.write(tmp, 0, len);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    private void insertMediaRecord(File destFile){
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, destFile.getAbsolutePath());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mediaType+"/*");
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, true);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    private String selectedName;
    private Bitmap currentBitmap;
    /**
     * Returns true when the folder already exists or was created, and false with a log entry when
     * mkdirs fails.
     */
    public static boolean ensureDirectory(final String path){
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.e("rounded :: ", "sambhddha");
                return false;
            }
        }
        return true;
    }

    /**
     * Any result other than ConnectionResult.SUCCESS counts as unavailable, including services
     * that only need an update.
     */
    public boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability mApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = mApiAvailability.isGooglePlayServicesAvailable(context);
        return (resultCode == ConnectionResult.SUCCESS);
    }

    // Decodes the bundled raw config and stores its quoted key/value pairs in the preferences
    private String loadPreferencesFromRaw() {
        BufferedReader reader = null;
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.haadiya);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // The buffer is sized from inputStream.available() and filled by a single read call.
            char[] buffer = new char[inputStream.available()];
            reader.read(buffer);
            reader.close();
            String stringBuffer = new String(buffer);
            // The key passed to decode is itself the hex output of encode.
            String key = encode("com.hd.spiderwallpaper.images.spider.bestpicturegoogle", "erutciptseb.redips.segami.repapllawredips.dh.moc");
            String dis = decode(stringBuffer, key);
            editor = prefs.edit();
            // Each line is split on double quotes; for a line "a":"b" the parts are empty, a,
            // colon, b, so parts[1] is the key and parts[3] the value. Lines with fewer than four
            // parts are skipped.
            String[] lines = dis.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] parts = lines[i].split("\"");
                if (parts.length > 3) {
                    String name = parts[1];
                    String value = parts[3];
                    editor.putString(name,value);
                }
            }
            editor.apply();
            prefs = getSharedPreferences("rough", MODE_PRIVATE);
        } catch (IOException e) {
            Log.e("ContentValues", e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.e("ContentValues", e.getMessage());
            }
        }
        // The return value is always empty and onCreate ignores it.
        return "";
    }

    shady mLocalConfig;
    /**
     * initResources must run before setAdapter, because getCount reads drawableIds.
     */
    private void setupViews(){
        viewCount = 0;
        initResources();
        setContentView(R.layout.recurrent);
        gallery = findViewById(R.id.manaar);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // With callbacks off during a fling, onItemSelected fires once the gallery settles instead
        // of once per passing item, which avoids a decode for each.
        gallery.setCallbackDuringFling(false);
        findViewById(R.id.nadin).setOnClickListener(this);
        findViewById(R.id.acres).setOnClickListener(this);
        findViewById(R.id.maitreya).setOnClickListener(this);
        previewView = findViewById(R.id.acrylic);
    }

    // XORs a hex-encoded string with a repeating key
    private static String decode(String input, String key) {
        StringBuilder output = new StringBuilder();
        // Each pair of hex digits yields one character, so the key only needs half the input
        // length; 6 hex digits use 3 key characters.
        while (key.length() < input.length() / 2) {
            key += key;
        }
        for (int i = 0; i < input.length(); i += 2) {
            // Input must have an even length of hex digits; otherwise substring or parseInt
            // throws.
            int value = Integer.parseInt(input.substring(i, i + 2), 16);
            output.append(Character.toString((char) (value ^ key.charAt(i / 2))));
        }
        return output.toString();
    }

    // XORs a string with a repeating key and returns the result hex-encoded
    private static String encode(String input, String key) {
        String output = "";
        // The key is doubled until it is at least as long as the input, so every character has a
        // key character at the same index.
        while (key.length() < input.length()) {
            key += key;
        }
        for (int i = 0; i < input.length(); i++) {
            int value = Integer.valueOf(input.charAt(i)) ^ Integer.valueOf(key.charAt(i));
            String hexValue = Integer.toHexString(value);
            // Pads to two digits, e.g. 0x0a becomes "0a", so decode can read fixed pairs; results
            // above 0xff produce more than two digits.
            if (hexValue.length() < 2) {
                hexValue = "0" + hexValue;
            }
            if (i == 0) {
                output = hexValue;
            } else {
                output += hexValue;
            }
        }
        return output;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Serves thumbnails from drawableIds and uses every getView call to count renders toward the
     * next maybeShowAd.
     */
    private class ImageAdapter extends BaseAdapter {
        hook host;
        ImageAdapter(hook host) {
            this.host = host;
            inflater = host.getLayoutInflater();
        }

        @Override public int getCount() {
            return host.drawableIds.size();
        }

        @Override public Object getItem(int position) {
            return position;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(final int index, View view, ViewGroup container) {
            // This is the activity's viewCount, the same field as host.viewCount below.
            viewCount++;
            config = new Gson().fromJson(prefs.getString("sandra", emptyString), shady.class);
            if (config != null) {
                if (pageCount == 0L) {
                    // Example: with pharma 10 the first call happens on the 16th render;
                    // afterwards, with very 8, on every 9th render after each reset.
                    if (host.viewCount - 5 > config.pharma) {
                        host.maybeShowAd();
                        host.viewCount = 0;
                        pageCount += 1L;
                    }
                } else {
                    if (host.viewCount > config.very) {
                        host.maybeShowAd();
                        host.viewCount = 0;
                        pageCount += 1L;
                    }
                }
            }
            ImageView imageView;
            // A recycled view is reused as is; only a missing one is inflated from R.layout.madhu.
            if (view == null) {
                view = inflater.inflate(R.layout.madhu, container, false);
                imageView = (ImageView) view;

            } else {
                imageView = (ImageView) view;
            }
            int resId = host.drawableIds.get(index);
            imageView.setImageResource(resId);
            final Drawable drawable = imageView.getDrawable();
            // Without a drawable the item is logged instead of dithered.
            if (drawable != null) {drawable.setDither(true);}
            else {
                Log.e("wheaton", String.format("analytical", resId, index));
            }
            return imageView;
        }

        private LayoutInflater inflater;
    }


}
