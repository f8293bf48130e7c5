/*
 * Declares int constants named after dimension entries for browser action menus, compat buttons
 * and notifications, so code can refer to each entry by name. The class has no state or behavior
 * beyond these constants.
 */
package unnamed;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that reads it.
 * A changed value reaches that code only after it is recompiled.
 */
public final class DimenIds3 {
    /**
     * Values rise with declaration order but in separate runs: 2131165263–264, then 327–333, then
     * 461–475. Adding one to a value reaches the next name only within a run.
     */
    public static final int browser_actions_context_menu_max_width = 2131165263;
    public static final int browser_actions_context_menu_min_padding = 2131165264;
    public static final int compat_button_inset_horizontal_material = 2131165327;
    public static final int compat_button_inset_vertical_material = 2131165328;
    public static final int compat_button_padding_horizontal_material = 2131165329;
    public static final int compat_button_padding_vertical_material = 2131165330;
    public static final int compat_control_corner_material = 2131165331;
    public static final int compat_notification_large_icon_max_height = 2131165332;
    public static final int compat_notification_large_icon_max_width = 2131165333;
    public static final int notification_action_icon_size = 2131165461;
    public static final int notification_action_text_size = 2131165462;
    public static final int notification_big_circle_margin = 2131165463;
    public static final int notification_content_margin_start = 2131165464;
    public static final int notification_large_icon_height = 2131165465;
    public static final int notification_large_icon_width = 2131165466;
    public static final int notification_main_column_padding_top = 2131165467;
    public static final int notification_media_narrow_margin = 2131165468;
    public static final int notification_right_icon_size = 2131165469;
    public static final int notification_right_side_padding_top = 2131165470;
    public static final int notification_small_icon_background_padding = 2131165471;
    public static final int notification_small_icon_size_as_large = 2131165472;
    public static final int notification_subtext_size = 2131165473;
    public static final int notification_top_pad = 2131165474;
    public static final int notification_top_pad_large_text = 2131165475;
}
