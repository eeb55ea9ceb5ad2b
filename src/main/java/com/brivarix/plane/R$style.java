package com.brivarix.plane;

/**
 * Style ids must match the packaged theme definitions.
 */
public final class R$style {
	public static final int AppBaseTheme           = 2131099648;

	public static final int AppTheme               = 2131099649;

	public static final int tompaystyledialog      = 2131099650;
}
