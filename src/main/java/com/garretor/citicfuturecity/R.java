package com.garretor.citicfuturecity;

// Resource identifiers, including the styleable attribute index tables and the style resource identifiers.
public final class R {

	public static final class styleable {
		public static final int MoreActionView[] = { 0x7f010018, 0x7f010019, 0x7f01001a };

		public static final int MoreActionView_more_action_dot_color = 2;
		public static final int MoreActionView_more_action_dot_radius = 0;
		public static final int MoreActionView_more_action_dot_span = 1;

		public static final int IndexView[] = { 0x7f010005, 0x7f010006, 0x7f010007 };

		public static final int IndexView_childNum = 0;
		public static final int IndexView_imgSelect = 1;
		public static final int IndexView_imgUnSelect = 2;

		public static final int PathMenuView[] = { 0x7f01001f };
		public static final int PathMenuView_position = 0;

		public static final int DotView[] = { 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004 };
		public static final int DotView_dot_radius = 0;
		public static final int DotView_dot_span = 1;
		public static final int DotView_dot_unselected_color = 2;
		public static final int DotView_dot_selected_color = 3;

		public static final int SliderBanner[] = { 0x7f010032, 0x7f010033, 0x7f010034 };
		public static final int SliderBanner_slider_banner_indicator = 0;
		public static final int SliderBanner_slider_banner_pager = 1;
		public static final int SliderBanner_slider_banner_time_interval = 2;

		public static final int ScrollHeaderFrame[] = { 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031 };
		public static final int ScrollHeaderFrame_scrollheaderframe_header = 0;
		public static final int ScrollHeaderFrame_scrollheaderframe_conent_container = 1;
		public static final int ScrollHeaderFrame_scrollheaderframe_footer = 2;
		public static final int ScrollHeaderFrame_scrollheaderframe_disable = 3;

		public static final int MenuDrawer[] = { 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017 };
		public static final int MenuDrawer_mdContentBackground = 0;
		public static final int MenuDrawer_mdMenuBackground = 1;
		public static final int MenuDrawer_mdMenuSize = 2;
		public static final int MenuDrawer_mdActiveIndicator = 3;
		public static final int MenuDrawer_mdDropShadowEnabled = 4;
		public static final int MenuDrawer_mdDropShadowSize = 5;
		public static final int MenuDrawer_mdDropShadowColor = 6;
		public static final int MenuDrawer_mdDropShadow = 7;
		public static final int MenuDrawer_mdTouchBezelSize = 8;
		public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;
		public static final int MenuDrawer_mdMaxAnimationDuration = 10;
		public static final int MenuDrawer_mdSlideDrawable = 11;
		public static final int MenuDrawer_mdDrawerOpenUpContentDescription = 12;
		public static final int MenuDrawer_mdDrawerClosedUpContentDescription = 13;
		public static final int MenuDrawer_mdDrawOverlay = 14;
		public static final int MenuDrawer_mdPosition = 15;

		public static final int PtrFrameLayout[] = { 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028 };
		public static final int PtrFrameLayout_ptr_header = 0;
		public static final int PtrFrameLayout_ptr_content = 1;
		public static final int PtrFrameLayout_ptr_resistance = 2;
		public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
		public static final int PtrFrameLayout_ptr_duration_to_close = 4;
		public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;
		public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;
		public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;

		public static final int PtrClassicHeader[] = { 0x7f010020 };
		public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;

		public static final int RoundedImageView[] = { android.R.attr.scaleType, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d };
		public static final int RoundedImageView_android_scaleType = 0;
		public static final int RoundedImageView_corner_radius = 1;
		public static final int RoundedImageView_border_width = 2;
		public static final int RoundedImageView_border_color = 3;
		public static final int RoundedImageView_mutate_background = 4;
		public static final int RoundedImageView_oval = 5;

