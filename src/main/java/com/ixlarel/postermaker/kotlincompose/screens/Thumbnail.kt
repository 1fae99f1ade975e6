package com.ixlarel.postermaker.kotlincompose.screens

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

/** The picture at [source] (a file path, an http URL or a content Uri), cropped to fill; nothing while it loads or when it cannot be read. */
@Composable
fun Thumbnail(source: String) {
    val resolver = LocalContext.current.contentResolver
    // Keyed on source: a new source loads again, and the old picture stays until the new one is
    // read or fails.
    val bitmap by produceState<ImageBitmap?>(null, source) {
        value = withContext(Dispatchers.IO) {
            // Any error while opening or decoding gives no picture instead of a crash.
            runCatching {
                val input = when {
                    // The "http" prefix also matches https URLs.
                    source.startsWith("http") -> URL(source).openStream()
                    source.startsWith("content:") -> resolver.openInputStream(Uri.parse(source))
                    else -> File(source).inputStream()
                }
                // Saved posters are screen-sized: a quarter of each side is enough for the grid.
                val options = BitmapFactory.Options().apply { inSampleSize = if (source.startsWith("content:")) 4 else 1 }
                // use closes the stream. A null stream, or a stream that does not decode, gives
                // null.
                input?.use { BitmapFactory.decodeStream(it, null, options) }?.asImageBitmap()
            }.getOrNull()
        }
    }
    bitmap?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
}
