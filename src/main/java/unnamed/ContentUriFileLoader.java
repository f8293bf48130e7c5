package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.io.FileNotFoundException;

public final class ContentUriFileLoader implements ModelLoader<Uri, File> {
    private final Context context;

    public ContentUriFileLoader(Context context) {
        this.context = context;
    }

    @Override
    public ModelLoader.LoadData<File> buildLoadData(Uri uri, int width, int height, com.bumptech.glide.load.Options options) {
        // The cache key is the Uri itself, so equal Uris share cached results whatever width and
        // height are requested.
        return new ModelLoader.LoadData<>(new ObjectKey(uri), new FilePathFetcher(context, uri));
    }

    @Override
    public boolean handles(Uri model) {
        // Any Uri that is not a content Uri is left to other loaders.
        return UriUtils.isContentUri(model);
    }

    /**
     * Factory that produces ContentUriFileLoaders.
     */
    public static final class Factory implements ModelLoaderFactory<Uri, File> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, File> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriFileLoader(context);
        }
    }

    private static class FilePathFetcher implements DataFetcher<File> {
        /**
         * The single queried column; a path string from it becomes the File.
         */
        private static final String[] PROJECTION = { MediaStore.Images.Media.DATA };

        private final Context context;
        private final Uri uri;

        FilePathFetcher(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super File> callback) {

            ContentResolver contentResolver = context.getContentResolver();
            // Runs synchronously on the fetch thread, and a null cursor is treated the same as no
            // row.
            Cursor cursor = contentResolver.query(uri, PROJECTION, null /*selection*/, null /*args*/,
                    null /*sort*/);

            String filePath = null;
            if (cursor != null) {
                try {
                    // Only the first row is read; an empty cursor leaves filePath null.
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                    }
                } finally {
                    // Closing in finally releases the cursor even if getColumnIndexOrThrow throws
                    // for a missing column.
                    cursor.close();
                }
            }

            // Both null and "" report failure; the return keeps onDataReady from being called as
            // well.
            if (TextUtils.isEmpty(filePath)) {
                callback.onLoadFailed(new FileNotFoundException("Failed to find file path for: " + uri));
                return;
            }

            // The path is not checked for existence here.
            File file = new File(filePath);
            callback.onDataReady(file);
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public Class<File> getDataClass() {
            return File.class;
        }

        @Override
        public DataSource getDataSource() {
            // Marks the data as coming from the device rather than a remote source.
            return DataSource.LOCAL;
        }
    }
}
