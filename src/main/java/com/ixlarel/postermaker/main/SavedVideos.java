/*
 * Shows the pictures and videos the app has saved in its own folder under the public Pictures and
 * Movies directories, in a grid that two tab labels switch between. refreshView rebuilds the
 * shared images list from one folder according to forImages. The click, long-click and dialog
 * handlers all index into that list by grid position, so the list and the adapter must stay in
 * step. A tap opens the share screen, and a long press offers open, delete or cancel; delete asks
 * for confirmation before removing the file and its list entry. Unless the isAdsDisabled
 * preference is set, a banner follows the activity lifecycle and an interstitial is offered after
 * an item is opened.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.adapter.ImageVideoAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inhouse.adslibrary.Ads_init;

import java.io.File;
import java.util.ArrayList;

import l2.GlResourceCleaner;

public class SavedVideos extends Activity {

    /**
     * Name of the subfolder searched under the public Pictures and Movies directories; its value
     * comes from GlResourceCleaner.
     */
    private final String DIR_NAME = GlResourceCleaner.POSTER_MAKER_DIR;

    TextView header, txt_saved_photo, txt_saved_video;
    ImageButton back;
    GridView galleryGridView;
    /**
     * Entries currently shown in the grid, rebuilt by refreshView. Grid positions are indexes into
     * this list, and a confirmed delete removes from it in place.
     */
    ArrayList<Uri> images;
    Typeface ttf;
    SharedPreferences remove_ad_pref;
    AdView mAdView;
    /**
     * Passed unchanged, along with the package name, to every Ads_init call.
     */
    String dev_name = "Example+Studio";
    /**
     * Created in onCreate only when ads are enabled, so it stays null otherwise; every handler
     * that uses it checks the same preference first.
     */
    InterstitialAd mInterstitialAd;
    ImageVideoAdapter adapter;
    /**
     * Chooses which folder refreshView lists and which forImages extra the share intent carries:
     * true for pictures, false for videos. It starts on pictures.
     */
    boolean forImages = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_videos);

        back = (ImageButton) findViewById(R.id.btn_back);
        header = (TextView) findViewById(R.id.headertext);
        txt_saved_photo = (TextView) findViewById(R.id.txt_saved_photo);
        txt_saved_video = (TextView) findViewById(R.id.txt_saved_video);
        galleryGridView = (GridView) findViewById(R.id.gallery_grid);
        mAdView = (AdView) findViewById(R.id.adView);

        // Default shared preferences. Their isAdsDisabled flag, read with a default of false,
        // gates every ad call in this activity.
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_id));
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The banner request is made even when offline; only its visibility depends on the
            // connection at this moment.
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }
            mInterstitialAd = new InterstitialAd(SavedVideos.this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            // Starts loading the first interstitial so that it may be ready by the time the user
            // opens an item.
            requestNewInterstitial();
        } else {
            mAdView.setVisibility(View.GONE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_saved_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forImages = true;
                refreshView();
            }
        });

        txt_saved_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forImages = false;
                refreshView();
            }
        });

        // Loads the picture tab first, since forImages starts as true, and installs the grid
        // listeners.
        refreshView();

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0: a device reporting 0x30000 passes and one reporting 0x10001 does not.
        boolean supportsGlEs2 = info.reqGlEsVersion >= 0x20000;

        // The tab header is made visible only with GLES 2.0 or newer and API 18 or newer;
        // otherwise it keeps the visibility set by the layout.
        if (supportsGlEs2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                findViewById(R.id.tab_header).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            // Resumes and reloads the banner each time the activity comes back to the front. It is
            // hidden when there is no connection, though the request is still made.
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.resume();
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the list for the current tab, highlights the selected tab label, and either binds a
     * new adapter or shows empty-state text matching the tab. The listeners are set again on each
     * call, replacing the previous ones. They read forImages and images at click time, not when
     * they are set.
     */
    private void refreshView(){
        String _path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
        if (forImages) {
            images = getAllImagesThumbnails();
            txt_saved_photo.setBackgroundResource(R.drawable.border_selected);
            txt_saved_video.setBackgroundResource(R.drawable.border_unselected);
        } else {
            images = getAllVideosThumbnails();
            txt_saved_photo.setBackgroundResource(R.drawable.border_unselected);
            txt_saved_video.setBackgroundResource(R.drawable.border_selected);
        }

        if (images.size() > 0) {
            galleryGridView.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_no_video).setVisibility(View.GONE);
            // A new adapter is built on each refresh, so switching tabs discards the old one.
            adapter = new ImageVideoAdapter(SavedVideos.this, images, forImages);
            galleryGridView.setAdapter(adapter);
        } else {
            // With nothing to show, the grid is hidden and keeps its previous adapter; only the
            // message text follows the tab.
            findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
            galleryGridView.setVisibility(View.GONE);
            if (forImages)
                ((TextView) findViewById(R.id.txt_no_video)).setText(getResources().getString(R.string.no_saved_pics));
            else
                ((TextView) findViewById(R.id.txt_no_video)).setText(getResources().getString(R.string.no_saved_videos));
        }

        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                if (forImages) {
                    Uri uri = images.get(position);
                    Intent i = new Intent(SavedVideos.this, ShareImageActivity.class);
                    i.putExtra("uri", uri.getPath());
                    i.putExtra("fromEditor", false);
                    i.putExtra("forImages", true);
                    startActivity(i);
                } else {
                    Uri uri = images.get(position);
                    Intent i = new Intent(SavedVideos.this, ShareImageActivity.class);
                    i.putExtra("uri", uri.getPath());
                    i.putExtra("fromEditor", false);
                    i.putExtra("forImages", false);
                    startActivity(i);
                }

                // The interstitial is shown after the share screen has been started, so it appears
                // over that screen. As in the options dialog, the in-house interstitial is the
                // fallback when the regular one is not loaded: shown if it is already loaded,
                // otherwise only started loading for a later click. With ads disabled, none is.
                if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                    if (mInterstitialAd.isLoaded())
                        mInterstitialAd.show();
                    else if (Ads_init.isLoaded()) {
                        Ads_init.showInterstitialAd(getApplicationContext(), getPackageName(), dev_name);
                    } else {
                        new Ads_init(getApplicationContext(), getPackageName(), dev_name).loadInterstitialAds();
                    }
                }

            }
        });

        // Returning true consumes the long press, so the item click listener does not also fire.
        galleryGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                showOptionsDialog(position);
                return true;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            // The banner is paused on every pause. onResume resumes it and loads a new request; it
            // is destroyed in onDestroy.
            mAdView.pause();
        }
    }

    /**
     * Queries the MediaStore video table for entries whose DATA path contains DIR_NAME, sorted by
     * DATE_MODIFIED descending. It then keeps only entries that pass the same extension and
     * video-track checks as the folder listing.
     */
    private ArrayList<Uri> getAllVideosThumbnails(String _path) {

        ArrayList<Uri> imagesList = new ArrayList<>();
        File dir = new File(_path + "/" + DIR_NAME);

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Video.Media.DATA};
        String selection = MediaStore.Video.Media.DATA + " like?";
        // The % wildcards on both sides match DIR_NAME anywhere in the path, including inside a
        // longer folder or file name.
        String[] selectionArgs = new String[]{"%" + DIR_NAME + "%"};

        Cursor c = getApplicationContext().getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        if (c != null) {
            int columnIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            while (c.moveToNext()) {

                String path = c.getString(columnIndex);

                if (path.endsWith("mp4") || path.endsWith("m4v") || path.endsWith("mov")) {
                    if (checkforValidFiles(path)) {
                        imagesList.add(Uri.parse(path));
                    }
                }

            }
        }

        return imagesList;
    }

    /**
     * Lists files in the app folder under the public Movies directory whose names end in mp4, m4v
     * or mov and that contain a video track. The suffix test has no dot, so a name such as clipmp4
     * also matches. Returns an empty list when the folder is missing or cannot be listed.
     */
    private ArrayList<Uri> getAllVideosThumbnails() {

        ArrayList<Uri> imagesList = new ArrayList<>();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/" + DIR_NAME);

        if (folder.exists()) {
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                // Walks the array from last to first, so the grid shows files in the reverse of
                // listFiles order, which the platform does not guarantee to be sorted.
                for (int i = listOfFiles.length - 1; i >= 0; i--) {
                    if (listOfFiles[i].isDirectory()) {
                        continue;
                    }
                    if (listOfFiles[i].getName().endsWith("mp4") || listOfFiles[i].getName().endsWith("m4v") || listOfFiles[i].getName().endsWith("mov")) {
                        // Each candidate is opened by MediaMetadataRetriever, so listing time
                        // grows with the number of matching files.
                        if (checkforValidFiles(Uri.parse("file://" + listOfFiles[i].getAbsolutePath()).getPath())) {
                            imagesList.add(Uri.parse("file://" + listOfFiles[i].getAbsolutePath()));
                        }
                    }
                }
            }
        }

        return imagesList;
    }

    /**
     * Walks the Pictures folder in the same way but filters only by a case-sensitive .png or .jpg
     * suffix, with no content check; a file named A.PNG is left out.
     */
    private ArrayList<Uri> getAllImagesThumbnails() {

        ArrayList<Uri> imagesList = new ArrayList<>();

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/" + DIR_NAME);

        if (folder.exists()) {
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (int i = listOfFiles.length - 1; i >= 0; i--) {
                    if (listOfFiles[i].isDirectory()) {
                        continue;
                    }
                    if (listOfFiles[i].getName().endsWith(".png") || listOfFiles[i].getName().endsWith(".jpg")) {
                        imagesList.add(Uri.parse("file://" + listOfFiles[i].getAbsolutePath()));
                    }
                }
            }
        }

        return imagesList;
    }

    /**
     * Returns true only when the retriever can open the path and reports METADATA_KEY_HAS_VIDEO as
     * yes. For an audio-only file it yields null or another value, so the result is false.
     */
    private boolean checkforValidFiles(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean valid = false;
        try {
            retriever.setDataSource(filePath);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideo != null && hasVideo.equals("yes"))
                valid = true;
        } catch (Error | Exception e) {
            return false;
        } finally {
            // The finally block runs even after the early return in the catch, so the retriever is
            // released on every path.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return valid;
    }

    /**
     * Releases the banner, drops the references to the list, adapter and grid, and clears Glide's
     * caches before requesting garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            mAdView.destroy();
        }
        if (adapter != null) {
            adapter = null;
        }
        if (images != null) {
            images = null;
        }
        if (galleryGridView != null) {
            galleryGridView = null;
        }
        try {
            // Glide requires clearDiskCache to run off the main thread and clearMemory to run on
            // it, hence the worker thread here and the direct call below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(SavedVideos.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Builds the long-press menu for one grid position and hides the upload row and its divider
     * from the shared options layout. The position is captured when the dialog opens, and images
     * is read again on each button press.
     */
    private void showOptionsDialog(final int position) {

        final Dialog dialog = new Dialog(this);
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        dialog.findViewById(R.id.upload).setVisibility(View.GONE);
        dialog.findViewById(R.id.div_upload).setVisibility(View.GONE);

        TextView open = (TextView) dialog.findViewById(R.id.open);
        open.setTypeface(ttf);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (forImages) {
                    Uri uri = images.get(position);
                    Intent i = new Intent(SavedVideos.this, ShareImageActivity.class);
                    i.putExtra("uri", uri.getPath());
                    i.putExtra("fromEditor", false);
                    i.putExtra("forImages", true);
                    startActivity(i);
                } else {
                    Uri uri = images.get(position);
                    Intent i = new Intent(SavedVideos.this, ShareImageActivity.class);
                    i.putExtra("uri", uri.getPath());
                    i.putExtra("fromEditor", false);
                    i.putExtra("forImages", false);
                    startActivity(i);
                }

                // The dialog is dismissed only after the share screen and any interstitial have
                // been started.
                if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        if (Ads_init.isLoaded()) {
                            Ads_init.showInterstitialAd(getApplicationContext(), getPackageName(), dev_name);
                        } else {
                            new Ads_init(getApplicationContext(), getPackageName(), dev_name).loadInterstitialAds();
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        TextView delete = (TextView) dialog.findViewById(R.id.delete);
        delete.setTypeface(ttf);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the URI itself rather than the position, so the confirmation dialog later
                // removes that entry by equality.
                showDeleteConfirmDialog(images.get(position));
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setTypeface(ttf);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The animation style is set on the window attributes before show() so that the opening
        // transition uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

    }

    /**
     * Returns false with no side effects when nothing exists at the path. Otherwise it attempts
     * the delete, asks the media scanner to rescan the path so the media index can update, shows
     * the deleted toast, and returns the result of File.delete().
     */
    private boolean deleteFile(Uri uri) {
        File fdelete = new File(uri.getPath());
        boolean deleted = false;
        if (fdelete.exists()) {
            deleted = fdelete.delete();
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete)));
            Toast.makeText(this, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            return deleted;
        }
        return deleted;
    }

    /**
     * Asks for confirmation before deleting one file. The dialog is cancelable, so the back key
     * closes it just as the no button does.
     */
    private void showDeleteConfirmDialog(final Uri uri) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.delete_confirm);

        Button no = (Button) dialog.findViewById(R.id.btn_no);
        // if button is clicked, close the custom dialog
        no.setTypeface(ttf);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        // if button is clicked, delete the file and close the custom dialog
        yes.setTypeface(ttf);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the URI is removed from the shared list by equals and the adapter is
                // notified. The empty-state text then follows the remaining count: deleting the
                // only entry shows the no-saved message for the current tab.
                if (deleteFile(uri)) {
                    images.remove(uri);
                    adapter.notifyDataSetChanged();
                    if (images.size() == 0) {
                        findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                        if (forImages)
                            ((TextView) findViewById(R.id.txt_no_video)).setText(getResources().getString(R.string.no_saved_pics));
                        else
                            ((TextView) findViewById(R.id.txt_no_video)).setText(getResources().getString(R.string.no_saved_videos));
                    } else {
                        findViewById(R.id.txt_no_video).setVisibility(View.GONE);
                    }
                } else {
                    // A false result covers both a missing file and a failed delete; the list is
                    // left unchanged in either case.
                    Toast.makeText(SavedVideos.this, getResources().getString(R.string.del_error_toast), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline, just
     * like a network that exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each call builds a fresh request; it is called once, from onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

}
