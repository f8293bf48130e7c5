/*
 * Builds Typefaces from font-provider results, resource font families and single font resources,
 * choosing the face nearest the requested style. Streams and resources are first copied to a temp
 * file and loaded with Typeface.createFromFile, and the file is deleted on every path. Families
 * loaded through createFromFamily are remembered by the typeface's native handle, which is read by
 * reflection. findFamily uses that record to map such a typeface back to its family.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

class TypefaceCompatBaseImpl {
    /**
     * Keyed by native handle. Entries are only ever added, and a handle of 0 is never stored.
     */
    private ConcurrentHashMap<Long, FontFamilyFilesResourceEntry> cache = new ConcurrentHashMap<>();

    private interface FontAttributes<T> {
        int getWeight(T t);

        boolean isItalic(T t);
    }

    protected FontInfo findBestFontInfo(FontInfo[] fonts, int style) {
        return findBestMatch(fonts, style, new FontAttributes<FontInfo>() {
            @Override
            public int getWeight(FontInfo e) {
                return e.getWeight();
            }

            @Override
            public boolean isItalic(FontInfo e) {
                return e.isItalic();
            }
        });
    }

    private static <T> T findBestMatch(T[] arr, int style, FontAttributes<T> fontAttributes) {
        // Bit 1 of style asks for weight 700, otherwise 400. Bit 2 asks for italic.
        int targetWeight = (style & 1) == 0 ? 400 : 700;
        boolean targetItalic = (style & 2) != 0;
        T bestMatch = null;
        int bestScore = Integer.MAX_VALUE;
        for (T elem : arr) {
            // A weight gap counts double and an italic mismatch adds one, so weight decides. For
            // style 3 (700 italic), a 700 upright face scores 1 and a 400 italic face scores 600.
            int score = (Math.abs(fontAttributes.getWeight(elem) - targetWeight) * 2) + (fontAttributes.isItalic(elem) == targetItalic ? 0 : 1);
            // The strict comparison keeps the earliest of tied entries; an empty array returns
            // null.
            if (bestMatch == null || bestScore > score) {
                bestMatch = elem;
                bestScore = score;
            }
        }
        return bestMatch;
    }

    protected Typeface createFromStream(Context context, InputStream in) {
        File tmpFile = TypefaceCompatUtil.createTempFile(context);
        // Returns null if no temp file could be made.
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyStreamToFile(tmpFile, in)) {
                tmpFile.delete();
                return null;
            }
            Typeface createFromFile = Typeface.createFromFile(tmpFile.getPath());
            tmpFile.delete();
            return createFromFile;
        } catch (RuntimeException e) {
            tmpFile.delete();
            return null;
        } catch (Throwable th) {
            tmpFile.delete();
            throw th;
        }
    }

    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts, int style) {
        // An empty array gives null before any lookup.
        if (fonts.length < 1) {
            return null;
        }
        FontInfo font = findBestFontInfo(fonts, style);
        InputStream is = null;
        // An IOException from opening the URI returns null, and the stream is closed in finally
        // either way.
        try {
            is = context.getContentResolver().openInputStream(font.getUri());
            Typeface createFromStream = createFromStream(context, is);
            return createFromStream;
        } catch (IOException e) {
            return null;
        } finally {
            TypefaceCompatUtil.closeQuietly(is);
        }
    }

    private FontFileResourceEntry findBestFace(FontFamilyFilesResourceEntry family, int style) {
        return findBestMatch(family.getEntries(), style, new FontAttributes<FontFileResourceEntry>() {
            @Override
            public int getWeight(FontFileResourceEntry e) {
                return e.getWeight();
            }

            @Override
            public boolean isItalic(FontFileResourceEntry e) {
                return e.isItalic();
            }
        });
    }

    public Typeface createFromFamily(Context context, FontFamilyFilesResourceEntry family, Resources resources, int style) {
        FontFileResourceEntry file = findBestFace(family, style);
        // Null when the family lists no entries.
        if (file == null) {
            return null;
        }
        Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, file.getResourceId(), file.getFileName(), style);
        // Records the family so that findFamily can later return it for this typeface.
        cacheFamily(typeface, family);
        return typeface;
    }

    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        File tmpFile = TypefaceCompatUtil.createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            // Follows the same temp-file steps as createFromStream, fed from the resource id.
            if (!TypefaceCompatUtil.copyResourceToFile(tmpFile, resources, id)) {
                tmpFile.delete();
                return null;
            }
            Typeface createFromFile = Typeface.createFromFile(tmpFile.getPath());
            tmpFile.delete();
            return createFromFile;
        } catch (RuntimeException e) {
            tmpFile.delete();
            return null;
        } catch (Throwable th) {
            tmpFile.delete();
            throw th;
        }
    }

    private static long getNativeHandle(Typeface typeface) {
        if (typeface == null) {
            return 0;
        }
        try {
            // Reads Typeface's private native_instance field. Going through Number accepts either
            // an int or a long field.
            Field field = Typeface.class.getDeclaredField("native_instance");
            field.setAccessible(true);
            return ((Number) field.get(typeface)).longValue();
        } catch (NoSuchFieldException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        } catch (IllegalAccessException e) {
            Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            return 0;
        }
    }

    FontFamilyFilesResourceEntry findFamily(Typeface typeface) {
        long nativeHandle = getNativeHandle(typeface);
        if (nativeHandle == 0) {
            return null;
        }
        // Null for typefaces not made by createFromFamily on this instance.
        return this.cache.get(nativeHandle);
    }

    private void cacheFamily(Typeface typeface, FontFamilyFilesResourceEntry family) {
        long nativeHandle = getNativeHandle(typeface);
        if (nativeHandle != 0) {
            this.cache.put(nativeHandle, family);
        }
    }
}
