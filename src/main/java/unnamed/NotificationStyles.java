/*
 * Holds eight int constants named after compat notification text appearances and widget styles;
 * the class is final and has only static fields.
 */
package unnamed;

public final class NotificationStyles {

    public static final int TextAppearance_Compat_Notification = 0x7f130146;

    public static final int TextAppearance_Compat_Notification_Info = 0x7f130147;

    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f130149;

    public static final int TextAppearance_Compat_Notification_Time = 0x7f13014c;

    public static final int TextAppearance_Compat_Notification_Title = 0x7f13014e;

    public static final int Widget_Compat_NotificationActionContainer = 0x7f13020a;

    public static final int Widget_Compat_NotificationActionText = 0x7f13020b;

    public static final int Widget_Support_CoordinatorLayout = 0x7f13023c;
}
