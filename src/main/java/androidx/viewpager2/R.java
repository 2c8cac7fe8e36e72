package androidx.viewpager2;

public final class R {

    public static final class attr {
        public static int alpha = 2130968620;
        public static int fastScrollEnabled = 2130968926;
        public static int fastScrollHorizontalThumbDrawable = 2130968927;
        public static int fastScrollHorizontalTrackDrawable = 2130968928;
        public static int fastScrollVerticalThumbDrawable = 2130968929;
        public static int fastScrollVerticalTrackDrawable = 2130968930;
        public static int font = 2130968953;
        public static int fontProviderAuthority = 2130968955;
        public static int fontProviderCerts = 2130968956;
        public static int fontProviderFetchStrategy = 2130968957;
        public static int fontProviderFetchTimeout = 2130968958;
        public static int fontProviderPackage = 2130968959;
        public static int fontProviderQuery = 2130968960;
        public static int fontStyle = 2130968961;
        public static int fontVariationSettings = 2130968962;
        public static int fontWeight = 2130968963;
        public static int layoutManager = 2130969049;
        public static int recyclerViewStyle = 2130969288;
        public static int reverseLayout = 2130969293;
        public static int spanCount = 2130969338;
        public static int stackFromEnd = 2130969344;
        public static int ttcIndex = 2130969502;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131099836;
        public static int notification_icon_bg_color = 2131099837;
        public static int ripple_material_light = 2131099852;
        public static int secondary_text_default_material_light = 2131099855;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165270;
        public static int compat_button_inset_vertical_material = 2131165271;
        public static int compat_button_padding_horizontal_material = 2131165272;
        public static int compat_button_padding_vertical_material = 2131165273;
        public static int compat_control_corner_material = 2131165274;
        public static int compat_notification_large_icon_max_height = 2131165275;
        public static int compat_notification_large_icon_max_width = 2131165276;
        public static int fastscroll_default_thickness = 2131165330;
        public static int fastscroll_margin = 2131165331;
        public static int fastscroll_minimum_range = 2131165332;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165340;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165341;
        public static int item_touch_helper_swipe_escape_velocity = 2131165342;
        public static int notification_action_icon_size = 2131165555;
        public static int notification_action_text_size = 2131165556;
        public static int notification_big_circle_margin = 2131165557;
        public static int notification_content_margin_start = 2131165558;
        public static int notification_large_icon_height = 2131165559;
        public static int notification_large_icon_width = 2131165560;
        public static int notification_main_column_padding_top = 2131165561;
        public static int notification_media_narrow_margin = 2131165562;
        public static int notification_right_icon_size = 2131165563;
        public static int notification_right_side_padding_top = 2131165564;
        public static int notification_small_icon_background_padding = 2131165565;
        public static int notification_small_icon_size_as_large = 2131165566;
        public static int notification_subtext_size = 2131165567;
        public static int notification_top_pad = 2131165568;
        public static int notification_top_pad_large_text = 2131165569;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131230876;
        public static int notification_bg = 2131230877;
        public static int notification_bg_low = 2131230878;
        public static int notification_bg_low_normal = 2131230879;
        public static int notification_bg_low_pressed = 2131230880;
        public static int notification_bg_normal = 2131230881;
        public static int notification_bg_normal_pressed = 2131230882;
        public static int notification_icon_background = 2131230883;
        public static int notification_template_icon_bg = 2131230884;
        public static int notification_template_icon_low_bg = 2131230885;
        public static int notification_tile_bg = 2131230886;
        public static int notify_panel_notification_icon_bg = 2131230887;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131296271;
        public static int accessibility_custom_action_0 = 2131296272;
        public static int accessibility_custom_action_1 = 2131296273;
        public static int accessibility_custom_action_10 = 2131296274;
        public static int accessibility_custom_action_11 = 2131296275;
        public static int accessibility_custom_action_12 = 2131296276;
        public static int accessibility_custom_action_13 = 2131296277;
        public static int accessibility_custom_action_14 = 2131296278;
        public static int accessibility_custom_action_15 = 2131296279;
        public static int accessibility_custom_action_16 = 2131296280;
        public static int accessibility_custom_action_17 = 2131296281;
        public static int accessibility_custom_action_18 = 2131296282;
        public static int accessibility_custom_action_19 = 2131296283;
        public static int accessibility_custom_action_2 = 2131296284;
        public static int accessibility_custom_action_20 = 2131296285;
        public static int accessibility_custom_action_21 = 2131296286;
        public static int accessibility_custom_action_22 = 2131296287;
        public static int accessibility_custom_action_23 = 2131296288;
        public static int accessibility_custom_action_24 = 2131296289;
        public static int accessibility_custom_action_25 = 2131296290;
        public static int accessibility_custom_action_26 = 2131296291;
        public static int accessibility_custom_action_27 = 2131296292;
        public static int accessibility_custom_action_28 = 2131296293;
        public static int accessibility_custom_action_29 = 2131296294;
        public static int accessibility_custom_action_3 = 2131296295;
        public static int accessibility_custom_action_30 = 2131296296;
        public static int accessibility_custom_action_31 = 2131296297;
        public static int accessibility_custom_action_4 = 2131296298;
        public static int accessibility_custom_action_5 = 2131296299;
        public static int accessibility_custom_action_6 = 2131296300;
        public static int accessibility_custom_action_7 = 2131296301;
        public static int accessibility_custom_action_8 = 2131296302;
        public static int accessibility_custom_action_9 = 2131296303;
        public static int action_container = 2131296311;
        public static int action_divider = 2131296313;
        public static int action_image = 2131296314;
        public static int action_text = 2131296320;
        public static int actions = 2131296321;
        public static int async = 2131296332;
        public static int blocking = 2131296341;
        public static int chronometer = 2131296362;
        public static int dialog_button = 2131296394;
        public static int forever = 2131296431;
        public static int icon = 2131296448;
        public static int icon_group = 2131296451;
        public static int info = 2131296456;
        public static int italic = 2131296459;
        public static int item_touch_helper_previous_elevation = 2131296460;
        public static int line1 = 2131296470;
        public static int line3 = 2131296471;
        public static int normal = 2131296536;
        public static int notification_background = 2131296537;
        public static int notification_main_column = 2131296538;
        public static int notification_main_column_container = 2131296539;
        public static int right_icon = 2131296572;
        public static int right_side = 2131296573;
        public static int tag_accessibility_actions = 2131296641;
        public static int tag_accessibility_clickable_spans = 2131296642;
        public static int tag_accessibility_heading = 2131296643;
        public static int tag_accessibility_pane_title = 2131296644;
        public static int tag_screen_reader_focusable = 2131296645;
        public static int tag_transition_group = 2131296646;
        public static int tag_unhandled_key_event_manager = 2131296647;
        public static int tag_unhandled_key_listeners = 2131296648;
        public static int text = 2131296653;
        public static int text2 = 2131296654;
        public static int time = 2131296670;
        public static int title = 2131296671;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131361812;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131492893;
        public static int notification_action = 2131492956;
        public static int notification_action_tombstone = 2131492957;
        public static int notification_template_custom_big = 2131492958;
        public static int notification_template_icon_group = 2131492959;
        public static int notification_template_part_chronometer = 2131492960;
        public static int notification_template_part_time = 2131492961;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131755581;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131820927;
        public static int TextAppearance_Compat_Notification_Info = 2131820928;
        public static int TextAppearance_Compat_Notification_Line2 = 2131820929;
        public static int TextAppearance_Compat_Notification_Time = 2131820930;
        public static int TextAppearance_Compat_Notification_Title = 2131820931;
        public static int Widget_Compat_NotificationActionContainer = 2131821164;
        public static int Widget_Compat_NotificationActionText = 2131821165;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 0x00000002;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static int FontFamily_fontProviderPackage = 0x00000004;
        public static int FontFamily_fontProviderQuery = 0x00000005;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int RecyclerView_android_clipToPadding = 0x00000001;
        public static int RecyclerView_android_descendantFocusability = 0x00000002;
        public static int RecyclerView_android_orientation = 0x00000000;
        public static int RecyclerView_fastScrollEnabled = 0x00000003;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;
        public static int RecyclerView_layoutManager = 0x00000008;
        public static int RecyclerView_reverseLayout = 0x00000009;
        public static int RecyclerView_spanCount = 0x0000000a;
        public static int RecyclerView_stackFromEnd = 0x0000000b;
        public static int ViewPager2_android_orientation = 0x00000000;
        public static int[] ColorStateListItem = {16843173, 16843551, 2130968620};
        public static int[] FontFamily = {2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968953, 2130968961, 2130968962, 2130968963, 2130969502};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130969049, 2130969293, 2130969338, 2130969344};
        public static int[] ViewPager2 = {16842948};

        private styleable() {
        }
    }

    private R() {
    }
}
