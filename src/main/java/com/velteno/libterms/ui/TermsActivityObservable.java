package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Process-wide; tells the host what the user did on the terms screen.
 */
public class TermsActivityObservable extends Observable {

    public enum Events {
        DIALOG_ACCEPT_WAS_PRESSED
    }

    /**
     * One instance for the whole process; observers stay registered until removed.
     */
    private static final TermsActivityObservable instance = new TermsActivityObservable();
    private volatile Integer ageOnAcceptance;

    public static TermsActivityObservable getInstance() {
        return instance;
    }

    public void setAgeOnAcceptance(Integer age) {
        ageOnAcceptance = age;
    }

    /**
     * The age entered when accept was last pressed.
     */
    public Integer getAgeOnAcceptance() {
        return ageOnAcceptance;
    }

    public void notifyEvent(Events event) {
        // notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(event);
    }
}
