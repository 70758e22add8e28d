package com.MELMETRA.MELMETRALinkIB_WF200HD;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
