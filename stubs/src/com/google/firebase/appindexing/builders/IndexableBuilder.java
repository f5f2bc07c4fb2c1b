// Stand-in for Firebase App Indexing (com.google.firebase.appindexing.builders.IndexableBuilder): only the members the app uses.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class IndexableBuilder<T extends IndexableBuilder<?>> {
    private final String type;
    private String name;
    private String url;
    private String image;

    protected IndexableBuilder(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public T setName(String name) {
        this.name = name;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setImage(String image) {
        this.image = image;
        return (T) this;
    }

    public Indexable build() {
        return new Indexable(type, name, url, image);
    }
}
