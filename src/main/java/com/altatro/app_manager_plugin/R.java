package com.altatro.app_manager_plugin;

public final class R {
    // Prevent instantiation
    private R() {}
}
