package com.brivarix.plane;

public final class R$string {

	public static final int app_name = 2131034112;

	public static final int hello_world = 2131034113;

	public static final int menu_settings = 2131034114;

	public static final int billing = 2131034115;

	/**
	 * The ids here do not follow declaration order: query is below unsub, and billingNextText is
	 * below billingNext. Never derive an id from its neighbour.
	 */
	public static final int unsub = 2131034117;

	public static final int query = 2131034116;

	public static final int billingText = 2131034118;

	public static final int unsubText = 2131034119;

	public static final int queryText = 2131034120;

	public static final int billingintro = 2131034121;

	public static final int unsubintro = 2131034122;

	public static final int queryintro = 2131034123;

	public static final int clean = 2131034124;

	public static final int billingNext = 2131034126;

	public static final int billingNextText = 2131034125;

	public static final int billingNextintro = 2131034127;
}
