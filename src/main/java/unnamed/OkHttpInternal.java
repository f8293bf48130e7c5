package unnamed;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Abstract bridge declaring header, TLS, connection-pool and route operations on okhttp3 types.
 */
public abstract class OkHttpInternal {

    /**
     * The single access point for these operations. It stays null until assigned, so it must be
     * set before any call goes through it.
     */
    public static OkHttpInternal instance;

    public abstract void addLenient(okhttp3.s.a builder, String name, String value);
    public abstract void addLine(okhttp3.s.a builder, String line);
    public abstract void applyConnectionSpec(okhttp3.k connectionSpec, SSLSocket sslSocket, boolean isFallback);
    public abstract Socket takeSocketFromPool(okhttp3.j connectionPool, okhttp3.a address,
                                              okhttp3.internal.connection.f streamAllocation);
    public abstract okhttp3.internal.connection.c findConnection(okhttp3.j connectionPool,
                                                   okhttp3.a address, okhttp3.internal.connection.f streamAllocation, okhttp3.d0 route);
    public abstract void releaseConnection(okhttp3.j connectionPool, okhttp3.internal.connection.c connection);
    public abstract boolean tryAcquireConnection(okhttp3.j connectionPool, okhttp3.internal.connection.c connection);
    public abstract boolean equalsAddress(okhttp3.a first, okhttp3.a second);
    public abstract okhttp3.internal.connection.d getRouteDatabase(okhttp3.j connectionPool);

    public abstract IOException callTimeout(okhttp3.e call, IOException e);

    public abstract int getCodeFromBuilder(okhttp3.b0.a builder);
}