		public static final int OpenDoorDialog[] = { 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e };
		public static final int OpenDoorDialog_exampleString = 0;
		public static final int OpenDoorDialog_exampleDimension = 1;
		public static final int OpenDoorDialog_exampleColor = 2;
		public static final int OpenDoorDialog_exampleDrawable = 3;

	};

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AnimationFade = 0x7f070001;
		public static final int ChattingUIContent = 0x7f070002;
		public static final int ChattingUIFMessageText = 0x7f070003;
		public static final int ChattingUIMailSenderText = 0x7f070004;
		public static final int ChattingUISenderText = 0x7f070005;
		public static final int ChattingUISplit = 0x7f070006;
		public static final int ChattingUISystem = 0x7f070007;
		public static final int ChattingUIText = 0x7f070008;
		public static final int ChattingUIThumbnail = 0x7f070009;
		public static final int ChattingUIVoiceLength = 0x7f07000a;
		public static final int ChattingUIWordCount = 0x7f07000b;
		public static final int ChoicePreferenceButton = 0x7f07000c;
		public static final int CubeTheme_NoBackground = 0x7f07000d;
		public static final int CubeTheme_NoTitleFullScreen = 0x7f07000e;
		public static final int CubeTheme_NoWindowAniAndNoTitle = 0x7f07000f;
		public static final int CustomDialog = 0x7f070010;
		public static final int CustomProgressDialog = 0x7f070011;
		public static final int DataSheetAnimation = 0x7f070012;
		public static final int FullScreenDialog = 0x7f070013;
		public static final int HyperText = 0x7f070014;
		public static final int Linearlayout_Style = 0x7f070015;
		public static final int MDialog = 0x7f070016;
		public static final int MMBlock = 0x7f070017;
		public static final int MMBody = 0x7f070018;
		public static final int MMBriefText = 0x7f070019;
		public static final int MMButton = 0x7f07001a;
		public static final int MMCheckBox = 0x7f07001b;
		public static final int MMDivider = 0x7f07001c;
		public static final int MMEditText = 0x7f07001d;
		public static final int MMFontEmptyMsgLarge = 0x7f07001e;
		public static final int MMFontPreferenceLarge = 0x7f07001f;
		public static final int MMFontPreferenceProfile = 0x7f070020;
		public static final int MMFontPreferenceSmall = 0x7f070021;
		public static final int MMFontPreferenceSummary = 0x7f070022;
		public static final int MMFontTimeInList = 0x7f070023;
		public static final int MMFontTipInList = 0x7f070024;
		public static final int MMFontTitleInList = 0x7f070025;
		public static final int MMFooter = 0x7f070026;
		public static final int MMFriendListItem = 0x7f070027;
		public static final int MMLabel = 0x7f070028;
		public static final int MMLabelSplit = 0x7f070029;
		public static final int MMLine = 0x7f07002a;
		public static final int MMLineActionButton = 0x7f07002b;
		public static final int MMLineButton = 0x7f07002c;
		public static final int MMLineEditPass = 0x7f07002d;
		public static final int MMLineEditText = 0x7f07002e;
		public static final int MMLineLabel = 0x7f07002f;
		public static final int MMListCatalog = 0x7f070030;
		public static final int MMListItem = 0x7f070031;
		public static final int MMListView = 0x7f070032;
		public static final int MMLogin = 0x7f070033;
		public static final int MMMultiLineEditText = 0x7f070034;
		public static final int MMPreference = 0x7f070035;
		public static final int MMPreference_Catagory = 0x7f070036;
		public static final int MMPreference_CheckBoxPreference = 0x7f070037;
		public static final int MMPreference_Child = 0x7f070038;
		public static final int MMPreference_DialogPreference = 0x7f070039;
		public static final int MMPreference_DialogPreference_EditTextPreference = 0x7f07003a;
		public static final int MMPreference_DialogPreference_YesNoPreference = 0x7f07003b;
		public static final int MMPreference_Information = 0x7f07003c;
		public static final int MMPreference_RingtonePreference = 0x7f07003d;
		public static final int MMPreferenceScreen = 0x7f07003e;
		public static final int MMPreferenceTextLarge = 0x7f07003f;
		public static final int MMPreferenceTextSmall = 0x7f070040;
		public static final int MMScroll = 0x7f070041;
		public static final int MMSplit = 0x7f070042;
		public static final int MMTheme_Basic = 0x7f070043;
		public static final int MMTheme_DataSheet = 0x7f070044;
		public static final int MMTheme_Launcher = 0x7f070045;
		public static final int MMTheme_Preference = 0x7f070046;
		public static final int MMTheme_Search = 0x7f070047;
		public static final int MMTitle = 0x7f070048;
		public static final int MMTitleButton = 0x7f070049;
		public static final int MMToolbarButton = 0x7f07004a;
		public static final int MyAppTheme = 0x7f07004b;
		public static final int MyDialog = 0x7f07004c;
		public static final int NavPage = 0x7f07004d;
		public static final int PopupWindowAnimation = 0x7f07004e;
		public static final int ProgressBar_Mini = 0x7f07004f;
		public static final int RatingBarSmall = 0x7f070050;
		public static final int Theme_UMDefault = 0x7f070051;
		public static final int Theme_UMDialog = 0x7f070052;
		public static final int TitleText = 0x7f070053;
		public static final int Widget = 0x7f070054;
		public static final int Widget_MenuDrawer = 0x7f070055;
		public static final int botton_window = 0x7f070056;
		public static final int cube_material_dialog_content = 0x7f070057;
		public static final int dialog = 0x7f070058;
		public static final int holo_light = 0x7f070059;
		public static final int myDialog = 0x7f07005a;
		public static final int noBgFullScreen = 0x7f07005b;
		public static final int roomBigRatingBar = 0x7f07005c;
		public static final int roomRatingBar = 0x7f07005d;
		public static final int umeng_socialize_action_bar_item_im = 0x7f07005e;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f07005f;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f070060;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f070061;
		public static final int umeng_socialize_dialog_animations = 0x7f070062;
		public static final int umeng_socialize_divider = 0x7f070063;
		public static final int umeng_socialize_edit_padding = 0x7f070064;
		public static final int umeng_socialize_list_item = 0x7f070065;
		public static final int umeng_socialize_popup_dialog = 0x7f070066;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f070067;
		public static final int umeng_socialize_shareboard_animation = 0x7f070068;
	};
}
