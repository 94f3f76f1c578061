package us.calmevia.animaltranslators;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
