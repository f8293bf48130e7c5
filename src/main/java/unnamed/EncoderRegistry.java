/*
 * Synchronized list of Glide encoders, each keyed by the data class it handles. A lookup returns
 * the first entry whose class equals the requested class or is a supertype of it, so registration
 * order decides between overlapping entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EncoderRegistry {
    private final List<Entry<?>> encoders = new ArrayList<>();

    public synchronized <Z> void register(Class<Z> dataClass,
                                          com.bumptech.glide.load.Encoder<Z> encoder) {
        encoders.add(new Entry<>(dataClass, encoder));
    }

    public synchronized <Z> com.bumptech.glide.load.Encoder<Z> getEncoder(Class<Z> dataClass) {
        int size = encoders.size();
        for (int i = 0; i < size; i++) {
            Entry<?> entry = encoders.get(i);
            // For example, after registering Object and then String, getEncoder(String.class)
            // returns the Object encoder. Null means no entry matched.
            if (entry.handles(dataClass)) {
                return (com.bumptech.glide.load.Encoder<Z>) entry.encoder;
            }
        }
        return null;
    }

    private static final class Entry<T> {
        private final Class<T> dataClass;
        final com.bumptech.glide.load.Encoder<T> encoder;

        Entry(Class<T> dataClass, com.bumptech.glide.load.Encoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean handles(Class<?> dataClass) {
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
