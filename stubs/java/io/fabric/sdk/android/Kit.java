// Stand-in for Fabric (Crashlytics/Answers; not served; reports to a remote service).
package io.fabric.sdk.android;

/** A Fabric component. */
public abstract class Kit {

    public abstract String getIdentifier();
}
