package com.welnovia.wem.see.fetch;

/**
 * Callbacks for a load: when it starts, whether it succeeded, or an error message.
 */
public interface LoadListener {
    public void onLoadStart();
    public void onLoadDone(boolean success);
    public void onLoadError(String error);
}
