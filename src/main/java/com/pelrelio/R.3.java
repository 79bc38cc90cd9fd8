package com.pelrelio;

public final class R {
    public static final class string {
        public static int str_user_permission_mic = 2131756505;
        public static int str_user_permission_mic_detail = 2131756506;
        public static int str_user_permission_opened = 2131756507;
        public static int str_user_permission_read_phone_state = 2131756508;
        public static int str_user_permission_read_phone_state_detail = 2131756509;
        public static int str_user_permission_storage = 2131756510;
        public static int str_user_permission_storage_detail = 2131756511;
        public static int str_user_permission_to_setting = 2131756512;
        public static int str_wechat = 2131756513;
        public static int stream_psw = 2131756514;
        public static int subject = 2131756515;
        public static int subs_account_no_4g_traffic = 2131756516;
        public static int subs_account_no_4g_traffic_title = 2131756517;
        public static int subs_play_no_4g_traffic = 2131756518;
        public static int subs_play_no_4g_traffic_title = 2131756519;
        public static int successful_registration = 2131756520;
        public static int sunday = 2131756521;
        public static int sure_camera_is_open = 2131756522;
        public static int sure_to_quit_the_distribution_network = 2131756523;
        public static int switch_to_the_wifi_on_an_internet_router = 2131756524;
        public static int sync_timezone = 2131756525;
        public static int talk_time_too_short = 2131756527;
        public static int talk_volume_adjust = 2131756528;
        public static int technical_assistance = 2131756529;
        public static int temporarily_not_used = 2131756530;
        public static int temporarily_not_used_refuse = 2131756531;
        public static int tf_card_format_tip = 2131756532;
        public static int tf_card_formmatting = 2131756533;
        public static int tf_space_is_lower_than_8g = 2131756534;
        public static int thanks_for_your_proposal = 2131756535;
        public static int the_4G_signal_intensity = 2131756536;
        public static int the_account_is_not_exist = 2131756537;
        public static int the_cellular_network_whether_to_continue_to_play = 2131756538;
        public static int the_current_position_does_not_play_back_the_file = 2131756539;
        public static int the_free_service_end_of_trial_go_to_purchase_again = 2131756540;
        public static int the_last_alarm_happened_at = 2131756541;
        public static int the_last_picture_happened_at = 2131756542;
        public static int the_mgr_connect_out_of_time = 2131756543;
        public static int the_password_does_not_match = 2131756544;
        public static int the_qrcode_is_not_this_app = 2131756545;
        public static int the_wifi_ssid_is_null = 2131756546;
        public static int this_account_has_been_logged_on_another_device = 2131756547;
        public static int this_account_has_been_registered = 2131756548;
        public static int this_device_does_not_support_this_feature = 2131756549;
        public static int thursday = 2131756550;
        public static int time_remainder = 2131756598;
        public static int timer = 2131756599;
        public static int timezone = 2131756600;
        public static int timezone_setting = 2131756601;
        public static int tip_no_store_go_buy_cloud = 2131756602;
        public static int tip_store_loc_change = 2131756603;
        public static int to = 2131756604;
        public static int to_view = 2131756605;
        public static int today = 2131756606;
        public static int top = 2131756608;
        public static int total = 2131756609;
        public static int total_capacity = 2131756610;
        public static int traffic_is_overdue = 2131756611;
        public static int traffic_is_used_up = 2131756612;
        public static int transfer_order = 2131756613;
        public static int try_again = 2131756617;
        public static int try_at_next_time = 2131756618;
        public static int try_other_way = 2131756619;
        public static int tuesday = 2131756791;
        public static int turn_off_record_first = 2131756792;
        public static int tv_connect_device_to_lan = 2131756793;
        public static int tv_search_device_in_lan_fail = 2131756794;
        public static int tv_search_device_in_lan_seaching = 2131756795;
        public static int tv_search_device_in_lan_success = 2131756796;
        public static int unable_to_download_as_no_sd_card_was_found = 2131756798;
        public static int unencryption = 2131756799;
        public static int union_check_width = 2131756801;
        public static int union_check_width_no = 2131756802;
        public static int union_check_width_yes = 2131756803;
        public static int union_pic_warn_tip = 2131756804;
        public static int union_style_choolse = 2131756805;
        public static int union_type_detail = 2131756806;
        public static int union_type_wildscreen = 2131756807;
        public static int unkown_err = 2131756810;
        public static int upgrade_app_nomore = 2131756813;
        public static int upgrade_check_tip = 2131756814;
        public static int upgrade_failure = 2131756815;
        public static int upgrade_ipc_tip = 2131756816;
        public static int upgrade_success = 2131756817;
        public static int upgrade_tip = 2131756818;
        public static int user = 2131756819;
        public static int username_length_short = 2131756820;
        public static int value_added_service = 2131756821;
        public static int vedio_is_encrypted = 2131756822;
        public static int verifycode_null = 2131756823;
        public static int video = 2131756824;
        public static int video_help = 2131756825;
        public static int video_open_close = 2131756826;
        public static int voice_access = 2131756828;
        public static int voice_access_alexa = 2131756829;
        public static int voice_access_google = 2131756830;
        public static int voice_access_tmall = 2131756831;
        public static int wait_a_moment = 2131756832;
        public static int wait_a_monent = 2131756833;
        public static int wait_for_device_connect = 2131756834;
        public static int wake_up_duration = 2131756835;
        public static int wake_up_time = 2131756836;
        public static int wall = 2131756837;
        public static int wall_reverse = 2131756838;
        public static int wall_straight = 2131756839;
        public static int we_have_send_email = 2131756840;
        public static int we_have_send_sms = 2131756841;
        public static int wednesday = 2131756845;
        public static int welcome_indicating_sound = 2131756846;
        public static int what_if_the_red_light_is_not_blinking = 2131756847;
        public static int when_you_see_the_blinking_red_light_tap_to_continue = 2131756848;
        public static int wheter_lan_connect_choice = 2131756849;
        public static int wheter_set_encryption = 2131756850;
        public static int wifi_channel_index = 2131756851;
        public static int wifi_intension = 2131756852;
        public static int wifi_length = 2131756853;
        public static int wifi_list_is_empty = 2131756854;
        public static int wifi_password_error = 2131756855;
        public static int wifi_psw_null = 2131756856;
        public static int wifi_state_change_when_play = 2131756857;
        public static int wireless_only_support_24g = 2131756859;
        public static int xlistview_footer_hint_normal = 2131756860;
        public static int xlistview_footer_hint_ready = 2131756861;
        public static int xlistview_header_hint_normal = 2131756862;
        public static int xlistview_header_hint_ready = 2131756863;
        public static int xlistview_header_last_time = 2131756864;
        public static int you_can_only_share_to_one_target_account_for_now = 2131756876;
        public static int you_do_not_have_this_permission = 2131756877;
        public static int you_has_not_set_ap_psw = 2131756878;
        public static int you_have_copied_the_account = 2131756879;
        public static int you_have_open_rtsp_can_not_set = 2131756880;
        public static int your_phone_have_no_net = 2131756881;
        public static int zone = 2131756882;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 2131820557;
        public static int AppTheme = 2131820558;
        public static int AppTheme_flash = 2131820559;
        public static int Dialogstyle = 2131820857;
        public static int LaunchTheme = 2131820868;
        public static int MainTheme = 2131820870;
        public static int PwDialog = 2131820930;

