/*
 * Holds the text fields and episode count of one movie's detail page in the cache database. DBMgr
 * reads back only the first row, so the table effectively holds the current detail. Unlike
 * VODKind, VODMovie and VODMovieUrl, this class does not implement Parcelable.
 */
package com.models.vod.datas;

import java.util.ArrayList;

/**
 * Entity of table "VODMOVIE_DETAIL": the detail page of the movie last opened, with its number of
 * episodes and their page titles ("1-40", "41-80", ...).
 */
public class VODMovieDetail {
    public Long id;
    public String title;
    public String area;
    public String language;
    /**
     * Year and duration are strings, kept as given with no parsing here.
     */
    public String year;
    public String director;
    public String actor;
    public String content;
    public String imgUrl;
    public String duration;
    /**
     * This is the count of episodes; pageTitles only labels groups of them and is stored
     * separately.
     */
    public int playUrlNum;
    /**
     * The list is neither copied by the constructor nor by the getter or setter, so edits made
     * through getPageTitles change this entity itself.
     */
    public ArrayList<String> pageTitles;

    public VODMovieDetail() {
    }

    /**
     * Every column is taken as given; a null pageTitles stays null.
     */
    public VODMovieDetail(Long id, String title, String area, String language, String year, String director, String actor,
                          String content, String imgUrl, String duration, int playUrlNum, ArrayList<String> pageTitles) {
        this.id = id;
        this.title = title;
        this.area = area;
        this.language = language;
        this.year = year;
        this.director = director;
        this.actor = actor;
        this.content = content;
        this.imgUrl = imgUrl;
        this.duration = duration;
        this.playUrlNum = playUrlNum;
        this.pageTitles = pageTitles;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getPlayUrlNum() {
        return playUrlNum;
    }

    public void setPlayUrlNum(int playUrlNum) {
        this.playUrlNum = playUrlNum;
    }

    public ArrayList<String> getPageTitles() {
        return pageTitles;
    }

    public void setPageTitles(ArrayList<String> pageTitles) {
        this.pageTitles = pageTitles;
    }
}
