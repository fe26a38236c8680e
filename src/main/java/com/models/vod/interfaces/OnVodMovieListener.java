/*
 * Callback delivering a list of VODMovie results together with a next URL and a uid.
 */
package com.models.vod.interfaces;

import com.models.vod.datas.VODMovie;

import java.util.ArrayList;

public interface OnVodMovieListener{
    void onMovies(Class cls, ArrayList<VODMovie> movies, String nextUrl, String uid);
}
