/*
 * Holds named int constants listed in name order with rising values. Being static final ints, they
 * are copied into the code that reads them, so a changed value reaches that code only once it is
 * rebuilt.
 */
package unnamed;

public final class AttrIds2 {

    public static final int alpha = 2130968621;
    public static final int font = 2130968904;
    /**
     * fontProviderAuthority through fontWeight run consecutively from 2130968906 to 2130968914.
     */
    public static final int fontProviderAuthority = 2130968906;
    public static final int fontProviderCerts = 2130968907;
    public static final int fontProviderFetchStrategy = 2130968908;
    public static final int fontProviderFetchTimeout = 2130968909;
    public static final int fontProviderPackage = 2130968910;
    public static final int fontProviderQuery = 2130968911;
    public static final int fontStyle = 2130968912;
    public static final int fontVariationSettings = 2130968913;
    public static final int fontWeight = 2130968914;
    public static final int ttcIndex = 2130969292;

}
