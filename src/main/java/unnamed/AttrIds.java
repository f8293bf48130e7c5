/*
 * Integer attribute identifiers, one constant per attribute name, for other code to pass where an
 * attribute id is needed. The values are not meant to be read as anything but ids.
 */
package unnamed;

public final class AttrIds {
public static final int alpha = 2130968621;

/**
 * This constant gets its value in the static initializer instead of at its declaration, so it is
 * not a compile-time constant and callers read it from this class at run time rather than having
 * it inlined.
 */
public static final int coordinatorLayoutStyle;

public static final int font=2130968904;

public static final int fontProviderAuthority=2130968906;

public static final int fontProviderCerts=2130968907;

public static final int fontProviderFetchStrategy=2130968908;

public static final int fontProviderFetchTimeout=2130968909;

public static final int fontProviderPackage=2130968910;

public static final int fontProviderQuery=2130968911;

public static final int fontStyle=2130968912;

public static final int fontVariationSettings=2130968913;

public static final int fontWeight=2130968914;

public static final int keylines=2130968964;

public static final int layout_anchor=2130968970;

public static final int layout_anchorGravity=2130968971;

public static final int layout_behavior=2130968972;

public static final int layout_dodgeInsetEdges=2130969016;

public static final int layout_insetEdge=2130969025;

public static final int layout_keyline=2130969026;

public static final int statusBarBackground=2130969182;

public static final int ttcIndex=2130969292;

static {
coordinatorLayoutStyle=2130968831;
}
}
