package com.obrofen.livewallpaper.jellyfish;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int background = 2130837504;
        public static final int bg1 = 2130837505;
        public static final int bg2 = 2130837506;
        public static final int bg3 = 2130837507;
        public static final int bg4 = 2130837508;
        public static final int bg5 = 2130837509;
        public static final int bg6 = 2130837510;
        public static final int blob = 2130837511;
        public static final int caustics00 = 2130837512;
        public static final int halfblob = 2130837513;
        public static final int icon = 2130837514;
        public static final int jellyfishalpha = 2130837515;
        public static final int jellyfishcolor = 2130837516;
        public static final int more = 2130837517;
        public static final int off = 2130837518;
        public static final int on = 2130837519;
        public static final int plankton = 2130837520;
        public static final int rec_icon1 = 2130837521;
        public static final int rec_icon2 = 2130837522;
        public static final int rec_icon3 = 2130837523;
        public static final int spot = 2130837524;
        public static final int top_ima = 2130837525;
    }

    public static final class id {
        public static final int more = 2131165192;
        public static final int ok = 2131165191;
        public static final int pref_img = 2131165193;
        public static final int pref_title = 2131165194;
        public static final int preview_gallery = 2131165190;
        public static final int preview_item = 2131165195;
        public static final int spot_five = 2131165188;
        public static final int spot_four = 2131165187;
        public static final int spot_one = 2131165184;
        public static final int spot_six = 2131165189;
        public static final int spot_three = 2131165186;
        public static final int spot_two = 2131165185;
    }

    public static final class layout {
        public static final int picselect = 2130903040;
        public static final int preference_widget_image = 2130903041;
        public static final int preview_item = 2130903042;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int back = 2131034152;
        public static final int howto_nosupport = 2131034149;
        public static final int howto_ok = 2131034150;
        public static final int jellyfishCheckBox_off = 2131034118;
        public static final int jellyfishCheckBox_on = 2131034117;
        public static final int jellyfishCheckBox_title = 2131034116;
        public static final int jellyfishnumber_summary = 2131034120;
        public static final int jellyfishnumber_title = 2131034119;
        public static final int jellyfishsetting = 2131034115;
        public static final int jellyfishspeed_summary = 2131034122;
        public static final int jellyfishspeed_title = 2131034121;
        public static final int more = 2131034148;
        public static final int ok = 2131034151;
        public static final int planktonCheckBox_off = 2131034131;
        public static final int planktonCheckBox_on = 2131034130;
        public static final int planktonCheckBox_title = 2131034129;
        public static final int planktonnumber_summary = 2131034133;
        public static final int planktonnumber_title = 2131034132;
        public static final int planktonsetting = 2131034128;
        public static final int planktonspeed_summary = 2131034135;
        public static final int planktonspeed_title = 2131034134;
        public static final int rayCheckBox_off = 2131034139;
        public static final int rayCheckBox_on = 2131034138;
        public static final int rayCheckBox_title = 2131034137;
        public static final int raynumber_summary = 2131034141;
        public static final int raynumber_title = 2131034140;
        public static final int raysetting = 2131034136;
        public static final int rayspeed_summary = 2131034143;
        public static final int rayspeed_title = 2131034142;
        public static final int rec_name1 = 2131034145;
        public static final int rec_name2 = 2131034146;
        public static final int rec_name3 = 2131034147;
        public static final int recommand_preference = 2131034144;
        public static final int shaderType_summary = 2131034124;
        public static final int shaderType_title = 2131034123;
        public static final int showInPointsCheckBox_off = 2131034127;
        public static final int showInPointsCheckBox_on = 2131034126;
        public static final int showInPointsCheckBox_title = 2131034125;
        public static final int wallpaper_author = 2131034113;
        public static final int wallpaper_desc = 2131034114;
    }

    public static final class style {
        public static final int Theme_ScreenSaver = 2131099648;
    }

    public static final class xml {
        public static final int setting = 2130968576;
        public static final int wallpaper = 2130968577;
    }
}
