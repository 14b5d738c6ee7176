package factory;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import modules.AppModule;

public final class ModuleFactory {

    private static final ModuleFactory INSTANCE = new ModuleFactory();

    private ModuleFactory() {
    }

    public static ModuleFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The ads module: its init sets up the ads helper for the application.
     */
    public AppModule createModule() {
        return AdsHelper::getInstance;
    }
}
