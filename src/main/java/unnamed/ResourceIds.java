/*
 * Holds integer constants, one per name, listed in character-code order of the names. The values
 * strictly increase down the list, so each one is distinct. Gaps between neighbours mean not every
 * integer in the range is used. Because they are static final ints with constant initializers, the
 * Java compiler inlines the values into the classes that use them, so changing one here needs
 * those classes recompiled.
 */
package unnamed;

/**
 * Only static constants; there are no methods and no instance state.
 */
public final class ResourceIds {
	/**
	 * Sorts ahead of the custom-action run because "a" in action precedes "c" in custom.
	 */
	public static final int accessibility_action_clickable_span = 2131361798;
	/**
	 * The 32 custom-action constants, suffixes 0 through 31, follow string order rather than
	 * numeric order: 1 is followed by 10 to 19, then 2, then 20 to 29, then 3, 30 and 31, then 4
	 * to 9. Across this run the values rise by exactly one per line.
	 */
	public static final int accessibility_custom_action_0 = 2131361799;
	public static final int accessibility_custom_action_1 = 2131361800;
	public static final int accessibility_custom_action_10 = 2131361801;
	public static final int accessibility_custom_action_11 = 2131361802;
	public static final int accessibility_custom_action_12 = 2131361803;
	public static final int accessibility_custom_action_13 = 2131361804;
	public static final int accessibility_custom_action_14 = 2131361805;
	public static final int accessibility_custom_action_15 = 2131361806;
	public static final int accessibility_custom_action_16 = 2131361807;
	public static final int accessibility_custom_action_17 = 2131361808;
	public static final int accessibility_custom_action_18 = 2131361809;
	public static final int accessibility_custom_action_19 = 2131361810;
	/**
	 * Worked example of the string order: suffix 19 holds 2131361810 and suffix 2 holds
	 * 2131361811, so the suffix-2 constant lands after the suffix-19 one.
	 */
	public static final int accessibility_custom_action_2 = 2131361811;
	public static final int accessibility_custom_action_20 = 2131361812;
	public static final int accessibility_custom_action_21 = 2131361813;
	public static final int accessibility_custom_action_22 = 2131361814;
	public static final int accessibility_custom_action_23 = 2131361815;
	public static final int accessibility_custom_action_24 = 2131361816;
	public static final int accessibility_custom_action_25 = 2131361817;
	public static final int accessibility_custom_action_26 = 2131361818;
	public static final int accessibility_custom_action_27 = 2131361819;
	public static final int accessibility_custom_action_28 = 2131361820;
	public static final int accessibility_custom_action_29 = 2131361821;
	/**
	 * Suffix 3 sits between 29 and 30 for the same reason, at 2131361822.
	 */
	public static final int accessibility_custom_action_3 = 2131361822;
	public static final int accessibility_custom_action_30 = 2131361823;
	public static final int accessibility_custom_action_31 = 2131361824;
	public static final int accessibility_custom_action_4 = 2131361825;
	public static final int accessibility_custom_action_5 = 2131361826;
	public static final int accessibility_custom_action_6 = 2131361827;
	public static final int accessibility_custom_action_7 = 2131361828;
	public static final int accessibility_custom_action_8 = 2131361829;
	public static final int accessibility_custom_action_9 = 2131361830;
	/**
	 * The step from 2131361830 to 2131361833 is the first gap in the numbering.
	 */
	public static final int action_bar = 2131361833;
	public static final int action_bar_activity_content = 2131361834;
	public static final int action_bar_container = 2131361835;
	public static final int action_bar_root = 2131361836;
	public static final int action_bar_spinner = 2131361837;
	public static final int action_bar_subtitle = 2131361838;
	public static final int action_bar_title = 2131361839;
	public static final int action_container = 2131361840;
	public static final int action_context_bar = 2131361841;
	public static final int action_divider = 2131361842;
	public static final int action_image = 2131361843;
	public static final int action_menu_divider = 2131361844;
	public static final int action_menu_presenter = 2131361845;
	public static final int action_mode_bar = 2131361846;
	public static final int action_mode_bar_stub = 2131361847;
	public static final int action_mode_close_button = 2131361848;
	public static final int action_text = 2131361849;
	public static final int actions = 2131361850;
	public static final int activity_chooser_view_content = 2131361851;
	public static final int add = 2131361860;
	/**
	 * Mixed-case names compare by character code, but here the difference comes earlier, at "d"
	 * versus "l", so alertTitle follows add.
	 */
	public static final int alertTitle = 2131361864;
	public static final int async = 2131361873;
	public static final int blocking = 2131361892;
	public static final int buttonPanel = 2131361969;
	public static final int checkbox = 2131362011;
	public static final int checked = 2131362012;
	public static final int chronometer = 2131362018;
	public static final int content = 2131362054;
	public static final int contentPanel = 2131362056;
	public static final int custom = 2131362067;
	public static final int customPanel = 2131362069;
	public static final int decor_content_parent = 2131362075;
	public static final int default_activity_button = 2131362076;
	public static final int dialog_button = 2131362091;
	public static final int edit_query = 2131362110;
	public static final int expand_activities_button = 2131362168;
	public static final int expanded_menu = 2131362170;
	public static final int forever = 2131362199;
	public static final int group_divider = 2131362217;
	public static final int home = 2131362246;
	public static final int icon = 2131362273;
	public static final int icon_group = 2131362274;
	public static final int image = 2131362278;
	public static final int info = 2131362291;
	public static final int italic = 2131362304;
	/**
	 * line1 and line3 take consecutive values, and no constant sits between them.
	 */
	public static final int line1 = 2131362447;
	public static final int line3 = 2131362448;
	/**
	 * Comes before list_item because uppercase "M" has a lower character code than the underscore.
	 */
	public static final int listMode = 2131362450;
	public static final int list_item = 2131362451;
	public static final int message = 2131362563;
	public static final int multiply = 2131362624;
	public static final int none = 2131362643;
	public static final int normal = 2131362644;
	public static final int notification_background = 2131362646;
	public static final int notification_main_column = 2131362648;
	public static final int notification_main_column_container = 2131362649;
	public static final int off = 2131362652;
	public static final int on = 2131362653;
	public static final int parentPanel = 2131362668;
	public static final int progress_circular = 2131362709;
	public static final int progress_horizontal = 2131362710;
	public static final int radio = 2131362713;
	public static final int right_icon = 2131362724;
	public static final int right_side = 2131362726;
	public static final int screen = 2131362808;
	/**
	 * scrollIndicatorDown and scrollIndicatorUp precede scrollView because uppercase "I" has a
	 * lower code than "V", and the three values are consecutive.
	 */
	public static final int scrollIndicatorDown = 2131362810;
	public static final int scrollIndicatorUp = 2131362811;
	public static final int scrollView = 2131362812;
	public static final int search_badge = 2131362817;
	public static final int search_bar = 2131362818;
	public static final int search_button = 2131362819;
	public static final int search_close_btn = 2131362820;
	public static final int search_edit_frame = 2131362821;
	public static final int search_go_btn = 2131362823;
	public static final int search_mag_icon = 2131362827;
	public static final int search_plate = 2131362828;
	public static final int search_src_text = 2131362831;
	public static final int search_voice_btn = 2131362835;
	public static final int select_dialog_listview = 2131362842;
	public static final int shortcut = 2131362849;
	public static final int spacer = 2131362876;
	public static final int split_action_bar = 2131362879;
	/**
	 * These three src_ constants take consecutive values.
	 */
	public static final int src_atop = 2131362882;
	public static final int src_in = 2131362883;
	public static final int src_over = 2131362884;
	public static final int submenuarrow = 2131362900;
	public static final int submit_area = 2131362901;
	public static final int tabMode = 2131362918;
	/**
	 * The eight tag_ constants run consecutively from 2131362924 to 2131362931.
	 */
	public static final int tag_accessibility_actions = 2131362924;
	public static final int tag_accessibility_clickable_spans = 2131362925;
	public static final int tag_accessibility_heading = 2131362926;
	public static final int tag_accessibility_pane_title = 2131362927;
	public static final int tag_screen_reader_focusable = 2131362928;
	public static final int tag_transition_group = 2131362929;
	public static final int tag_unhandled_key_event_manager = 2131362930;
	public static final int tag_unhandled_key_listeners = 2131362931;
	public static final int text = 2131362942;
	/**
	 * "2" has a lower code than "S", so text2 precedes textSpacerNoButtons.
	 */
	public static final int text2 = 2131362943;
	public static final int textSpacerNoButtons = 2131362944;
	public static final int textSpacerNoTitle = 2131362945;
	public static final int time = 2131362958;
	public static final int title = 2131362959;
	/**
	 * Comes before title_template because uppercase "D" has a lower code than the underscore.
	 */
	public static final int titleDividerNoCustom = 2131362960;
	public static final int title_template = 2131362964;
	public static final int topPanel = 2131362980;
	/**
	 * The largest jump in the table: from 2131362980 on the line above to 2131363187, a difference
	 * of 207.
	 */
	public static final int unchecked = 2131363187;
	public static final int uniform = 2131363188;
	public static final int up = 2131363191;
	/**
	 * Last and largest value. A name inserted elsewhere keeps the rising order only if its value
	 * falls between those of its neighbours.
	 */
	public static final int wrap_content = 2131363267;
}
