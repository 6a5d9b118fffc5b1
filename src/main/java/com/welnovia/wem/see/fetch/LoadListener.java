package com.welnovia.wem.see.fetch;

/**
 * Callbacks for a load: when it starts, whether it succeeded, and the resolved address.
 */
public interface LoadListener {
    public void onLoadStart();
    public void onLoadDone(boolean success);
    public void onLinkResolved(String url);
}
