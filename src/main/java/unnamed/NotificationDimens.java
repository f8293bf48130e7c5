/*
 * Holds a fixed set of named int constants, one per dimension entry, for code that refers to them
 * by name; the class has no behaviour or state.
 */
package unnamed;

public final class NotificationDimens {
    /**
     * These are compile-time constants, so classes that use them copy the values when compiled. A
     * changed value here reaches such code only after it is rebuilt.
     */
    public static final int compat_button_inset_horizontal_material = 2131165327;
    public static final int compat_button_inset_vertical_material = 2131165328;
    public static final int compat_button_padding_horizontal_material = 2131165329;
    public static final int compat_button_padding_vertical_material = 2131165330;
    public static final int compat_control_corner_material = 2131165331;
    public static final int compat_notification_large_icon_max_height = 2131165332;
    public static final int compat_notification_large_icon_max_width = 2131165333;
    /**
     * The notification_ names form one run of consecutive values and the compat_ names above form
     * another; keep each name paired with its own value when editing.
     */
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
