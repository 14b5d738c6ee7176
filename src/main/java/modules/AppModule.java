package modules;

import android.app.Application;

/**
 * A part of the app that is set up when the application starts.
 */
public interface AppModule {

    void init(Application application);
}
