package net.garrimex.go2global.logic.callback;

/**
 * Told on the UI thread whether the translations of an init are ready.
 */
public interface OnTranslationPreparedListener {

    void onDataRetrieved(boolean isSuccess);
}
