package com.datas.live;

import java.util.Objects;

/**
 * A live channel: its number in the list, name, stream URL and category. Channels are equal when
 * their names are, so a list can be searched with a probe that holds only the name.
 */
public class Chal {
    public int id;
    public String name;
    public String url;
    public String category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name is compared. Two channels with one name but different URLs or ids count as
        // equal, so indexOf or contains on a list finds the first of them.
        return o instanceof Chal && Objects.equals(name, ((Chal) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, in step with equals; a null name hashes to 0.
        return Objects.hashCode(name);
    }
}
