package com.prirovik.music.beans;

/**
 * The header row of one discover section; it opens the mood's full list.
 */
public class DiscoverBean {

    private final String id;
    private final String name;

    public DiscoverBean(Discover discover) {
        this.id = discover.getId();
        this.name = discover.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
