/*
 * Carries the position and meaning of one tagged span in a post's text, with setters so it can be
 * built in code as well as parsed. Its equality and hash both use all four fields, so it can be
 * used in sets and as a map key as long as it is not changed while stored there.
 */
package me.welretor.api.model.activityfeed;

import java.io.Serializable;

import me.welretor.api.model.ObjectUtils;

/**
 * A mention ("Mention", value = user id) or hashtag ("Hashtag", value = tag without '#') inside a
 * post's text, at startIndex with the given length. Equal when type, value, start and length are.
 */
public class MetadataTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String value;
    private int startIndex;
    private int length;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instanceof test rather than a class comparison, so an instance of a subclass can
        // equal a plain tag with the same four fields.
        if (!(o instanceof MetadataTag)) {
            return false;
        }
        MetadataTag rhs = (MetadataTag) o;
        return startIndex == rhs.startIndex && length == rhs.length
                && ObjectUtils.isEqual(type, rhs.type) && ObjectUtils.isEqual(value, rhs.value);
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares, with a null string counting as 0, so
        // equal tags hash alike; e.g. null type and value, start 3, length 5 give 0, 0, 3, then
        // 31*3+5 = 98.
        int result = type == null ? 0 : type.hashCode();
        result = 31 * result + (value == null ? 0 : value.hashCode());
        result = 31 * result + startIndex;
        result = 31 * result + length;
        return result;
    }
}
