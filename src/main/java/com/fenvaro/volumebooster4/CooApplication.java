/*
 * Application startup wiring for the app. The context initializer runs as soon as a base context
 * exists, and the settings singleton is initialized once the app is created. The class also
 * supplies the module list, display name and id/contact pair that the base class and the config
 * interface ask for.
 */
package com.fenvaro.volumebooster4;

import android.content.Context;

import androidx.core.util.Pair;

import modules.AppModule;

import java.util.ArrayList;
import java.util.List;

import app.BaseApplication;
import config.AppConfigProvider;
import startup.AppContextInitializer;
import factory.ModuleFactory;
import core.AppSettings;

public class CooApplication extends BaseApplication implements AppConfigProvider {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs inside attachBaseContext, which comes before onCreate, so it happens before
        // the settings below are initialized.
        AppContextInitializer.attach(this);
    }

    @Override
    public List<AppModule> getModules() {
        List<AppModule> modules = new ArrayList<>();
        // Each call builds a new list that holds a single module taken from the factory.
        modules.add(ModuleFactory.getInstance().createModule());
        return modules;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.getInstance().init(this);
    }

    @Override
    public String getAppName() {
        return "VolumeBooster4";
    }

    @Override
    public Pair<String, String> getAppIdAndEmail() {
        return new Pair<>("volume.booster.sound.enhance", "app.team@mail.example");
    }
}
