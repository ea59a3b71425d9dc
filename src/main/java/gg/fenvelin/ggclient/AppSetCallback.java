/*
 * Callback interface that receives an app set id as a string.
 */
package gg.fenvelin.ggclient;

/**
 * Implemented by the game's scripts to receive AppSetId's result.
 */
public interface AppSetCallback {
    void GetAppSetIdCallback(String id);
}
