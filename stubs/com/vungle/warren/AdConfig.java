package com.vungle.warren;

/**
 * Stand-in for Vungle's per-play settings; the defaults are all the plugin uses.
 */
public class AdConfig {
}
