package com.taltevel.ads;

public final class R {
	public static final class attr {
		public static final int adSize = 0x7f010043;

		public static final int adSizes = 0x7f010044;

		public static final int adUnitId = 0x7f010045;

		public static final int highlight_color = 0x7f01028f;

		public static final int auto_start1 = 0x7f010290;

		public static final int base_alpha1 = 0x7f010291;

		public static final int duration1 = 0x7f010292;

		public static final int repeat_count1 = 0x7f010293;

		public static final int repeat_delay1 = 0x7f010294;

		public static final int repeat_mode1 = 0x7f010295;

		public static final int angle1 = 0x7f010296;

		public static final int dropoff1 = 0x7f010297;

		public static final int fixed_width1 = 0x7f010298;

		public static final int fixed_height1 = 0x7f010299;

		public static final int intensity1 = 0x7f01029a;

		public static final int relative_width1 = 0x7f01029b;

		public static final int relative_height1 = 0x7f01029c;

		public static final int shape1 = 0x7f01029d;

		public static final int tilt1 = 0x7f01029e;

		public static final int buttonSize = 0x7f0102a1;

		public static final int circleCrop = 0x7f0101ed;

		public static final int colorScheme = 0x7f0102a2;

		public static final int imageAspectRatio = 0x7f0101ec;

		public static final int imageAspectRatioAdjust = 0x7f0101eb;

		public static final int scopeUris = 0x7f0102a3;

	}
	public static final class color {
		public static final int accent_color = 0x7f0f0006;
		public static final int circular_progress_default_background = 0x7f0f002f;
		public static final int circular_progress_default_progress = 0x7f0f0030;
		public static final int circular_progress_default_subtitle = 0x7f0f0031;
		public static final int circular_progress_default_title = 0x7f0f0032;
		public static final int colorAccent = 0x7f0f0033;
		public static final int colorPrimary = 0x7f0f0034;
		public static final int colorPrimaryDark = 0x7f0f0035;
		public static final int common_google_signin_btn_text_dark = 0x7f0f024a;
		public static final int common_google_signin_btn_text_dark_default = 0x7f0f004c;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f0f004d;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0f004e;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f0f004f;
		public static final int common_google_signin_btn_text_light = 0x7f0f024b;
		public static final int common_google_signin_btn_text_light_default = 0x7f0f0050;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f0f0051;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0f0052;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f0f0053;
		public static final int common_google_signin_btn_tint = 0x7f0f024c;
		public static final int primary_color = 0x7f0f01ef;
		public static final int primary_text_color = 0x7f0f01f8;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f0200df;
		public static final int common_google_signin_btn_icon_dark = 0x7f0200e0;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200e1;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200e2;
		public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0200e3;
		public static final int common_google_signin_btn_icon_disabled = 0x7f0200e4;
		public static final int common_google_signin_btn_icon_light = 0x7f0200e5;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f0200e6;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f0200e7;
		public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0200e8;
		public static final int common_google_signin_btn_text_dark = 0x7f0200e9;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0200ea;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f0200eb;
		public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0200ec;
		public static final int common_google_signin_btn_text_disabled = 0x7f0200ed;
		public static final int common_google_signin_btn_text_light = 0x7f0200ee;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0200ef;
		public static final int common_google_signin_btn_text_light_normal = 0x7f0200f0;
		public static final int common_google_signin_btn_text_light_normal_background = 0x7f0200f1;
		public static final int googleg_disabled_color_18 = 0x7f020129;
		public static final int googleg_standard_color_18 = 0x7f02012a;
		public static final int ic_gp = 0x7f02013f;
		public static final int progress_accent = 0x7f0201dd;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f0b0020;
		public static final int activity_vertical_margin = 0x7f0b005a;
		public static final int text_default_size = 0x7f0b01bd;
		public static final int text_medium_size = 0x7f0b01be;
		public static final int text_small_size = 0x7f0b01bf;
	}

