/*
 * Turns a Glide Resource of one type into another, using load Options.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceTransformer<Z, R> {

	Resource<R> transform(Resource<Z> toTransform, Options options);
}
