package com.prirovik.music.beans;

import java.util.List;

/**
 * One page of v1/tracks: {"tracks":[...]}.
 */
public class Tracks {

    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
