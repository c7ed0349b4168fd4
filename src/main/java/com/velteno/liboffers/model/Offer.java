package com.velteno.liboffers.model;

import java.util.Arrays;
import java.util.List;

/**
 * An offer: its name, split group, the address its activation opens (a store or web page) and
 * its images.
 */
public class Offer {

    private final String name;
    private final String splitGroup;
    private final String url;
    private final List<String> imageNames;

    public Offer(String name, String splitGroup, String url, String... imageNames) {
        this.name = name;
        this.splitGroup = splitGroup;
        this.url = url;
        // Arrays.asList gives a fixed-size list; with no image names it is empty.
        this.imageNames = Arrays.asList(imageNames);
    }

    public String getName() {
        return name;
    }

    public String getSplitGroup() {
        return splitGroup;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside the image names given at
     * construction.
     */
    public String offerImageName(int index) {
        return imageNames.get(index);
    }
}
