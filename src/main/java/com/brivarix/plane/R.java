package com.brivarix.plane;

public final class R {
}
