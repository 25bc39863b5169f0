package meldatia.slidemenu;

public final class R {
    public static final class attr {
        public static final int mode=0x7f01001f;
        public static final int viewAbove=0x7f010020;
        public static final int viewBehind=0x7f010021;
        public static final int behindOffset=0x7f010022;

        public static final int behindWidth=0x7f010023;

        public static final int behindScrollScale=0x7f010024;
        public static final int touchModeAbove=0x7f010025;

        public static final int touchModeBehind=0x7f010026;
        public static final int shadowDrawable=0x7f010027;
        public static final int shadowWidth=0x7f010028;
        public static final int fadeEnabled=0x7f010029;
        public static final int fadeDegree=0x7f01002a;
        public static final int selectorEnabled=0x7f01002b;
        public static final int selectorDrawable=0x7f01002c;
    }
    public static final class color {
        public static final int transparent=0x7f060000;
    }
    public static final class dimen {
        public static final int list_padding=0x7f0c000e;
        public static final int slidingmenu_offset=0x7f0c000d;
        public static final int shadow_width=0x7f0c000f;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;

        public static final int MeldatiaDialog=0x7f080001;
        public static final int MeldatiaDialog_Text=0x7f080002;
        public static final int MeldatiaDialog_TextTitle=0x7f080003;
		public static final int Transparent = 0x7f080004;
        
    }
    public static final class string {
        public static final int grand_btn_yes=0x7f070001;
        public static final int grand_btn_cancel=0x7f070000;
        public static final int grand_btn_close=0x7f070002;
        public static final int grand_btn_delete=0x7f070003;
    }
    public static final class integer {
        public static final int num_cols=0x7f0b0005;
    }
    public static final class layout {
        public static final int shape_dialog=0x7f030003;
    }
    public static final class drawable {
        public static final int dialog_center=0x7f02001d;
        public static final int dialog_footer=0x7f02001e;
        public static final int dialog_header=0x7f02001f;
        public static final int dialog_title=0x7f020020;
        public static final int shadow=0x7f02004b;
        public static final int shadowright=0x7f02004c;
    }
    public static final class id {
        public static final int fullscreen=0x7f090008;
        public static final int left=0x7f090005;
        public static final int margin=0x7f090007;
        public static final int right=0x7f090006;
        public static final int selected_view=0x7f090009;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a SlidingMenu.
         * @see #SlidingMenu_behindOffset
         * @see #SlidingMenu_behindScrollScale
         * @see #SlidingMenu_behindWidth
         * @see #SlidingMenu_fadeDegree
         * @see #SlidingMenu_fadeEnabled
         * @see #SlidingMenu_mode
         * @see #SlidingMenu_selectorDrawable
         * @see #SlidingMenu_selectorEnabled
         * @see #SlidingMenu_shadowDrawable
         * @see #SlidingMenu_shadowWidth
         * @see #SlidingMenu_touchModeAbove
         * @see #SlidingMenu_touchModeBehind
         * @see #SlidingMenu_viewAbove
         * @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
            0x7f01002b, 0x7f01002c
        };
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#behindOffset}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:behindOffset
         */
        public static final int SlidingMenu_behindOffset = 3;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#behindScrollScale}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:behindScrollScale
         */
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#behindWidth}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:behindWidth
         */
        public static final int SlidingMenu_behindWidth = 4;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#fadeDegree}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:fadeDegree
         */
        public static final int SlidingMenu_fadeDegree = 11;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#fadeEnabled}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:fadeEnabled
         */
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#mode}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:mode
         */
        public static final int SlidingMenu_mode = 0;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#selectorDrawable}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:selectorDrawable
         */
        public static final int SlidingMenu_selectorDrawable = 13;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#selectorEnabled}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:selectorEnabled
         */
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#shadowDrawable}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:shadowDrawable
         */
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#shadowWidth}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:shadowWidth
         */
        public static final int SlidingMenu_shadowWidth = 9;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#touchModeAbove}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:touchModeAbove
         */
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#touchModeBehind}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:touchModeBehind
         */
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#viewAbove}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:viewAbove
         */
        public static final int SlidingMenu_viewAbove = 1;
        /**
         * <p>This symbol is the offset where the {@link meldatia.slidemenu.R.attr#viewBehind}
         * attribute's value can be found in the {@link #SlidingMenu} array.
         * @attr name meldatia.slidemenu:viewBehind
         */
        public static final int SlidingMenu_viewBehind = 2;
    }
}
