/*
 * Holds Android color resource IDs as compile-time integer constants for code that needs them by
 * value.
 */
package unnamed;

public final class ColorResources {
    public static final int notification_action_color_filter = 0x7f0600d3;
    public static final int notification_icon_bg_color = 0x7f0600d5;
    public static final int ripple_material_light = 0x7f0600e4;
    public static final int secondary_text_default_material_light = 0x7f0600e7;
}
