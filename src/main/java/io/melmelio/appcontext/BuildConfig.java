package io.melmelio.appcontext;

/** What an Android build would generate; QueryReceiver reads DEBUG. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
