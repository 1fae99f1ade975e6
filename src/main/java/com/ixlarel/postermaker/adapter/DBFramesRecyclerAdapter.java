/*
 * Binds a list of TemplateInfo rows to thumbnail cells, each loaded by Glide from the row's
 * THUMB_URI with a looping loading animation as placeholder. Taps and long taps on a thumbnail go,
 * with the position and row, to the OnItemClickListener given to setClickListeners. A tap also
 * sets the static isTemplateLoaded flag before calling the listener. Cell height comes from the
 * screen width passed to the constructor, and each recycled holder has onDetachedFromWindow called
 * on its DynamicTemplateView.
 */
package com.ixlarel.postermaker.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.create.BitmapDataObject;
import com.ixlarel.postermaker.create.TemplateInfo;
import com.ixlarel.postermaker.test.DynamicTemplateView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Shows template thumbnails from TemplateInfo rows as square-ish cells, reporting taps through
 * the nested OnItemClickListener below.
 */
public class DBFramesRecyclerAdapter extends RecyclerView.Adapter<DBFramesRecyclerAdapter.ViewHolder> {
    /**
     * Must be set before any tap or long tap, as both handlers call it without checking.
     */
    private OnItemClickListener listener;
    Context context;
    String catName;
    List<TemplateInfo> templateInfos;
    /**
     * screenWidth sets every cell's height in onBindViewHolder; for example a 1080 px wide screen
     * gives 540 px tall cells.
     */
    int screenWidth,screenHeight;
    /**
     * Static, so shared by all instances; it is set true on every tap and nothing in this class
     * sets it back to false.
     */
    public static boolean isTemplateLoaded;

    public DBFramesRecyclerAdapter(Context context, List<TemplateInfo> templateInfos, String catName,int screenWidth,int screenHeight){
        this.context = context;
        this.catName = catName;
        this.templateInfos = templateInfos;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setClickListeners(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_itemthumb, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final DynamicTemplateView mThumbnail;
        RelativeLayout frameLayout;

        public ViewHolder(View view){
            super(view);
            frameLayout = (RelativeLayout)view.findViewById(R.id.lay_image);
            mThumbnail = (DynamicTemplateView) view.findViewById(R.id.image);
            mThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the list shrank after the last layout, getLayoutPosition can point past
                    // its end; the catch logs the IndexOutOfBoundsException and calls
                    // notifyDataSetChanged to rebind against the current list. isTemplateLoaded is
                    // set first, so it stays true even when the lookup fails.
                    try {
                        isTemplateLoaded = true;
                        listener.onImageClick(getLayoutPosition(), templateInfos.get(getLayoutPosition()));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        notifyDataSetChanged();
                    }
                }
            });
            mThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        listener.onImageLongClick(getLayoutPosition(), templateInfos.get(getLayoutPosition()));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        notifyDataSetChanged();
                    }
                    // Returning false leaves the long press unconsumed, so Android may still
                    // deliver a normal click when the finger lifts, reaching onImageClick too.
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cell and thumbnail are both set to half the screen width; this runs before the holder's
        // next layout, so the new height takes effect when the row is drawn.
        holder.frameLayout.getLayoutParams().height = screenWidth / 2;
        holder.mThumbnail.getLayoutParams().height = screenWidth / 2;

        TemplateInfo templateInfo = templateInfos.get(position);

        try {

            // A fresh eight-frame loop is built for each bind; at 150 ms per frame one cycle lasts
            // 1200 ms, and setOneShot(false) keeps it repeating until Glide replaces the
            // placeholder.
            AnimationDrawable frameAnimation = new AnimationDrawable();
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading1), 150);
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading2), 150);
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading3), 150);
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading4), 150);
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading5), 150);
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading6), 150);
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading7), 150);
            frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.loading8), 150);
            frameAnimation.start();
            frameAnimation.setOneShot(false);

            String filePath = templateInfo.getTHUMB_URI();
            // Both the disk and memory caches are skipped, so each bind reloads the thumbnail from
            // THUMB_URI; thumbnail(0.1f) shows a tenth-size copy first, and img_error replaces the
            // cell if the load fails.
            Glide.with(context).load(filePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .placeholder(frameAnimation)
                    .error(R.drawable.img_error)
                    .into(holder.mThumbnail);
        } catch (Exception e) {
            // Any failure while building the placeholder or starting the load is only logged, so a
            // reused holder keeps the image it last showed.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return templateInfos.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Runs the view's detach handling on every recycle, in addition to whatever the framework
        // calls when the view leaves the window.
        holder.mThumbnail.onDetachedFromWindow();
    }

    /**
     * Reads one Java-serialized BitmapDataObject from the file; returns null if the file is
     * missing, cannot be read, or holds an unknown class.
     */
    private BitmapDataObject getBitmapDataObject(String filePath){
        BitmapDataObject bitmapDataObject = null;
        File file = new File(filePath);
        try{
            FileInputStream fileIn = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            bitmapDataObject =(BitmapDataObject) in.readObject();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return bitmapDataObject;
    }

    /**
     * Both callbacks receive the adapter position and the matching TemplateInfo row.
     */
    public interface OnItemClickListener{
        void onImageClick(int position, TemplateInfo templateInfo);
        void onImageLongClick(int position, TemplateInfo templateInfo);
    }
}
