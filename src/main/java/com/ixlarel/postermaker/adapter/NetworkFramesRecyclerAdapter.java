/*
 * Binds a list of JSONObject rows to thumbnail cells, loading each with Glide from the object's
 * THUMB_URI value behind a looping loading animation. Taps and long taps go, with the position and
 * object, to the OnItemClickListener set through setClickListeners; with no listener set they do
 * nothing. Every cell takes the fixed height passed to the constructor. Glide's default caching
 * applies, so a thumbnail already fetched can be shown again without a new download.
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
import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.create.BitmapDataObject;
import com.ixlarel.postermaker.test.DynamicTemplateView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkFramesRecyclerAdapter extends RecyclerView.Adapter<NetworkFramesRecyclerAdapter.ViewHolder> {
    private OnItemClickListener listener;
    Context context;
    String catName;
    List<JSONObject> templateJSONObj;
    /**
     * Pixel height applied to both the cell and its thumbnail on every bind.
     */
    int height;

    public NetworkFramesRecyclerAdapter(Context context, List<JSONObject> templateJSONObj, String catName, int height){
        this.context = context;
        this.catName = catName;
        this.templateJSONObj = templateJSONObj;
        this.height = height;
    }

    public void setClickListeners(OnItemClickListener listener){
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        DynamicTemplateView mThumbnail;
        RelativeLayout frameLayout;

        public ViewHolder(View view){
            super(view);
            frameLayout = (RelativeLayout)view.findViewById(R.id.lay_image);
            mThumbnail = (DynamicTemplateView) view.findViewById(R.id.image);
            mThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null check lets taps before setClickListeners pass without effect.
                    if(listener!=null) {
                        listener.onImageClick(getLayoutPosition(), templateJSONObj.get(getLayoutPosition()));
                    }
                }
            });
            mThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(listener!=null) {
                        listener.onImageLongClick(getLayoutPosition(), templateJSONObj.get(getLayoutPosition()));
                    }
                    // Not consuming the long press lets Android also deliver a click on release,
                    // so onImageClick can follow onImageLongClick.
                    return false;
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_itemthumb, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Setting the height before the holder's next layout makes every row the same size,
        // whatever its image.
        holder.frameLayout.getLayoutParams().height = height;
        holder.mThumbnail.getLayoutParams().height = height;

        JSONObject templateObj = templateJSONObj.get(position);

        try {
            // getString throws JSONException when THUMB_URI is missing; the catch then skips the
            // whole load, so no animation is built and a reused holder keeps its old image.
            String filePath = templateObj.getString("THUMB_URI");

            // Eight frames at 150 ms each give a 1200 ms cycle; setOneShot(false) makes it loop
            // until the real image arrives.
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

            // thumbnail(0.1f) shows a tenth-size copy first; img_error replaces the cell if the
            // URL cannot be loaded.
            Glide.with(context).load(filePath)
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .placeholder(frameAnimation)
                    .error(R.drawable.img_error)
                    .into(holder.mThumbnail);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return templateJSONObj.size();
    }

    /**
     * Deserializes one BitmapDataObject from the file, returning null on a missing file, read
     * failure or unknown class.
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
     * Callbacks receive the raw JSONObject, so listeners read the template fields by key
     * themselves.
     */
    public interface OnItemClickListener{
        void onImageClick(int position, JSONObject templateObject);
        void onImageLongClick(int position, JSONObject templateObject);
    }
}
