package com.brivarix.plane;

/**
 * Layout ids must match the packaged layout files.
 */
public final class R$layout {
	public static final int dialog                     = 2130903040;

    public static final int main                       = 2130903041;

    public static final int tompay_layout_notification = 2130903042;
}
