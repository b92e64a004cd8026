package com.allania.lvs.connect;

public final class BuildConfig {
}
