// Stand-in for Firebase Instance ID's result: no Firebase messaging service here.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
