package com.prirovik.music.beans;

import java.util.List;

/**
 * One section of the asset music.json: a mood (id and name) with its featured tracks.
 */
public class Discover {

    private String id;
    private String name;
    private List<Music> musics;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Music> getMusics() {
        return musics;
    }
}
