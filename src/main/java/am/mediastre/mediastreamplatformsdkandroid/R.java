package am.mediastre.mediastreamplatformsdkandroid;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black_with_50 = 2131099696;
        public static int black_with_opacity = 2131099697;
        public static int control_button_focus_color = 2131099793;
        public static int dvr_buffered_color = 2131099901;
        public static int dvr_played_color = 2131099902;
        public static int dvr_scrubber_color = 2131099903;
        public static int dvr_text_color = 2131099904;
        public static int dvr_unplayed_color = 2131099905;
        public static int green = 2131099928;
        public static int red = 2131100930;
        public static int reels_background = 2131100931;
        public static int reels_icon_tint = 2131100932;
        public static int reels_mute_button_background = 2131100933;
        public static int reels_overlay_gradient_end = 2131100934;
        public static int reels_overlay_gradient_start = 2131100935;
        public static int reels_progress_background = 2131100936;
        public static int reels_progress_buffered = 2131100937;
        public static int reels_progress_played = 2131100938;
        public static int reels_tag_background = 2131100939;
        public static int reels_tag_text = 2131100940;
        public static int reels_text_primary = 2131100941;
        public static int reels_text_secondary = 2131100942;
        public static int setting_dialog_background = 2131100961;
        public static int tv_check_icon_selector = 2131100998;
        public static int tv_icon_tint_selector = 2131100999;
        public static int tv_setting_text_selector = 2131101000;
        public static int white = 2131101007;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165269;
        public static int activity_vertical_margin = 2131165270;
        public static int reels_content_spacing = 2131166716;
        public static int reels_control_button_size = 2131166717;
        public static int reels_control_icon_size = 2131166718;
        public static int reels_date_size = 2131166719;
        public static int reels_description_size = 2131166720;
        public static int reels_max_description_lines = 2131166721;
        public static int reels_mute_button_margin = 2131166722;
        public static int reels_overlay_bottom_padding = 2131166723;
        public static int reels_overlay_padding = 2131166724;
        public static int reels_progress_height = 2131166725;
        public static int reels_tag_corner_radius = 2131166726;
        public static int reels_tag_padding_horizontal = 2131166727;
        public static int reels_tag_padding_vertical = 2131166728;
        public static int reels_tag_size = 2131166729;
        public static int reels_tag_spacing = 2131166730;
        public static int reels_tags_bottom_spacing = 2131166731;
        public static int reels_title_size = 2131166732;
        public static int tv_settings_dialog_width = 2131166805;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int animation_fill_background = 2131230847;
        public static int bg_zoom_indicator = 2131230857;
        public static int button_next_episode_background = 2131230873;
        public static int button_watch_credits_background = 2131230877;
        public static int categories_icon = 2131230934;
        public static int circle_indicator = 2131230946;
        public static int control_button_rounded_shape = 2131230990;
        public static int control_button_selector = 2131230991;
        public static int default_audio_01 = 2131230992;
        public static int default_poster = 2131230993;
        public static int exo_styled_controls_pause = 2131231111;
        public static int exo_styled_controls_play = 2131231112;
        public static int fake_scrubber = 2131231129;
        public static int favorite_icon = 2131231130;
        public static int gradient_overlay_bottom = 2131231137;
        public static int home_icon = 2131231146;
        public static int ic_back = 2131231156;
        public static int ic_backward_10 = 2131231157;
        public static int ic_brightness = 2131231158;
        public static int ic_cc = 2131231165;
        public static int ic_cc_new = 2131231166;
        public static int ic_check = 2131231168;
        public static int ic_chromecast = 2131231170;
        public static int ic_dismiss = 2131231184;
        public static int ic_download = 2131231185;
        public static int ic_download_done = 2131231186;
        public static int ic_fast_forward_24 = 2131231190;
        public static int ic_fast_rewind_24 = 2131231191;
        public static int ic_forward = 2131231192;
        public static int ic_forward_10 = 2131231193;
        public static int ic_fullscreen_off = 2131231194;
        public static int ic_fullscreen_on = 2131231195;
        public static int ic_launcher = 2131231232;
        public static int ic_launcher_background = 2131231233;
        public static int ic_launcher_foreground = 2131231234;
        public static int ic_live = 2131231237;
        public static int ic_live_icon = 2131231238;
        public static int ic_live_new = 2131231239;
        public static int ic_live_off = 2131231240;
        public static int ic_lock = 2131231241;
        public static int ic_next = 2131231388;
        public static int ic_next_notification = 2131231389;
        public static int ic_next_notification_gray = 2131231390;
        public static int ic_pause = 2131231397;
        public static int ic_pause_new = 2131231398;
        public static int ic_pause_notification = 2131231399;
        public static int ic_play_download = 2131231401;
        public static int ic_play_new = 2131231402;
        public static int ic_play_notification = 2131231403;
        public static int ic_previous = 2131231405;
        public static int ic_previous_new = 2131231406;
        public static int ic_previous_notification = 2131231407;
        public static int ic_previous_notification_gray = 2131231408;
        public static int ic_reels_pause = 2131231409;
        public static int ic_reels_play = 2131231410;
        public static int ic_reels_volume_off = 2131231411;
        public static int ic_reels_volume_on = 2131231412;
        public static int ic_rewind = 2131231416;
        public static int ic_settings = 2131231421;
        public static int ic_sound_off = 2131231424;
        public static int ic_sound_on = 2131231425;
        public static int ic_subtitle = 2131231427;
        public static int ic_visibility_off = 2131231432;
        public static int ic_visibility_on = 2131231433;
        public static int ic_volume = 2131231443;
        public static int ic_volume_mute = 2131231444;
        public static int live_background = 2131231523;
        public static int live_icon = 2131231525;
        public static int live_indicator_background = 2131231526;
        public static int live_indicator_background_dvr = 2131231527;
        public static int live_indicator_background_dvr_television = 2131231528;
        public static int live_indicator_background_television = 2131231529;
        public static int live_indicator_circle = 2131231530;
        public static int live_indicator_circle_dvr = 2131231531;
        public static int live_indicator_circle_dvr_television = 2131231532;
        public static int live_indicator_circle_white = 2131231533;
        public static int ms_chip_dvr_bg = 2131231675;
        public static int ms_chip_live_bg = 2131231676;
        public static int play_control_button_rounded_shape = 2131231739;
        public static int play_control_button_selector = 2131231740;
        public static int reel_progress_drawable = 2131231800;
        public static int reels_mute_button_background = 2131231801;
        public static int reels_overlay_gradient = 2131231802;
        public static int reels_tag_background = 2131231803;
        public static int search_icon = 2131231818;
        public static int seek_bar = 2131231819;
        public static int seek_thumb_selector = 2131231820;
        public static int seek_thumb_volume = 2131231821;
        public static int transparent = 2131231848;
        public static int tv_control_button_selector = 2131231849;
        public static int tv_setting_option_selector = 2131231850;
        public static int tv_settings_dialog_background = 2131231851;

        private drawable() {
        }
    }

    public static final class id {
        public static int album_name = 2131427434;
        public static int audio_header = 2131427456;
        public static int audio_options_container = 2131427458;
        public static int bottom = 2131427490;
        public static int bright_lay = 2131427497;
        public static int btn_back_ten = 2131427512;
        public static int btn_back_to_live = 2131427513;
        public static int btn_fullscreen_off = 2131427514;
        public static int btn_fullscreen_on = 2131427515;
        public static int btn_fwd_ten = 2131427516;
        public static int btn_next_episode = 2131427517;
        public static int btn_settings = 2131427518;
        public static int cast_device_name = 2131427582;
        public static int cast_icon = 2131427586;
        public static int cast_overlay_container = 2131427588;
        public static int cast_status_text = 2131427590;
        public static int center_status_indicator = 2131427596;
        public static int check_icon = 2131427601;
        public static int controls_layout = 2131427662;
        public static int dai_clicker_layout = 2131427672;
        public static int description_song = 2131427687;
        public static int durationSeperatorDot = 2131427745;
        public static int dvr_timeline_container = 2131427746;
        public static int exo_duration = 2131427782;
        public static int exo_position = 2131427803;
        public static int exo_position1 = 2131427804;
        public static int exo_progress = 2131427805;
        public static int exo_track_selection_view = 2131427820;
        public static int fakeScrubber = 2131427830;
        public static int fake_timeline_view = 2131427831;
        public static int ic_dismiss = 2131427971;
        public static int ic_live = 2131427972;
        public static int ic_live_banner = 2131427973;
        public static int image_bright = 2131427986;
        public static int live_indicator = 2131428169;
        public static int live_indicator_circle = 2131428170;
        public static int live_indicator_container = 2131428171;
        public static int live_indicator_text = 2131428173;
        public static int loading_indicator = 2131428192;
        public static int logo_bottom_left = 2131428196;
        public static int logo_bottom_right = 2131428197;
        public static int logo_control_bar = 2131428198;
        public static int logo_top_left = 2131428199;
        public static int logo_top_right = 2131428200;
        public static int media_route_button = 2131428248;
        public static int message_dismiss_button = 2131428252;
        public static int message_layout = 2131428253;
        public static int message_text_view = 2131428254;
        public static int middle = 2131428258;
        public static int miniplayer_icon_image = 2131428260;
        public static int miniplayer_image = 2131428261;
        public static int miniplayer_next = 2131428262;
        public static int miniplayer_pause = 2131428263;
        public static int miniplayer_play = 2131428264;
        public static int miniplayer_previuos = 2131428265;
        public static int next_btn = 2131428379;
        public static int next_episode_container = 2131428380;
        public static int next_episode_overlay_container = 2131428381;
        public static int option_text = 2131428418;
        public static int parent = 2131428428;
        public static int playerView = 2131428447;
        public static int player_view = 2131428448;
        public static int prev_btn = 2131428462;
        public static int progressBar = 2131428463;
        public static int progressBarView = 2131428464;
        public static int quality_header = 2131428472;
        public static int quality_options_container = 2131428473;
        public static int reels_back_button = 2131428480;
        public static int reels_bottom_gradient = 2131428481;
        public static int reels_content_overlay = 2131428482;
        public static int reels_controller_root = 2131428483;
        public static int reels_date = 2131428484;
        public static int reels_description = 2131428485;
        public static int reels_item_root = 2131428486;
        public static int reels_mute_button = 2131428487;
        public static int reels_mute_icon = 2131428488;
        public static int reels_play_pause_indicator = 2131428489;
        public static int reels_tags_container = 2131428490;
        public static int reels_title = 2131428491;
        public static int reels_visibility_button = 2131428492;
        public static int reels_visibility_icon = 2131428493;
        public static int root = 2131428513;
        public static int seekBarVolume = 2131428564;
        public static int seek_bar_layout = 2131428567;
        public static int seekbarBrightness = 2131428569;
        public static int song_name = 2131428594;
        public static int speed_options_container = 2131428601;
        public static int speed_section_header = 2131428602;
        public static int stop_casting_button = 2131428627;
        public static int subtitle_options_container = 2131428640;
        public static int subtitles_header = 2131428642;
        public static int thumbImg = 2131428789;
        public static int thumbnail_view = 2131428790;
        public static int timeline_frame_container = 2131428794;
        public static int top = 2131428812;
        public static int track_selection_dialog_cancel_button = 2131428817;
        public static int track_selection_dialog_ok_button = 2131428818;
        public static int track_selection_dialog_tab_layout = 2131428819;
        public static int track_selection_dialog_view_pager = 2131428820;
        public static int tv_settings_root = 2131428862;
        public static int tv_settings_scroll = 2131428863;
        public static int txt_back_ten = 2131428864;
        public static int txt_back_to_live = 2131428865;
        public static int txt_fullscreen_off = 2131428866;
        public static int txt_fullscreen_on = 2131428867;
        public static int txt_fwd_ten = 2131428868;
        public static int txt_next = 2131428869;
        public static int txt_play_pause = 2131428870;
        public static int txt_prev = 2131428871;
        public static int txt_settings = 2131428872;
        public static int txt_subtitle = 2131428873;
        public static int txt_title = 2131428874;
        public static int viewPager = 2131428932;
        public static int volume_control_container = 2131428968;
        public static int watch_credits_animation_fill = 2131428970;
        public static int watch_credits_container = 2131428971;
        public static int zoomLevelTextView = 2131428987;

        private id() {
        }
    }

    public static final class layout {
        public static int cast_overlay_screen = 2131623974;
        public static int custom_live_indicator = 2131623983;
        public static int dai_clicker = 2131623984;
        public static int exo_playback_control_view = 2131624113;
        public static int exo_player_control_view = 2131624116;
        public static int exo_player_control_view_new = 2131624117;
        public static int exo_track_selection_dialog = 2131624126;
        public static int logo_layout = 2131624206;
        public static int mediaroutebutton = 2131624237;
        public static int messages = 2131624238;
        public static int miniplayer_notification = 2131624245;
        public static int next_episode_overlay = 2131624295;
        public static int player_view_layout = 2131624314;
        public static int player_view_layout_surface = 2131624315;
        public static int progress_bar_layout = 2131624332;
        public static int reelsv2_custom_controller = 2131624336;
        public static int reelsv2_media_item = 2131624337;
        public static int reelsv2_view_pager = 2131624338;
        public static int track_selection_dialog = 2131624343;
        public static int tv_setting_option_item = 2131624344;
        public static int tv_settings_dialog = 2131624345;
        public static int tv_subtitle_audio_dialog = 2131624346;
        public static int view_zoom_level_overlay = 2131624361;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131820544;
        public static int ic_launcher_ = 2131820545;
        public static int ic_launcher__round = 2131820546;
        public static int ic_launcher_round = 2131820548;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ad_blocker_message = 2132017180;
        public static int watch_credits = 2132018018;
        public static int play = 2132017950;
        public static int pause = 2132017947;
        public static int from_the_beginning = 2132017639;
        public static int exit_fullscreen = 2132017571;
        public static int dvr = 2132017544;
        public static int live = 2132017701;
        public static int live_text = 2132017702;
        public static int back_to_live = 2132017192;
        public static int next = 2132017927;
        public static int next_episode = 2132017928;
        public static int rewind = 2132017964;
        public static int forward = 2132017638;
        public static int audio_and_subtitles = 2132017189;
        public static int audio = 2132017188;
        public static int subtitles = 2132017998;
        public static int subtitle_title = 2132017997;
        public static int close = 2132017284;
        public static int fullscreen = 2132017640;
        public static int stop_casting = 2132017996;
        public static int casting_to_device = 2132017252;
        public static int cast_device_format = 2132017211;
        public static int normal = 2132017929;
        public static int auto = 2132017190;
        public static int notification_title = 2132017936;
        public static int notification_description = 2132017935;
        public static int speed = 2132017980;
        public static int speed_05x = 2132017981;
        public static int speed_15x = 2132017982;
        public static int speed_2x = 2132017983;
        public static int quality = 2132017957;
        public static int off = 2132017938;
        public static int retry = 2132017963;
        public static int unknown = 2132018013;
        public static int exo_download_notification_channel_name = 2132017602;
        public static int exo_download_description = 2132017599;
        public static int download_live_unsupported = 2132017539;
        public static int download_start_error = 2132017541;
        public static int download_start_error_offline_license = 2132017542;
        public static int error_drm_not_supported = 2132017546;
        public static int error_drm_unsupported_scheme = 2132017549;
        public static int error_drm_unknown = 2132017547;
        public static int error_drm_unsupported_before_api_18 = 2132017548;
        public static int track_selection_title = 2132018012;
        public static int notification_channel_name = 2132017934;
        public static int notification_Channel_name = 2132017933;
        public static int notification_Channel_Description = 2132017932;
        public static int exo_track_selection_none = 2132017616;
        public static int exo_track_selection_auto = 2132017615;
        public static int exo_track_selection_title_video = 2132017619;
        public static int exo_track_selection_title_audio = 2132017617;
        public static int exo_track_selection_title_text = 2132017618;
        public static int select_an_option = 2132017973;
        public static int settings = 2132017975;
        public static int video_thumbnail = 2132018016;
        public static int video_title = 2132018017;
        public static int error_processing_request = 2132017569;
        public static int error_title = 2132017570;
        public static int network_error_title = 2132017926;
        public static int network_error_message = 2132017925;

        private string() {
        }
    }

    public static final class style {
        public static int MediastreamFullscreenDialogTheme = 2132083097;
        public static int PlayerTheme = 2132083133;
        public static int RightSlideAnimation = 2132083165;
        public static int TVSettingsDialogTheme = 2132083280;
        public static int TrackSelectionDialogThemeOverlay = 2132083730;

        private style() {
        }
    }

    public static final class anim {
        public static int slide_in_right = 2130772067;
        public static int slide_out_right = 2130772073;

        private anim() {
        }
    }
}
