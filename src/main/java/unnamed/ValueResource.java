/*
 * Glide Resource holding one non-null value, with a size of 1. Its class comes from the value's
 * runtime class, and recycle releases nothing.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ValueResource<T> implements Resource<T> {
    protected final T value;

    public ValueResource(T value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public Class<T> getResourceClass() {
        return (Class<T>)value.getClass();
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
