/*
 * Declares Retrofit calls to the v1/tracks endpoint that return paged Tracks as RxJava
 * Observables. One filters by mood_ids and the other by a search string; both take page and
 * per_page parameters.
 */
package com.prirovik.music.api;

import com.prirovik.music.beans.Tracks;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MusicApi {
    @GET(value = "v1/tracks")
    io.reactivex.Observable<Tracks> getTracksByMood(@Query(value = "mood_ids") String ids,@Query(value = "page") int page,@Query(value = "per_page")int per_page);

    @GET(value = "v1/tracks")
    io.reactivex.Observable<Tracks> searchTracks(@Query(value = "search") String search, @Query(value = "page") int page, @Query(value = "per_page")int per_page);
}
