/*
 * Lists the entries of a string array in a RecyclerView, showing for each row the string resource
 * named by its entry and handing the raw entry to the registered listener when the row is tapped.
 * The holder's click handler reads the array at the tapped position, onBindViewHolder resolves the
 * display text through GlResourceCleaner, and getItemCount ties the row count to the array length.
 * A listener must be set with setAudioRecyclerItemClickeListener before any row is tapped, since
 * the handler calls it directly.
 */
package com.ixlarel.postermaker.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlarel.postermaker.R;
import l2.GlResourceCleaner;

public class AudioRecyclerAdapter extends RecyclerView.Adapter<AudioRecyclerAdapter.MyViewHolder> {

    private String[] dataArray;

    public AudioRecyclerAdapter(Context context,String[] dataArray) {
        this.mContext=context;
        this.dataArray=dataArray;
    }

    private Context mContext;
    private AudioRecyclerItemClickeListener listener;
    public void setAudioRecyclerItemClickeListener(AudioRecyclerItemClickeListener listener){
        this.listener=listener;
    }

    public interface AudioRecyclerItemClickeListener{
        /**
         * Receives the array entry itself, the resource name, not the text shown on screen.
         */
        void onItemClick(String id);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public MyViewHolder(final View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.txt_item);
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition maps the tapped row back to the array entry in the layout
                    // the user saw at tap time.
                    listener.onItemClick(dataArray[getLayoutPosition()]);
                }
            });
        }
    }

    @Override
    public AudioRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each array entry must name a string resource; the lookup goes through
        // GlResourceCleaner.getResourceId with the "string" type.
        holder.mTextView.setText(GlResourceCleaner.getResourceId(mContext, "string", dataArray[position]));
    }

    @Override
    public int getItemCount() {
        // The row count follows the array, so the constructor needs a non-null array; a null one
        // fails here on the first layout.
        return dataArray.length;
    }
}
