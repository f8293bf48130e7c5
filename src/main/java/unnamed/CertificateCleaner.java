/*
 * Abstract chain cleaner: subclasses trim a peer certificate chain for a hostname, and create asks
 * the current Platform to build one for a trust manager.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateCleaner {

  public abstract List<Certificate> clean(
    List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException;

  public static CertificateCleaner create(X509TrustManager trustManager) {
    return Platform.get().buildCertificateChainCleaner(trustManager);
  }
}
