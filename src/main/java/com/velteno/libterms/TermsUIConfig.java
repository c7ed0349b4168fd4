package com.velteno.libterms;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The look of the terms screen: drawable resource ids and colours. A null field keeps the
 * layout's own look. It travels in an intent or a saved state as a list of Integers.
 */
public class TermsUIConfig {

    public Integer activityBackgroundImage;
    public Integer acceptButtonBackgroundImage;
    public Integer declineButtonBackgroundImage;
    public Integer ageSeekBarTextBackgroundImage;
    public Integer ageSeekBarThumbImage;
    public Integer ageSeekBarProgressImage;
    public Integer labelColor;
    public Integer linkTextColor;
    public Integer acceptButtonTextColor;
    public Integer declineButtonTextColor;
    public Integer ageSeekBarTextColor;

    /**
     * The fields in declaration order, nulls included, as uiConfigFromList reads them.
     */
    public ArrayList<Integer> uiConfigAsArrayList() {
        // Always eleven entries; adding or moving a field means changing this method and
        // uiConfigFromList together.
        return new ArrayList<Integer>(Arrays.asList(activityBackgroundImage, acceptButtonBackgroundImage,
                declineButtonBackgroundImage, ageSeekBarTextBackgroundImage, ageSeekBarThumbImage,
                ageSeekBarProgressImage, labelColor, linkTextColor, acceptButtonTextColor,
                declineButtonTextColor, ageSeekBarTextColor));
    }

    /**
     * Needs at least eleven entries in this order: a shorter list throws
     * IndexOutOfBoundsException, a null list NullPointerException. Extra entries are ignored, and
     * null entries become null fields.
     */
    public static TermsUIConfig uiConfigFromList(ArrayList<Integer> list) {
        TermsUIConfig config = new TermsUIConfig();
        config.activityBackgroundImage = list.get(0);
        config.acceptButtonBackgroundImage = list.get(1);
        config.declineButtonBackgroundImage = list.get(2);
        config.ageSeekBarTextBackgroundImage = list.get(3);
        config.ageSeekBarThumbImage = list.get(4);
        config.ageSeekBarProgressImage = list.get(5);
        config.labelColor = list.get(6);
        config.linkTextColor = list.get(7);
        config.acceptButtonTextColor = list.get(8);
        config.declineButtonTextColor = list.get(9);
        config.ageSeekBarTextColor = list.get(10);
        return config;
    }
}
