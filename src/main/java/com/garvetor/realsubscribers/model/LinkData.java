/*
 * Immutable record of one order row. OrderFragment builds it from the typed link and the server's
 * media details, and it is passed to OrderDialogFragment as a Serializable argument.
 */
package com.garvetor.realsubscribers.model;

import java.io.Serializable;

/**
 * A channel (mode 1) or video (mode 2) link with the media details the server gave for it
 */
public class LinkData implements Serializable {

    /**
     * 1 for a channel (subscribers), 2 for a video (likes), as chosen in OrderFragment.
     */
    private int mode;
    private String url;
    private String linkId;
    private String title;
    private String imgUrl;

    public LinkData(int mode, String url, String linkId, String title, String imgUrl) {
        this.mode = mode;
        this.url = url;
        this.linkId = linkId;
        this.title = title;
        this.imgUrl = imgUrl;
    }

    public int getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
