package startup;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own.
 */
public final class AppContextInitializer {

    private static Application application;

    private AppContextInitializer() {
    }

    public static void attach(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