        public static int btn_filter_condition_style = 2131821868;
        public static int more_item_goto = 2131821888;
        public static int more_item_switch = 2131821889;
        public static int more_item_text = 2131821890;
        public static int more_seperator = 2131821891;
        public static int more_seperator_line = 2131821892;
        public static int myActionBarStyle = 2131821893;
        public static int my_actionbar_style = 2131821894;
        public static int progress_download = 2131821896;
        public static int select_pop_window_from_bottom_style = 2131821901;
        public static int style_ProgressBar = 2131821902;
        public static int style_ProgressBar2 = 2131821903;
        public static int style_act_translucent = 2131821904;
        public static int style_add_device_search = 2131821905;
        public static int style_add_device_set_wifi_btn = 2131821906;
        public static int style_add_device_set_wifi_op_text = 2131821907;
        public static int style_add_device_tip_text = 2131821908;
        public static int style_app_setting_arrow = 2131821909;
        public static int style_app_setting_iron = 2131821910;
        public static int style_app_setting_item = 2131821911;
        public static int style_app_setting_text = 2131821912;
        public static int style_busy_indicator_progressbar = 2131821913;
        public static int style_common_button_normal = 2131821914;
        public static int style_common_button_warning = 2131821915;
        public static int style_compound_edit_view_base = 2131821916;
        public static int style_custom_dialog = 2131821917;
        public static int style_device_name = 2131821918;
        public static int style_dialog = 2131821919;
        public static int style_load_dialog = 2131821920;
        public static int style_main_page_menu_btn = 2131821921;
        public static int style_main_page_menu_item = 2131821922;
        public static int style_main_page_menu_item_sparate_line = 2131821923;
        public static int style_main_page_video_btn = 2131821924;
        public static int style_radio_btn = 2131821925;
        public static int style_pelrelio_text_large = 2131821926;
        public static int style_pelrelio_text_medium = 2131821927;
        public static int style_pelrelio_text_small = 2131821928;
        public static int style_pelrelio_text_tiny = 2131821929;
        public static int style_pelrelio_text_very_small = 2131821930;
        public static int style_status_bar = 2131821931;
        public static int style_v2_account = 2131821932;
        public static int style_v2_account_pswEdit = 2131821933;
        public static int style_v2_button = 2131821934;
        public static int style_v2_button_disable = 2131821935;
        public static int style_v2_edit = 2131821936;
        public static int style_v2_play_security_pswEdit = 2131821937;
        public static int style_wifi_passwordtext = 2131821938;
        public static int tv_dev_common_text = 2131821975;
        public static int tv_filter_show_data_style = 2131821976;
        public static int tv_filter_vertical_divider_style = 2131821977;

