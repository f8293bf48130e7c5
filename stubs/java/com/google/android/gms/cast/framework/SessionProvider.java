// Stand-in for the Cast framework's SessionProvider (the app adds none).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
