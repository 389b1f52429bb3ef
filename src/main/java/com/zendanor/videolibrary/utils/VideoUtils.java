/*
 * Extracts one frame of a video file with MediaMetadataRetriever, optionally resizes it, and
 * writes it as a JPEG into the app's cache directory. Every failure along the way becomes a null
 * result, and the retriever is released in every case.
 */
package com.zendanor.videolibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Video helpers: a cover image taken from a video file.
 */
public class VideoUtils {

    /**
     * Takes a frame near the start of the video at videoPath, scales it to width x height (its own
     * size when either is not positive), saves it as a JPEG named fileName (".jpg" added when
     * missing) in the app's cache directory and returns that file's path; null when any step fails.
     * kind is the thumbnail kind the callers pass (1, the mini kind); the size given decides the
     * result, so it changes nothing here.
     */
    public static String getVideoThumbnailPath(Context context, String videoPath, String fileName,
                                               int width, int height, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws when the path is missing or unreadable. The catch below turns
            // that into a null result.
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            // Returns early when no frame can be taken. The outer finally still releases the
            // retriever.
            if (frame == null) return null;
            if (width > 0 && height > 0) {
                // Scaling does not keep the aspect ratio. A 1920x1080 frame asked for at 300x300
                // becomes a squeezed 300x300 image.
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            // The suffix check is case-sensitive. "cover" becomes "cover.jpg", but "cover.JPG"
            // becomes "cover.JPG.jpg".
            String name = fileName.endsWith(".jpg") ? fileName : fileName + ".jpg";
            // A file of the same name already in the cache directory is overwritten. Covers
            // therefore stay apart only if each video gets its own name.
            File file = new File(context.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
            } finally {
                // The stream is closed before the path is returned, so the JPEG is fully written
                // when a caller opens it.
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Runs after the success path, the early null returns and the caught exceptions
                // alike.
                retriever.release();
            } catch (Exception ignored) {
                // release() declares IOException on newer APIs
            }
        }
    }
}
