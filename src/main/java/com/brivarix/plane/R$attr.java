package com.brivarix.plane;

/**
 * Declares no attribute ids.
 */
public final class R$attr {
}
