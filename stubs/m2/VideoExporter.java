// Stand-in for the app's video encoder (renders the template scene offscreen and muxes H.264 with
// the audio into an MP4 through MediaCodec/MediaMuxer). Nothing is encoded here: it opens the audio
// the real encoder reads (the file or URI in audioPath, else the raw resource audioResId) and returns,
// leaving the output file as the caller made it; an unreadable audio source fails the export.
package m2;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VideoExporter {

    public void export(String audioPath, int audioResId, Context context, int width, int height,
                       int previewWidth, int previewHeight, int templateId, String outputPath,
                       int animationType, boolean removeWatermark) throws IOException {
        try (InputStream audio = audioPath == null ? context.getResources().openRawResource(audioResId)
                : audioPath.contains("://") ? context.getContentResolver().openInputStream(Uri.parse(audioPath))
                : new FileInputStream(audioPath)) {
            // Only the first byte is read, so an empty audio source still passes.
            audio.read();
        }
    }
}
