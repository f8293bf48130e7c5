/*
 * Static configure hook that takes a registrar and does no work.
 */
package unnamed;

public abstract class Bootstrap {

    public static void configure(Registrable registrar) {
    }
}
