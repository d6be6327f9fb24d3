package com.prirovik.music.api;

import com.prirovik.music.beans.Tracks;

import g.c.f_2;
import g.c.t;

public interface MusicApi {
    @f_2(a = "v1/tracks")
    d.d.f_2<Tracks> getTracksByMood(@t(a = "mood_ids") String ids,@t(a = "page") int page,@t(a = "per_page")int per_page);

    @f_2(a = "v1/tracks")
    d.d.f_2<Tracks> searchTracks(@t(a = "search") String search, @t(a = "page") int page, @t(a = "per_page")int per_page);
}
