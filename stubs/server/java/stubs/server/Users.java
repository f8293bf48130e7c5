// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The accounts, in memory, with the one-time tokens the real service would send by e-mail:
 * e-mail verification tokens (issued on sign-up) and password reset tokens (issued on forgot
 * password). A token works once. There is no mail here, so tests read the last token issued for
 * an e-mail through lastVerificationToken / lastResetToken.
 */
public final class Users {

    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> verificationTokens = new HashMap<>(); // token -> e-mail
    private final Map<String, String> resetTokens = new HashMap<>();        // token -> e-mail
    private final Map<String, String> lastVerification = new HashMap<>();   // e-mail -> token
    private final Map<String, String> lastReset = new HashMap<>();          // e-mail -> token

    /** Lower case, trimmed; "" for null. */
    public static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /** A rough shape check: something@something.something, no spaces. */
    public static boolean looksLikeEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The account with this e-mail (any case), or null. */
    public synchronized User byEmail(String email) {
        String key = normalize(email);
        if (key.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (u.email().equals(key)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byFacebookId(String facebookId) {
        for (User u : users) {
            if (facebookId != null && facebookId.equals(u.facebookId())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byId(int id) {
        for (User u : users) {
            if (u.id() == id) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> all() {
        return new ArrayList<>(users);
    }

    public synchronized int count() {
        return users.size();
    }

    /**
     * Adds an account with a password (null for none), not yet verified. Throws if the e-mail is
     * taken. Tests may call it to seed accounts.
     */
    public synchronized User add(String email, String password, String firstName, String lastName) {
        String key = normalize(email);
        if (!key.isEmpty() && byEmail(key) != null) {
            throw new IllegalStateException("E-mail already registered: " + key);
        }
        User user = new User(users.size() + 1, key, firstName, lastName);
        if (password != null) {
            user.setPassword(password);
        }
        users.add(user);
        return user;
    }

    /** Issues an e-mail verification token for this account's e-mail. */
    public synchronized String issueVerificationToken(User user) {
        String token = newToken();
        verificationTokens.put(token, user.email());
        lastVerification.put(user.email(), token);
        return token;
    }

    /** Uses up a verification token: its account, or null if it is unknown or already used. */
    public synchronized User redeemVerificationToken(String token) {
        String email = token == null ? null : verificationTokens.remove(token);
        return email == null ? null : byEmail(email);
    }

    /** Issues a password reset token for this account's e-mail. */
    public synchronized String issueResetToken(User user) {
        String token = newToken();
        resetTokens.put(token, user.email());
        lastReset.put(user.email(), token);
        return token;
    }

    /** The account a reset token is for, or null if it is unknown or used; the token stays valid. */
    public synchronized User resetTokenOwner(String token) {
        String email = token == null ? null : resetTokens.get(token);
        return email == null ? null : byEmail(email);
    }

    /** Uses up a reset token: its account, or null if it is unknown or already used. */
    public synchronized User redeemResetToken(String token) {
        String email = token == null ? null : resetTokens.remove(token);
        return email == null ? null : byEmail(email);
    }

    /** The last verification token issued for this e-mail (used or not), or null. */
    public synchronized String lastVerificationToken(String email) {
        return lastVerification.get(normalize(email));
    }

    /** The last reset token issued for this e-mail (used or not), or null. */
    public synchronized String lastResetToken(String email) {
        return lastReset.get(normalize(email));
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