        private style() {}
    }
    public static final class styleable {
        public static int CustomTitleBarView_left_button_drawable = 0;
        public static int CustomTitleBarView_left_button_text = 1;
        public static int CustomTitleBarView_left_button_text_color = 2;
        public static int CustomTitleBarView_left_button_visiable = 3;
        public static int CustomTitleBarView_right_button_drawable = 4;
        public static int CustomTitleBarView_right_button_text = 5;
        public static int CustomTitleBarView_right_button_text_color = 6;
        public static int CustomTitleBarView_right_button_visiable = 7;
        public static int CustomTitleBarView_title_background_color = 8;
        public static int CustomTitleBarView_title_text = 9;
        public static int CustomTitleBarView_title_text_color = 10;
        public static int CustomTitleBarView_title_text_drawable = 11;
        public static int PwCheckBox_checkBoxHeight = 0;
        public static int PwCheckBox_checkBoxWidth = 1;
        public static int PwCheckBox_colorChecked = 2;
        public static int PwCheckBox_colorTick = 3;
        public static int PwCheckBox_colorUnchecked = 4;
        public static int PwCheckBox_colorUncheckedStroke = 5;
        public static int PwCheckBox_duration = 6;
        public static int PwCheckBox_middlePadding = 7;
        public static int PwCheckBox_shape = 8;
        public static int PwCheckBox_str = 9;
        public static int PwCheckBox_strColor = 10;
        public static int PwCheckBox_strSize = 11;
        public static int PwCheckBox_strokeWidth = 12;
        public static int PwCtrlLightView_src = 0;
        public static int PwCtrlLightView_src_hei = 1;
        public static int PwCtrlLightView_src_wid = 2;
        public static int PwEditView_hintText = 0;
        public static int PwEditView_hinttextcolor = 1;
        public static int PwEditView_leftIconHsize = 2;
        public static int PwEditView_leftIconSrc = 3;
        public static int PwEditView_leftIconVisible = 4;
        public static int PwEditView_leftIconWsize = 5;
        public static int PwEditView_maxLength = 6;
        public static int PwEditView_pswMode = 7;
        public static int PwEditView_regex = 8;
        public static int PwEditView_rightIconHsize = 9;
        public static int PwEditView_rightIconSrc = 10;
        public static int PwEditView_rightIconVisible = 11;
        public static int PwEditView_rightIconWsize = 12;
        public static int PwEditView_text = 13;
        public static int PwEditView_textcolor = 14;
        public static int PwEditView_underlineColor = 15;
        public static int PwMovieImageView_auto_play = 0;
        public static int PwMultiStateGroup_LayoutParams_layout_state = 0;
        public static int PwMultiStateGroup_curState = 0;
        public static int PwRoundImage_recordDisplay = 0;
        public static int PwRoundVolumControlView_VolumBgColor = 0;
        public static int PwRoundVolumControlView_VolumForeColor = 1;
        public static int PwRoundVolumControlView_VolumLevelCount = 2;
        public static int PwRoundVolumControlView_backcolor = 3;
        public static int PwRoundVolumControlView_centerIcon = 4;
        public static int PwRoundVolumControlView_radius = 5;
        public static int PwRoundVolumControlView_ringWidth = 6;
        public static int PwRoundVolumControlView_splitSize = 7;
        public static int PwScanViewBG_bgcolor = 0;
        public static int PwScanView_scancolor = 0;
        public static int PwSoundView_itemColor = 0;
        public static int PwSoundView_maxValue = 1;
        public static int PwSoundView_minValue = 2;
        public static int PwSwitch_backColor = 0;
        public static int PwSwitch_offColor = 1;
        public static int PwSwitch_offText = 2;
        public static int PwSwitch_onColor = 3;
        public static int PwSwitch_onText = 4;
        public static int PwTipButton_content_src = 0;
        public static int PwTipButton_content_text = 1;
        public static int PwTipButton_tip_src = 2;
        public static int PwWebView_bottomInsetEnabled = 0;
        public static int QRCodeView_qrcv_animTime = 0;
        public static int QRCodeView_qrcv_barCodeTipText = 1;
        public static int QRCodeView_qrcv_barcodeRectHeight = 2;
        public static int QRCodeView_qrcv_borderColor = 3;
        public static int QRCodeView_qrcv_borderSize = 4;
        public static int QRCodeView_qrcv_cornerColor = 5;
        public static int QRCodeView_qrcv_cornerDisplayType = 6;
        public static int QRCodeView_qrcv_cornerLength = 7;
        public static int QRCodeView_qrcv_cornerSize = 8;
        public static int QRCodeView_qrcv_customGridScanLineDrawable = 9;
        public static int QRCodeView_qrcv_customScanLineDrawable = 10;
        public static int QRCodeView_qrcv_isAutoZoom = 11;
        public static int QRCodeView_qrcv_isBarcode = 12;
        public static int QRCodeView_qrcv_isCenterVertical = 13;
        public static int QRCodeView_qrcv_isOnlyDecodeScanBoxArea = 14;
        public static int QRCodeView_qrcv_isScanLineReverse = 15;
        public static int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 16;
        public static int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 17;
        public static int QRCodeView_qrcv_isShowLocationPoint = 18;
        public static int QRCodeView_qrcv_isShowTipBackground = 19;
        public static int QRCodeView_qrcv_isShowTipTextAsSingleLine = 20;
        public static int QRCodeView_qrcv_isTipTextBelowRect = 21;
        public static int QRCodeView_qrcv_maskColor = 22;
        public static int QRCodeView_qrcv_qrCodeTipText = 23;
        public static int QRCodeView_qrcv_rectWidth = 24;
        public static int QRCodeView_qrcv_scanLineColor = 25;
        public static int QRCodeView_qrcv_scanLineMargin = 26;
        public static int QRCodeView_qrcv_scanLineSize = 27;
        public static int QRCodeView_qrcv_tipBackgroundColor = 28;
        public static int QRCodeView_qrcv_tipTextColor = 29;
        public static int QRCodeView_qrcv_tipTextMargin = 30;
        public static int QRCodeView_qrcv_tipTextSize = 31;
        public static int QRCodeView_qrcv_toolbarHeight = 32;
        public static int QRCodeView_qrcv_topOffset = 33;
        public static int QRCodeView_qrcv_verticalBias = 34;
        public static int RoundProgressBar_BackGroundDisplayable = 0;
        public static int RoundProgressBar_RoundIsDisplayable = 1;
        public static int RoundProgressBar_backgroundColor = 2;
        public static int RoundProgressBar_max = 3;
        public static int RoundProgressBar_progressSuffix = 4;
        public static int RoundProgressBar_rectColor = 5;
        public static int RoundProgressBar_rectWidth = 6;
        public static int RoundProgressBar_roundColor = 7;
        public static int RoundProgressBar_roundProgressColor = 8;
        public static int RoundProgressBar_roundWidth = 9;
        public static int RoundProgressBar_style = 10;
        public static int RoundProgressBar_textColor = 11;
        public static int RoundProgressBar_textIsDisplayable = 12;
        public static int RoundProgressBar_textSize = 13;
        public static int ViewfinderView_inner_corner_color = 0;
        public static int ViewfinderView_inner_corner_length = 1;
        public static int ViewfinderView_inner_corner_width = 2;
        public static int ViewfinderView_inner_height = 3;
        public static int ViewfinderView_inner_margintop = 4;
        public static int ViewfinderView_inner_scan_bitmap = 5;
        public static int ViewfinderView_inner_scan_iscircle = 6;
        public static int ViewfinderView_inner_scan_speed = 7;
        public static int ViewfinderView_inner_width = 8;
        public static int[] CustomTitleBarView = {
                2130904001, 2130904002, 2130904003, 2130904004, 2130904401, 2130904402, 2130904403, 2130904404,
                2130904749, 2130904750, 2130904751, 2130904752
        };
        public static int[] PwCheckBox = {
                2130903273, 2130903274, 2130903351, 2130903413, 2130903414, 2130903415, 2130903544, 2130904114,
                2130904440, 2130904530, 2130904531, 2130904532, 2130904534
        };
        public static int[] PwCtrlLightView = {
                2130904502, 2130904504, 2130904505
        };
        public static int[] PwEditView = {
                2130903714, 2130903717, 2130903997, 2130903998, 2130903999, 2130904000, 2130904102, 2130904323,
                2130904389, 2130904397, 2130904398, 2130904399, 2130904400, 2130904591, 2130904672, 2130904803
        };
        public static int[] PwMovieImageView = {
                2130903150
        };
        public static int[] PwMultiStateGroup = {
                2130903483
        };
        public static int[] PwMultiStateGroup_LayoutParams = {
                2130903995
        };
        public static int[] PwRoundImage = {
                2130904385
        };
        public static int[] PwRoundVolumControlView = {
                2130903058, 2130903059, 2130903060, 2130903154, 2130903269, 2130904376, 2130904405, 2130904495
        };
        public static int[] PwScanView = {
                2130904424
        };
        public static int[] PwScanViewBG = {
                2130903207
        };
        public static int[] PwSoundView = {
                2130903776, 2130904105, 2130904119
        };
        public static int[] PwSwitch = {
                2130903152, 2130904253, 2130904254, 2130904256, 2130904263
        };
        public static int[] PwTipButton = {
                2130903459, 2130903460, 2130904732
        };
        public static int[] PwWebView = {
                2130903214
        };
        public static int[] QRCodeView = {
                2130904334, 2130904335, 2130904336, 2130904337, 2130904338, 2130904339, 2130904340, 2130904341,
                2130904342, 2130904343, 2130904344, 2130904345, 2130904346, 2130904347, 2130904348, 2130904349,
                2130904350, 2130904351, 2130904352, 2130904353, 2130904354, 2130904355, 2130904356, 2130904357,
                2130904358, 2130904359, 2130904360, 2130904361, 2130904362, 2130904363, 2130904364, 2130904365,
                2130904366, 2130904367, 2130904368
        };
        public static int[] RoundProgressBar = {
                2130903040, 2130903055, 2130903156, 2130904095, 2130904322, 2130904386, 2130904387, 2130904418,
                2130904420, 2130904421, 2130904535, 2130904651, 2130904664, 2130904670
        };
        public static int[] ViewfinderView = {
                2130903760, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767,
                2130903768
        };

        private styleable() {}
    }

    public static final class xml {
        public static int asnp_file_paths = 2131951621;
        public static int iot_switch_widget = 2131951630;
        public static int network_security_config = 2131951640;
        public static int nmssp_file_path = 2131951642;
        public static int pangle_file_paths = 2131951645;
        public static int provider_paths = 2131951646;

        private xml() {}
    }
}
