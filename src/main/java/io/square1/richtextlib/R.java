package io.square1.richtextlib;

public final class R {
    private R() {}

    public static final class attr {
        public static final int richFontFamily = 0x7f0402a8;
        public static final int richHeaderTextColor = 0x7f0402a9;
        public static final int richLineSpacingExtra = 0x7f0402aa;
        public static final int richLineSpacingMultiplier = 0x7f0402ab;
        public static final int richQuoteBackgroundColor = 0x7f0402ac;
        public static final int richQuoteDrawable = 0x7f0402ad;
        public static final int richQuoteFontFamily = 0x7f0402ae;
        public static final int richQuoteTextColor = 0x7f0402af;
        public static final int richQuoteTextSize = 0x7f0402b0;
        public static final int richTextColor = 0x7f0402b1;
        public static final int richTextColorLink = 0x7f0402b2;
        public static final int richTextColorQuote = 0x7f0402b3;
        public static final int richTextSize = 0x7f0402b4;
        private attr() {}
    }

    public static final class dimen {
        public static final int post_details_content_padding = 0x7f0701a8;
        public static final int post_details_content_padding_2dip = 0x7f0701a9;
        private dimen() {}
    }

    public static final class drawable {
        public static final int close = 0x7f08008f;
        public static final int fa_play_circle = 0x7f0800b8;
        public static final int fullscreen_enter = 0x7f0801b3;
        public static final int fullscreen_exit = 0x7f0801b4;
        public static final int image = 0x7f080200;
        public static final int place_holder_twitter = 0x7f08024f;
        public static final int place_holder_twitter_xml = 0x7f080250;
        public static final int quote = 0x7f080253;
        public static final int youtube_play = 0x7f080275;
        private drawable() {}
    }

    public static final class id {
        public static final int controls_container = 0x7f090179;
        public static final int ffwd = 0x7f090220;
        public static final int full_screen = 0x7f09023c;
        public static final int internal_aspect_ratio_view = 0x7f0902b2;
        public static final int internal_progress = 0x7f0902b3;
        public static final int internal_texture_view = 0x7f0902b4;
        public static final int mediacontroller_progress = 0x7f0902f8;
        public static final int pause = 0x7f090372;
        public static final int play = 0x7f090385;
        public static final int rew = 0x7f0903d0;
        public static final int time = 0x7f090496;
        public static final int time_current = 0x7f09049a;
        public static final int tweetContainer = 0x7f090658;
        private id() {}
    }

    public static final class layout {
        public static final int internal_richtext_fragment_full_screen_video = 0x7f0c00a0;
        public static final int internal_richtext_video_controller = 0x7f0c00a1;
        public static final int internal_richtext_video_display = 0x7f0c00a2;
        public static final int rich_text_embed_layout_media_player = 0x7f0c0118;
        public static final int rich_text_embed_layout_twitter_container = 0x7f0c0119;
        public static final int test_rich_video_view = 0x7f0c013e;
        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f11004f;
        public static final int audio_media_player = 0x7f110053;
        public static final int error_opening_message = 0x7f11008c;
        public static final int hello_blank_fragment = 0x7f1100a4;
        public static final int loading = 0x7f1100c2;
        public static final int sample_html_tags = 0x7f110130;
        public static final int zero_time = 0x7f110161;
        private string() {}
    }

    public static final class style {
        public static final int full_screen_dialog = 0x7f1202b8;
        private style() {}
    }

    public static final class styleable {
        public static final int RichContentView_android_fontFamily = 4;
        public static final int RichContentView_android_text = 3;
        public static final int RichContentView_android_textColor = 1;
        public static final int RichContentView_android_textColorLink = 2;
        public static final int RichContentView_android_textSize = 0;
        public static final int RichContentView_richHeaderTextColor = 5;
        public static final int RichContentView_richLineSpacingExtra = 6;
        public static final int RichContentView_richLineSpacingMultiplier = 7;
        public static final int RichContentView_richQuoteBackgroundColor = 8;
        public static final int RichContentView_richQuoteDrawable = 9;
        public static final int RichContentView_richQuoteFontFamily = 10;
        public static final int RichContentView_richQuoteTextColor = 11;
        public static final int RichContentView_richQuoteTextSize = 12;
        public static final int[] RichContentView = { 0x1010095, 0x1010098, 0x101009b,
                0x101014f, 0x10103ac, 0x7f0402a9, 0x7f0402aa, 0x7f0402ab,
                0x7f0402ac, 0x7f0402ad, 0x7f0402ae, 0x7f0402af, 0x7f0402b0
        };
        private styleable() {}
    }
}
