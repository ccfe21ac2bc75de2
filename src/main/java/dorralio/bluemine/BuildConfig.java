package dorralio.bluemine;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
