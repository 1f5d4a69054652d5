/*
 * Value holder for one stored contribution: the constructor takes every field but the id, and the
 * getters hand each field back as it was given.
 */
package com.seltavik.ld.lang.model;

/** A word contribution waiting in the user DB's contribution table until it is posted. */
public class Contribution {
    /**
     * Not set by the constructor, so it stays 0 until setId is called; callers that need the
     * stored row's key must set it first.
     */
    private int id;
    private String title;
    private String imagePath;
    private String audioPath;
    private String postDetails;
    /**
     * Kept as the string given; nothing here parses or checks its format.
     */
    private String date;
    private String productLine;
    private String appTitle;

    public Contribution(String title, String imagePath, String audioPath, String postDetails, String date,
                        String productLine, String appTitle) {
        this.title = title;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.postDetails = postDetails;
        this.date = date;
        this.productLine = productLine;
        this.appTitle = appTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /** The full request string, posted as it is. */
    public String getPostDetails() {
        return postDetails;
    }

    public String getDate() {
        return date;
    }

    public String getProductLine() {
        return productLine;
    }

    public String getAppTitle() {
        return appTitle;
    }
}
