package message;

/**
 * Messages that the master effect app sends to the effect services.
 */
public enum MasterMessage {
    REFRESH_VB
}
