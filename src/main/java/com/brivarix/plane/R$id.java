package com.brivarix.plane;

/**
 * View ids used with findViewById. They must match the ids in the packaged layouts, and values
 * here are not to be hand-edited.
 */
public final class R$id {
	public static final int dialog   = 2131165184;
		
	public static final int textView1 = 2131165185;

    public static final int paycode  = 2131165186;

    public static final int billing  = 2131165187;

    public static final int query    = 2131165188;

    public static final int billingNext = 2131165189;

    public static final int clean    = 2131165190;

    public static final int tompay_notify_image = 2131165191;

    public static final int tompay_notify_title = 2131165192;

    public static final int tompay_notify_content = 2131165193;
}
