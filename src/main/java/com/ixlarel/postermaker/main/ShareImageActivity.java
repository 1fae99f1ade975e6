/*
 * onCreate reads the extras once into uri and forImages, which share later reuses for the MIME
 * type and the stream. The file is shown with Glide or, for video, in a looping VideoViewCustom
 * that is made visible. The screen then waits for the share button.
 */
package com.ixlarel.postermaker.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.test.VideoViewCustom;

import java.io.File;

/**
 * Shows a saved poster (or, with "forImages" false, a saved video) and shares it with ACTION_SEND.
 * Extras: "uri" (a String file path, or a Uri), "forImages" (default true), "isMediaPlayerMuted"
 * (plays the video without sound); "fromEditor" is not read here.
 */
public class ShareImageActivity extends Activity {

    Uri uri;
    boolean forImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        Object extra = getIntent().getExtras().get("uri");
        // The extra must be a Uri or a String path. For example, "/sdcard/Pictures/a.png" becomes
        // a file Uri.
        uri = extra instanceof Uri ? (Uri) extra : Uri.fromFile(new File((String) extra));
        forImages = getIntent().getBooleanExtra("forImages", true);

        if (forImages) {
            Glide.with(this).load(uri).into((ImageView) findViewById(R.id.share_image));
        } else {
            final boolean muted = getIntent().getBooleanExtra("isMediaPlayerMuted", false);
            VideoViewCustom video = findViewById(R.id.share_video);
            video.setVisibility(View.VISIBLE);
            // Looping and muting are set in the prepared callback because the MediaPlayer only
            // exists once the video is prepared.
            video.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                if (muted) mp.setVolume(0, 0);
            });
            video.setVideoURI(uri);
            video.start();
        }

        findViewById(R.id.share_button).setOnClickListener(v -> share());
    }

    private void share() {
        // File Uris go through the app's FileProvider, whose authority is the package name plus
        // ".fileprovider", so the receiving app gets a content Uri. Other schemes are passed on
        // unchanged.
        Uri stream = "file".equals(uri.getScheme())
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(uri.getPath()))
                : uri;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(forImages ? "image/*" : "video/*");
        share.putExtra(Intent.EXTRA_STREAM, stream);
        // Grants the chosen app read access to the stream Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share_button)));
    }
}
