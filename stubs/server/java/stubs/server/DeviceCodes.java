// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The codes TVs show on their "watch on TV" screen. A TV asks for one (issue()); the phone app
 * sends it back for a signed-in account (oauth/device/verify), which signs that TV in. A code
 * serves once; a code nobody issued is refused.
 */
final class DeviceCodes {

    /** Letters and digits that cannot be mistaken for one another on a TV screen. */
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    static final int LENGTH = 8;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Issued code -> id of the account its TV is signed in to (0 while waiting). */
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();

    String issue() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            code.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        codes.put(code.toString(), 0);
        return code.toString();
    }

    /** Signs the code's TV in to this account; false for an unknown or already used code. */
    boolean pair(String code, User user) {
        return code != null && codes.replace(code.toUpperCase(), 0, user.id());
    }

    /** The id of the account the code's TV is signed in to; 0 if none (yet). */
    int pairedUser(String code) {
        Integer id = codes.get(code);
        return id == null ? 0 : id;
    }
}
