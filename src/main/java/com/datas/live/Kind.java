package com.datas.live;

import java.util.Objects;

/**
 * A live category: the name the list uses as its key and the name shown. Kinds are equal when
 * their names are.
 */
public class Kind {
    public String name;
    public String trueName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    @Override
    public boolean equals(Object o) {
        // Only name is compared; trueName, the shown text, plays no part.
        return o instanceof Kind && Objects.equals(name, ((Kind) o).name);
    }

    @Override
    public int hashCode() {
        // Hash of the name alone, in step with equals.
        return Objects.hashCode(name);
    }
}
