/*
 * Backs a grid of media Uris, loading each cell's picture with Glide from the Uri's path into a
 * square frame with a centre crop. Views are reused through a ViewHolder stored in each view's
 * tag, and when the adapter is built for images the video icon and duration label are hidden.
 * getCount follows the list size while getItem and getItemId return fixed values, so callers must
 * read entries from the list they passed in.
 */
package com.ixlarel.postermaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.utility.CustomSquareFrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ImageVideoAdapter extends ArrayAdapter<Uri> {

    ArrayList<Uri> valArr;
    Context context;
    boolean isImages = false;

    public ImageVideoAdapter(Context context,
                        ArrayList<Uri> valArr, boolean isImages) {
        // Resource id 0 is passed because getView inflates its own layout; ArrayAdapter's default
        // view creation is never used.
        super(context, 0, valArr);

        this.valArr = valArr;
        this.context = context;
        this.isImages = isImages;
    }


    /**
     * Returns null for every position instead of the list entry, so a Uri cannot be looked up
     * through the adapter.
     */
    public Uri getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getCount() {
        return valArr.size();
    }


    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder mViewHolder;

        // A null convertView means a new cell: inflate it and keep its view lookups in the tag;
        // otherwise reuse the stored holder.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.picker_grid_video_thumbnail, null);

            mViewHolder = new ViewHolder();
            mViewHolder.root = (CustomSquareFrameLayout) convertView.findViewById(R.id.root);
            mViewHolder.mThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_image);
            mViewHolder.ic_video = (ImageView) convertView.findViewById(R.id.ic_video);
            mViewHolder.txt_duration = (TextView) convertView.findViewById(R.id.txt_duration);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // isImages is fixed per adapter, so the views are only ever hidden; in video mode they
        // keep their layout visibility.
        if (isImages) {
            mViewHolder.ic_video.setVisibility(View.GONE);
            mViewHolder.txt_duration.setVisibility(View.GONE);
        }

        Uri uri = valArr.get(position);

        if(uri != null) {
            // Glide gets only the Uri's path string, so entries must be Uris whose path names a
            // readable file; a null entry loads nothing and a reused cell keeps its old picture.
            Glide.with(context)
                    .load(uri.getPath())
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.img_placeholder)
                    .error(R.drawable.no_image)
                    .into(mViewHolder.mThumbnail);
        }

        return convertView;
    }

    public class ViewHolder {
        CustomSquareFrameLayout root;
        ImageView mThumbnail;
        ImageView ic_video;
        TextView txt_duration;

    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes.
     */
    private byte[] bitmapToByte(Bitmap bmp){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Returns the duration in milliseconds from METADATA_KEY_DURATION, or 0 when the source cannot
     * be read or the value is missing or not a number.
     */
    private long getVideoTime(Uri uri){
        long durationTime = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(context, uri);
            String duration =
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationTime = Long.parseLong(duration);
            mediaMetadataRetriever.release();
        }catch (Exception e){
            e.printStackTrace();
        }
        return durationTime;
    }
}
