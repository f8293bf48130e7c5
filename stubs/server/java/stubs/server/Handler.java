// Backend replacement for local runs and tests; not the real service.
package stubs.server;

/** One endpoint: turns a request into a reply. */
@FunctionalInterface
public interface Handler {
    Reply handle(Request request) throws Exception;
}
