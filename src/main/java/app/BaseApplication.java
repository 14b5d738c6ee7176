package app;

import android.app.Application;

import java.util.List;

import modules.AppModule;

/**
 * Application that initialises the modules its subclass lists.
 */
public abstract class BaseApplication extends Application {

    public abstract List<AppModule> getModules();

    @Override
    public void onCreate() {
        super.onCreate();
        for (AppModule module : getModules()) {
            module.init(this);
        }
    }
}
