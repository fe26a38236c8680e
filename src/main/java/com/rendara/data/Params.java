/*
 * Parameter bag serialized with Gson, where each field's @Since tag decides from which API version
 * it is sent. Identity and card fields come first, followed by the 1.5 catalogue query fields for
 * category, filters and paging. The conditions and orderby lists are built up through the add
 * methods. Most string fields start empty rather than null.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

public class Params {
    // 公用
    public String sn = "";
    @Since(1.2) public String client_id = "";
    @Since(1.2) public String password = "";
    @Since(1.0) public String device_id = "";
    @Since(1.3) public String token = "";
    @Since(1.4) public String card_sn = "";
    /**
     * Unlike its neighbours, card_pwd starts null, and Gson omits null fields unless
     * serializeNulls is set, so it stays out of the JSON until it is assigned.
     */
    @Since(1.4) public String card_pwd;

    public String hardware = "";
    public String version = "";

    @Since(1.5) public String get = "";
    @Since(1.5) public int category;
    /**
     * id also starts null and is omitted the same way. category, page and number are ints, so they
     * are always written, as 0 when unset.
     */
    @Since(1.5) public String id;
    @Since(1.5) public String title = "";
    @Since(1.5) public String letter = "";
    @Since(1.5) public String order = "";
    @Since(1.5) public String area = "";
    @Since(1.5) public String language = "";
    @Since(1.5) public String year = "";
    @Since(1.5) public List<ConditionsItem> conditions;
    @Since(1.5) public List<OrderbyItem> orderby;
    @Since(1.5) public int page;
    @Since(1.5) public int number;

    public String getArea() {
        return area;
    }

    public String getCard_pwd() {
        return card_pwd;
    }

    public String getCard_sn() {
        return card_sn;
    }

    public int getCategory() {
        return category;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getGet() {
        return get;
    }

    public String getHardware() {
        return hardware;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getLetter() {
        return letter;
    }

    public int getNumber() {
        return number;
    }

    public String getOrder() {
        return order;
    }

    public int getPage() {
        return page;
    }

    public String getPassword() {
        return password;
    }

    public String getSn() {
        return sn;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public String getYear() {
        return year;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Null items are ignored and the list is created on first use, so conditions stays null, and
     * out of the JSON, until a real item arrives. Duplicates are appended again.
     */
    public void addCondition(ConditionsItem condition) {
        if (condition == null) {
            return;
        }
        if (conditions == null) {
            conditions = new ArrayList<>();
        }
        conditions.add(condition);
    }
    /**
     * Same null skipping and lazy list creation as addCondition, applied to orderby.
     */
    public void addOrderBy(OrderbyItem orderbyItem) {
        if (orderbyItem == null) {
            return;
        }
        if (orderby == null) {
            orderby = new ArrayList<>();
        }
        orderby.add(orderbyItem);
    }

    @Override
    public String toString() {
        // Shows only sn, client_id, password, device_id and token. Card, hardware, version and
        // query fields are not printed.
        return String.format("[Params: sn=%s client_id=%s password=%s device_id=%s token=%s]",
                sn, client_id, password, device_id, token);
    }
}
