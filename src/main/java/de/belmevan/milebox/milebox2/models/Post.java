package de.belmevan.milebox.milebox2.models;

/**
 * A Facebook post offered for sharing on the boost screen.
 */
public class Post {
    /**
     * No setters, so every value comes from parsing; a key missing from the JSON leaves its field
     * null.
     */
    private String id;
    private String url;
    private String text;
    private String title;
    private String image;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
