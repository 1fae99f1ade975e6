/*
 * Lists the names in the audio_tracks string array and finishes with RESULT_OK once one is tapped.
 * The activity is its own adapter listener, so each tap arrives in onItemClick.
 */
package com.ixlarel.postermaker.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlarel.postermaker.R;
import com.ixlarel.postermaker.adapter.AudioRecyclerAdapter;

/** The bundled tracks; a tap returns the chosen raw resource's name to RendererActivity. */
public class AudioListActivity extends AppCompatActivity implements AudioRecyclerAdapter.AudioRecyclerItemClickeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        AudioRecyclerAdapter adapter = new AudioRecyclerAdapter(this, getResources().getStringArray(R.array.audio_tracks));
        adapter.setAudioRecyclerItemClickeListener(this);
        ((RecyclerView) findViewById(R.id.audio_list)).setAdapter(adapter);
    }

    @Override
    public void onItemClick(String id) {
        // isRawFile is set true so that resourcePath is read as the adapter's id string, not a
        // file path. Calling finish right after setResult delivers this result to the caller.
        setResult(RESULT_OK, new Intent().putExtra("isRawFile", true).putExtra("resourcePath", id));
        finish();
    }
}