	public static final class string {
		public static final int accept = 0x7f0a0013;
		public static final int app_name = 0x7f0a0146;
		public static final int common_google_play_services_enable_button = 0x7f0a002a;
		public static final int common_google_play_services_enable_text = 0x7f0a002b;
		public static final int common_google_play_services_enable_title = 0x7f0a002c;
		public static final int common_google_play_services_install_button = 0x7f0a002d;
		public static final int common_google_play_services_install_text = 0x7f0a002e;
		public static final int common_google_play_services_install_title = 0x7f0a002f;
		public static final int common_google_play_services_notification_ticker = 0x7f0a0030;
		public static final int common_google_play_services_unknown_issue = 0x7f0a0031;
		public static final int common_google_play_services_unsupported_text = 0x7f0a0032;
		public static final int common_google_play_services_update_button = 0x7f0a0033;
		public static final int common_google_play_services_update_text = 0x7f0a0034;
		public static final int common_google_play_services_update_title = 0x7f0a0035;
		public static final int common_google_play_services_updating_text = 0x7f0a0036;
		public static final int common_google_play_services_wear_update_text = 0x7f0a0037;
		public static final int common_open_on_phone = 0x7f0a0038;
		public static final int common_signin_button_text = 0x7f0a0039;
		public static final int common_signin_button_text_long = 0x7f0a003a;
		public static final int create_calendar_message = 0x7f0a003b;
		public static final int create_calendar_title = 0x7f0a003c;
		public static final int debug_menu_ad_information = 0x7f0a003d;
		public static final int debug_menu_creative_preview = 0x7f0a003e;
		public static final int debug_menu_title = 0x7f0a003f;
		public static final int debug_menu_troubleshooting = 0x7f0a0040;
		public static final int decline = 0x7f0a0041;


		public static final int google_play_not_install;
		public static final int play_store = 0x7f0a01cc;
		public static final int prepare_forward_google_play;


		public static final int request_failed_retry;
		public static final int store_picture_message = 0x7f0a004c;
		public static final int store_picture_title = 0x7f0a004d;

		static {
			google_play_not_install = 0x7f0a017c;
			prepare_forward_google_play = 0x7f0a01cf;
			request_failed_retry = 0x7f0a01d2;
		}
	}
	public static final class styleable {


		public static final int[] AdsAttrs = {
			0x7f010043, 0x7f010044, 0x7f010045
		};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;


		public static final int[] LoadingImageView = {
			0x7f0101eb, 0x7f0101ec, 0x7f0101ed
		};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;


		public static final int[] ShimmerFrameLayout = {
			0x7f01028f, 0x7f010290, 0x7f010291, 0x7f010292,
			0x7f010293, 0x7f010294, 0x7f010295, 0x7f010296,
			0x7f010297, 0x7f010298, 0x7f010299, 0x7f01029a,
			0x7f01029b, 0x7f01029c, 0x7f01029d, 0x7f01029e
		};
		public static final int ShimmerFrameLayout_angle1 = 7;
		public static final int ShimmerFrameLayout_auto_start1 = 1;
		public static final int ShimmerFrameLayout_base_alpha1 = 2;
		public static final int ShimmerFrameLayout_duration1 = 3;
		public static final int ShimmerFrameLayout_dropoff1 = 8;
		public static final int ShimmerFrameLayout_fixed_height1 = 10;
		public static final int ShimmerFrameLayout_fixed_width1 = 9;
		public static final int ShimmerFrameLayout_highlight_color = 0;
		public static final int ShimmerFrameLayout_intensity1 = 11;
		public static final int ShimmerFrameLayout_relative_height1 = 13;
		public static final int ShimmerFrameLayout_relative_width1 = 12;
		public static final int ShimmerFrameLayout_repeat_count1 = 4;
		public static final int ShimmerFrameLayout_repeat_delay1 = 5;
		public static final int ShimmerFrameLayout_repeat_mode1 = 6;
		public static final int ShimmerFrameLayout_shape1 = 14;
		public static final int ShimmerFrameLayout_tilt1 = 15;


		public static final int[] SignInButton = {
			0x7f0102a1, 0x7f0102a2, 0x7f0102a3
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	};

	public static final class style {
		public static final int TextAppearance = 0x7f0c0196;
		public static final int TextAppearance_Medium = 0x7f0c01cf;
		public static final int Theme_IAPTheme = 0x7f0c01e8;
	}

	public static final class layout {
		public static final int activity_googleplay_forward;

		static {
			activity_googleplay_forward = 0x7f040023;
		}
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0e0006;
	}

	public static final class id {
		public static final int adjust_height = 0x7f12007f;
		public static final int adjust_width = 0x7f120080;
		public static final int auto = 0x7f120048;
		public static final int cw_01 = 0x7f12009b;
		public static final int cw_1801 = 0x7f12009c;
		public static final int cw_2701 = 0x7f12009d;
		public static final int cw_901 = 0x7f12009e;
		public static final int dark = 0x7f1200a4;
		public static final int icon_only = 0x7f1200a1;
		public static final int light = 0x7f1200a5;
		public static final int linear1 = 0x7f12009f;
		public static final int none = 0x7f120037;
		public static final int progress_bar;
		public static final int radial1 = 0x7f1200a0;
		public static final int restart1 = 0x7f120099;
		public static final int reverse1 = 0x7f12009a;
		public static final int standard = 0x7f1200a2;
		public static final int text;
		public static final int wide = 0x7f1200a3;

		static {
			progress_bar = 0x7f12012a;
			text = 0x7f12012b;
		}
	}
}
