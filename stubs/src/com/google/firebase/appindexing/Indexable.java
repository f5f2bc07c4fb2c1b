// Stand-in for Firebase App Indexing (com.google.firebase.appindexing.Indexable): only the members the app uses.
package com.google.firebase.appindexing;

public class Indexable {
    private final String type;
    private final String name;
    private final String url;
    private final String image;

    public Indexable(String type, String name, String url, String image) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
