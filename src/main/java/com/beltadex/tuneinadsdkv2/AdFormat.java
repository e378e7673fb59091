package com.beltadex.tuneinadsdkv2;

/**
 * The kind of ad an AdContext holds, from its format name.
 */
public enum AdFormat {
    BANNER,
    MEDIUM,
    AUDIO,
    FULLSCREEN,
    UNLOCK,
    NONE
}
