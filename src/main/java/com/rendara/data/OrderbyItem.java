package com.rendara.data;

/**
 * One sort key of a VOD query (params.orderby), for example ("ctime", "desc").
 */
public class OrderbyItem {
    public String field;
    public String order;

    /**
     * Both values are sent as given; neither the field name nor the direction is checked.
     */
    public OrderbyItem(String field, String order) {
        this.field = field;
        this.order = order;
    }
}
