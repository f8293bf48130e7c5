/*
 * Interface exposing a subscriber class, its EventBus subscriber methods, and another index.
 */
package unnamed;

public interface SubscriberIndex {

    org.greenrobot.eventbus.SubscriberMethod[] getSubscriberInfos();

    SubscriberIndex getSuperIndex();

    Class<?> getSubscriberClass();
}
