/*
 * Turns font data from a content URI or a raw resource into a read-only memory-mapped ByteBuffer.
 * A URI is mapped straight through its file descriptor. A resource is first copied into a freshly
 * created temp file in the cache directory, mapped, and the file deleted in a finally block; the
 * mapping stays readable after deletion. Failures come back as null or false rather than
 * exceptions, except runtime ones such as a missing resource or a cancelled open.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class TypefaceCompatUtil {

    public static File createTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread IDs go into the name so concurrent callers pick different files; up
        // to 100 numbered suffixes are tried, e.g. .font1234-5678-0 then .font1234-5678-1.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";

        for (int i = 0; i < 100; i++) {
            File mFile = new File(cacheDir, prefix + i);
            try {
                // createNewFile returns false when the name is taken, moving on to the next index;
                // an IOException does the same.
                if (mFile.createNewFile()) {
                    return mFile;
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }
    /**
     * The mapping remains valid after try-with-resources closes the stream and channel.
     */
    private static ByteBuffer mapFile(final File file) {
        try (final FileInputStream inputStream = new FileInputStream(file)) {
            final FileChannel channel = inputStream.getChannel();
            final long size = channel.size();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException e) {
            return null;
        }
    }

    public static ByteBuffer mapFromUri(final Context context, final CancellationSignal mCancellationSignal, final Uri uri) {
        final ContentResolver contentResolver = context.getContentResolver();
        try (final ParcelFileDescriptor parcelFileDescriptor =
                     contentResolver.openFileDescriptor(uri, "r", mCancellationSignal)) {
            // A null descriptor is treated as failure; a cancelled signal throws a runtime
            // exception that is not caught here.
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (final FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                final FileChannel channel = inputStream.getChannel();
                final long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }
    public static ByteBuffer loadFromResource(final Context context, final Resources resources,
                                              final int resourceId) {
        final File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            // On a failed copy the finally block still deletes the temp file.
            if (!copyResourceToFile(tmpFile, resources, resourceId)) {
                return null;
            }
            return mapFile(tmpFile);
        } finally {
            tmpFile.delete();
        }
    }
    public static boolean copyStreamToFile(final File file, final InputStream inputStream) {
        // Disk writes are allowed only for this copy; the caller thread's previous StrictMode
        // policy is restored in finally.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream outputStream = null;
        try {
            // Opened with append false, so any existing content is truncated.
            outputStream = new FileOutputStream(file, false);
            final byte[] buffer = new byte[1024];
            int size;
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }

            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
            return false;
        } finally {
            // Only the output stream is closed; the input stream stays owned by the caller.
            closeQuietly(outputStream);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * A missing resource ID throws Resources.NotFoundException, which is not caught here.
     */
    public static boolean copyResourceToFile(final File file, final Resources res, final int id) {
        InputStream inputStream = null;
        try {
            inputStream = res.openRawResource(id);
            return copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }
    /**
     * Accepts null and swallows errors from close.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

}
