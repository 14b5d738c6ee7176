package config;

import androidx.core.util.Pair;

/**
 * Implemented by the application: its name, and its store id with its feedback address.
 */
public interface AppConfigProvider {

    String getAppName();

    Pair<String, String> getAppIdAndEmail();
}
