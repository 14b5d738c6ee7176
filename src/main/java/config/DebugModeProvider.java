package config;

/**
 * Implemented by an application that has a debug mode.
 */
public interface DebugModeProvider {

    boolean isDebugMode();
}
