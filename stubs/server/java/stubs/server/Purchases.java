// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subscription purchases as the server knows them. There is no store here: a purchase token
 * exists only once issue() made one for a plan (as the store does when a user pays), and the
 * receipt check verifies nothing else. A token serves the one account it was first verified for.
 * Also the plan changes that wait for the end of the paid period.
 */
final class Purchases {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A purchase the store made: its plan, and the account it was verified for (0 before that). */
    static final class Purchase {
        final String planId;
        volatile int userId;

        Purchase(String planId) {
            this.planId = planId;
        }
    }

    private final Map<String, Purchase> byToken = new ConcurrentHashMap<>();
    private final Map<Integer, String> upcomingPlans = new ConcurrentHashMap<>();

    /** A new purchase token for this plan, as the store hands one out after a payment. */
    String issue(String planId) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder("purchase.");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        byToken.put(token.toString(), new Purchase(planId));
        return token.toString();
    }

    /** The purchase of an issued token, or null for a token nobody issued. */
    Purchase find(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The plan this account changes to when its paid period ends, or null. */
    String upcomingPlan(User user) {
        return upcomingPlans.get(user.id());
    }

    void setUpcomingPlan(User user, String planId) {
        upcomingPlans.put(user.id(), planId);
    }
}
