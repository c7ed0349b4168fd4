package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Process-wide; tells its observers when a terms download has ended and whether it succeeded.
 */
public class TermsObservable extends Observable {

    public enum Events {
        TERMS_DOWNLOAD_FINISHED
    }

    private static final TermsObservable instance = new TermsObservable();
    private volatile boolean downloadWasSuccessful;

    public static TermsObservable getInstance() {
        return instance;
    }

    public boolean downloadWasSuccessful() {
        return downloadWasSuccessful;
    }

    /**
     * Called by a terms download when it ends, after it has stored what it fetched.
     */
    public void downloadFinished(boolean successful) {
        // Set before notifying, so an observer calling downloadWasSuccessful() sees this result.
        downloadWasSuccessful = successful;
        // Observable notifies only after setChanged(), and notifyObservers clears that flag again,
        // so each call reaches every observer once.
        setChanged();
        notifyObservers(Events.TERMS_DOWNLOAD_FINISHED);
    }
}
