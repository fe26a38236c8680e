package com.datas.playback;

/**
 * One day of the catch-up week: its date as yyyy.MM.dd and its weekday, 0 for Sunday.
 */
public class ChalDate {
    /**
     * Sunday is 0, one less than Calendar.DAY_OF_WEEK, which gives Sunday as 1.
     */
    public int weekId;
    public String date;

    public int getWeekId() {
        return weekId;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
