/*
 * Single callback delivering a Class, a VODMovie list and two strings.
 */
package com.models.crvod.interfaces;

import com.models.vod.datas.VODMovie;

import java.util.ArrayList;

public interface OnVodMovieListener {
    void onMovies(Class calss, ArrayList<VODMovie> kinds, String kName, String kId);
}
