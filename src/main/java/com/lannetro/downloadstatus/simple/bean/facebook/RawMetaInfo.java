/*
 * Holds the metadata of one media format: title, thumbnail, duration, format extension and alias,
 * and size. Values are written straight into the public fields, since there are getters but no
 * setters. equals, hashCode and toString all cover the same six fields, so instances with equal
 * field values behave the same as map keys or set entries.
 */
package com.lannetro.downloadstatus.simple.bean.facebook;

public class RawMetaInfo {

    public String title;

    public String thumbnail;

    public int duration;

    public String formatExt;

    public String formatAlias;

    public long size;

    /**
     * Compares all six fields, and the String checks are null-safe so two nulls match. Calling
     * canEqual on the other object keeps the relation symmetric when a subclass overrides canEqual
     * to reject plain instances.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RawMetaInfo)) {
            return false;
        }
        RawMetaInfo other = (RawMetaInfo) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String title = getTitle();
        String otherTitle = other.getTitle();
        if (title != null ? !title.equals(otherTitle) : otherTitle != null) {
            return false;
        }
        String thumbnail = getThumbnail();
        String otherThumbnail = other.getThumbnail();
        if (thumbnail != null ? !thumbnail.equals(otherThumbnail) : otherThumbnail != null) {
            return false;
        }
        if (getDuration() != other.getDuration()) {
            return false;
        }
        String formatExt = getFormatExt();
        String otherFormatExt = other.getFormatExt();
        if (formatExt != null ? !formatExt.equals(otherFormatExt) : otherFormatExt != null) {
            return false;
        }
        String formatAlias = getFormatAlias();
        String otherFormatAlias = other.getFormatAlias();
        if (formatAlias != null ? !formatAlias.equals(otherFormatAlias) : otherFormatAlias != null) {
            return false;
        }
        return getSize() == other.getSize();
    }

    /**
     * Starts at 1, then for each field multiplies by 31 and adds that field's hash, with a null
     * string counting as 0. An instance with every field null or zero therefore hashes to 31^6 =
     * 887503681.
     */
    @Override
    public int hashCode() {
        int result = 1;
        String title = getTitle();
        result = result * 31 + (title == null ? 0 : title.hashCode());
        String thumbnail = getThumbnail();
        result = result * 31 + (thumbnail == null ? 0 : thumbnail.hashCode());
        result = result * 31 + getDuration();
        String formatExt = getFormatExt();
        result = result * 31 + (formatExt == null ? 0 : formatExt.hashCode());
        String formatAlias = getFormatAlias();
        result = result * 31 + (formatAlias == null ? 0 : formatAlias.hashCode());
        long size = getSize();
        // Folds the 64-bit size into 32 bits by XOR-ing its high and low halves. For example, size
        // = 1L << 32 gives 4294967297, which casts to 1 rather than 0.
        result = result * 31 + (int) (size >>> 32 ^ size);
        return result;
    }

    @Override
    public String toString() {
        return "RawMetaInfo(title=" + getTitle() + ", thumbnail=" + getThumbnail() + ", duration=" + getDuration()
                + ", formatExt=" + getFormatExt() + ", formatAlias=" + getFormatAlias() + ", size=" + getSize() + ")";
    }

    public String getTitle() {
        return title;
    }

    public boolean canEqual(Object o) {
        return o instanceof RawMetaInfo;
    }

    public String getFormatAlias() {
        return formatAlias;
    }

    public String getFormatExt() {
        return formatExt;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }
}
