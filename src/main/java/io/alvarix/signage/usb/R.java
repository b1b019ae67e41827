package io.alvarix.signage.usb;

public final class R {
    private R() {}

    public static final class attr {
        public static int square_ratio_x = 2130969712;

        private attr() {}
    }

    public static final class color {
        public static int black = 2131099681;
        public static int colorAccent = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryDark = 2131099698;
        public static int dgts__purple = 2131099737;
        public static int dgts__purple_pressed = 2131099738;
        public static int purple_200 = 2131100592;
        public static int purple_500 = 2131100593;
        public static int purple_700 = 2131100594;
        public static int teal_200 = 2131100607;
        public static int teal_700 = 2131100608;
        public static int vp_activity_bg = 2131100611;
        public static int vp_activity_bg_white = 2131100612;
        public static int vp_black = 2131100613;
        public static int vp_black_transparent = 2131100614;
        public static int vp_blue = 2131100615;
        public static int vp_error = 2131100616;
        public static int vp_green = 2131100617;
        public static int vp_grey = 2131100618;
        public static int vp_light_grey = 2131100619;
        public static int vp_link_color = 2131100620;
        public static int vp_order_blue = 2131100621;
        public static int vp_red = 2131100622;
        public static int vp_soft_black = 2131100623;
        public static int vp_theme = 2131100624;
        public static int vp_theme_bg = 2131100625;
        public static int vp_theme_text = 2131100626;
        public static int vp_white = 2131100627;
        public static int vp_white_transparent = 2131100628;
        public static int white = 2131100629;

        private color() {}
    }

    public static final class dimen {
        public static int size_multi_tap = 2131166242;

        private dimen() {}
    }

    public static final class drawable {
        public static int ic_launcher = 2131230948;
        public static int ic_launcher_background = 2131230949;
        public static int ic_launcher_foreground = 2131230950;
        public static int icon_config = 2131230960;
        public static int icon_gif = 2131230961;
        public static int icon_image = 2131230962;
        public static int icon_unknown = 2131230963;
        public static int icon_video = 2131230964;
        public static int vp_default = 2131231041;

        private drawable() {}
    }

    public static final class id {
        public static int auto_complete_text_view = 2131361883;
        public static int content = 2131361922;
        public static int description = 2131361941;
        public static int edit_text_number = 2131361971;
        public static int empty_msg = 2131361974;
        public static int gif_View = 2131362057;
        public static int header_title = 2131362064;
        public static int image = 2131362077;
        public static int image_view = 2131362078;
        public static int iv_qr = 2131362088;
        public static int layout_file_ext = 2131362093;
        public static int layout_file_name = 2131362094;
        public static int layout_gif_repeat_count = 2131362095;
        public static int layout_image_slide_interval = 2131362096;
        public static int layout_video = 2131362097;
        public static int layout_video_repeat_count = 2131362098;
        public static int main_layout = 2131362108;
        public static int menu_action_save = 2131362136;
        public static int multi_tap_open_settings = 2131362169;
        public static int name = 2131362171;
        public static int player = 2131362228;
        public static int progress_horizontal = 2131362234;
        public static int progress_layout = 2131362235;
        public static int recycler_view = 2131362239;
        public static int spinner_file_name_type = 2131362290;
        public static int spinner_image_scale_type = 2131362291;
        public static int spinner_mode = 2131362292;
        public static int spinner_storage = 2131362293;
        public static int text_input_layout = 2131362341;
        public static int text_view = 2131362343;
        public static int text_view_details = 2131362344;
        public static int text_view_info = 2131362345;
        public static int title = 2131362354;
        public static int tv_empty = 2131362373;
        public static int tv_usb_status = 2131362374;
        public static int tv_watermark = 2131362375;
        public static int view_pager = 2131362384;
        public static int watermark_layout = 2131362392;

        private id() {}
    }

    public static final class layout {
        public static int activity_settings_config = 2131558428;
        public static int activity_settings_config_animation = 2131558429;
        public static int activity_settings_config_image = 2131558430;
        public static int activity_settings_config_video = 2131558431;
        public static int activity_signage = 2131558432;
        public static int activity_signage_file_list = 2131558433;
        public static int fragment_animation_screen_saver = 2131558460;
        public static int fragment_empty = 2131558461;
        public static int fragment_image_screen_saver = 2131558462;
        public static int fragment_screen = 2131558463;
        public static int fragment_video_screen_saver = 2131558464;
        public static int fragment_video_screen_saver_exo_player = 2131558465;
        public static int layout_file_name = 2131558468;
        public static int layout_number = 2131558469;
        public static int layout_signage_file_list_item = 2131558470;
        public static int layout_spinner = 2131558471;
        public static int layout_text = 2131558472;

        private layout() {}
    }

    public static final class menu {
        public static int menu_settings_config = 2131689472;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755009;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131951644;
        public static int default_country_code = 2131951663;
        public static int default_language_code = 2131951664;
        public static int empty_media = 2131951666;
        public static int txt_save = 2131951855;
        public static int txt_version = 2131951856;
        public static int watermark = 2131951857;

        private string() {}
    }

    public static final class style {
        public static int Theme_VirtuSignage = 2132017885;
        public static int Theme_VirtuSignage_NoActionBar = 2132017886;

        private style() {}
    }

    public static final class styleable {
        public static int SquareWLayout_square_ratio_x = 0x00000000;
        public static int[] SquareWLayout = {2130969712};

        private styleable() {}
    }

    public static final class xml {
        public static int network_security_config = 2132148228;
        public static int provider_paths = 2132148229;

        private xml() {}
    }
}
