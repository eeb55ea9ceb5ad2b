package com.brivarix.plane;

/**
 * Each raw id must match a packaged raw file of the same name, spelled as written. Renaming a
 * field or file alone breaks loading. The ids rise by one in declaration order.
 */
public final class R$raw {
	public static final int bg_menu = 2130968576;

	public static final int bg_stage1 = 2130968577;

	public static final int boos1_level01 = 2130968578;

	public static final int boos1_level02 = 2130968579;

	public static final int boss2_level01 = 2130968580;

	public static final int boss3_level01 = 2130968581;

	public static final int boss4_level01 = 2130968582;

	public static final int boss5_level01 = 2130968583;

	public static final int boss6_level01 = 2130968584;

	public static final int boss_bomb = 2130968585;

	public static final int button = 2130968586;

	public static final int button_fail = 2130968587;

	public static final int common_ai = 2130968588;

	public static final int communication = 2130968589;

	public static final int enemy_bomb = 2130968590;

	public static final int enemy_level01 = 2130968591;

	public static final int gamedialog1 = 2130968592;

	public static final int gamedialog2 = 2130968593;

	public static final int gamedialog3 = 2130968594;

	public static final int gamedialog4 = 2130968595;

	public static final int gamedialog5 = 2130968596;

	public static final int gamedialog6 = 2130968597;

	public static final int gamedialog6e = 2130968598;

	public static final int gameover = 2130968599;

	public static final int gamewin = 2130968600;

	public static final int get_item = 2130968601;

	public static final int laser = 2130968602;

	public static final int level01 = 2130968603;

	public static final int level02 = 2130968604;

	public static final int level03 = 2130968605;

	public static final int level04 = 2130968606;

	public static final int level05 = 2130968607;

	public static final int level06 = 2130968608;

	public static final int levelchoice_string = 2130968609;

	public static final int line = 2130968610;

	public static final int player_shift = 2130968611;

	public static final int player_shoot = 2130968612;

	public static final int string = 2130968613;
}
