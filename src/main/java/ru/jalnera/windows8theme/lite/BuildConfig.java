package ru.jalnera.windows8theme.lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
