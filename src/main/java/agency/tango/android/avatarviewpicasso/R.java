package agency.tango.android.avatarviewpicasso;

public final class R {
    private R () {}

    public static final class attr {
        public static final int av_border_color = 2130903115;
        public static final int av_border_width = 2130903116;
        public static final int av_text_size_percentage = 2130903117;

        private attr () {}
    }

    public static final class color {
        public static final int av_bitmap_background_color = 2131034141;
        public static final int av_default_border = 2131034142;

        private color () {}
    }

    public static final class dimen {
        public static final int av_default_border_width = 2131099731;
        public static final int av_default_height = 2131099732;
        public static final int av_default_width = 2131099733;

        private dimen () {}
    }

    public static final class string {
        public static final int app_name = 2131689500;

        private string () {}
    }

    public static final class styleable {
        public static final int[] AvatarView = new int[] {2130903115, 2130903116, 2130903117};
        public static final int AvatarView_av_border_color = 0;
        public static final int AvatarView_av_border_width = 1;
        public static final int AvatarView_av_text_size_percentage = 2;

        private styleable () {}
    }
}
