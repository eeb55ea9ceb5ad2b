package com.brivarix.plane;

/**
 * Each drawable id must equal the one in the packaged resource table. Editing a value breaks that
 * lookup. The ids rise by one in declaration order, and field names must match the drawable file
 * names.
 */
public final class R$drawable {
	public static final int ic_launcher       = 2130837504;
	
    public static final int icon_right        = 2130837505;

    public static final int pkgame_btn_bg_b   = 2130837506;

    public static final int pkgame_btn_bg_r   = 2130837507;

    public static final int pkgame_layout_bg  = 2130837508;

    public static final int pkgame_layout_bg_down = 2130837509;

    public static final int pkgame_layout_bg_head = 2130837510;

    public static final int pkgame_layout_bg_up = 2130837511;

    public static final int pkgame_notify_icon = 2130837512;

    public static final int tompay_bg_bottom  = 2130837513;

    public static final int tompay_bg_center  = 2130837514;

    public static final int tompay_bg_top     = 2130837515;

    public static final int tompay_btn_cancel = 2130837516;

    public static final int tompay_btn_cl_focus = 2130837517;

    public static final int tompay_btn_ok_focus = 2130837518;

    public static final int tompay_btn_pk     = 2130837519;

    public static final int tompay_divider    = 2130837520;

    public static final int tompay_gf_acc_ht  = 2130837521;

    public static final int tompay_gf_arrow_focus = 2130837522;

    public static final int tompay_gf_arrow_press = 2130837523;

    public static final int tompay_gf_bg_title = 2130837524;

    public static final int tompay_gf_bg_title_land = 2130837525;

    public static final int tompay_gf_icon    = 2130837526;

    public static final int tompay_gf_listarrow = 2130837527;

    public static final int tompay_gf_listdown = 2130837528;

    public static final int tompay_gf_navi_gluicon = 2130837529;

    public static final int tompay_gf_navi_l_focus = 2130837530;

    public static final int tompay_gf_navi_l_focus_land = 2130837531;

    public static final int tompay_gf_navi_l_press = 2130837532;

    public static final int tompay_gf_navi_l_press_land = 2130837533;

    public static final int tompay_gf_navi_r_focus = 2130837534;

    public static final int tompay_gf_navi_r_focus_land = 2130837535;

    public static final int tompay_gf_navi_r_press = 2130837536;

    public static final int tompay_gf_navi_r_press_land = 2130837537;

    public static final int tompay_gf_title_bg_land = 2130837538;

    public static final int tompay_icon_title = 2130837539;

    public static final int tompay_list_focus = 2130837540;

    public static final int tompay_list_icon  = 2130837541;

    public static final int tompay_list_press = 2130837542;

    public static final int tompay_notify_icon = 2130837543;

    public static final int tompay_pay_focus  = 2130837544;

    public static final int tompay_pay_press  = 2130837545;
}
