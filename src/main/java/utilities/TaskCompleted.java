/*
 * One-method completion callback that is also Serializable, so it can be serialized with its
 * holder.
 */
package utilities;

import java.io.Serializable;

public interface TaskCompleted extends Serializable {
    void onTaskCompleted();
}
