/*
 * Serializable description of one downloadable format: its extension, alias, tag, total size, mime
 * type, codec and quality, and a list of DownloadPartInfo parts that each carry their own URLs and
 * headers. The nested Quality enum maps resolution labels such as "720p" to integer codes. equals
 * and hashCode cover every field, including tag and the part list, so two entries are equal only
 * if all of these match.
 */
package com.lannetro.downloadstatus.simple.bean.facebook;

import java.io.Serializable;
import java.util.List;

/**
 * 下载信息
 */
public class DownloadInfo implements Serializable {
    // 默认解码方式
    public static final int DEFAULT_CODEC = 1;
    public static final long serialVersionUID = 8008208045087329061L;
    public String formatExt;// 视频格式后缀
    /**
     * Starts as "default" rather than null, and takes part in equals and hashCode like the other
     * fields.
     */
    public String tag = "default";
    public String formatAlias;
    public long size;// 文件大小
    public String mime;// 文件类型
    /**
     * codec and quality are boxed Integers, so an unset value stays null; equals treats null as
     * different from any number, though hashCode maps both null and 0 to 0.
     */
    public Integer codec;// 解码方式
    public Integer quality;// 画质
    public List<DownloadPartInfo> partList;

    public DownloadInfo() {
    }

    /**
     * Sets only alias and extension, leaving size at 0 and the other references null; the
     * parameter order here is alias first, the opposite of the four-argument constructor.
     */
    public DownloadInfo(String formatAlias, String formatExt) {
        this.formatAlias = formatAlias;
        this.formatExt = formatExt;
    }

    public DownloadInfo(String formatExt, String formatAlias, long size, List<DownloadPartInfo> partList) {
        this.formatExt = formatExt;
        this.formatAlias = formatAlias;
        this.size = size;
        this.partList = partList;
    }

    public boolean canEqual(Object other) {
        return other instanceof DownloadInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DownloadInfo)) return false;
        DownloadInfo other = (DownloadInfo) o;
        // Checks other.canEqual(this), so a subclass that overrides canEqual can refuse equality
        // and keep equals symmetric.
        if (!other.canEqual(this)) return false;
        Object this$formatExt = getFormatExt();
        Object other$formatExt = other.getFormatExt();
        if (this$formatExt == null ? other$formatExt != null : !this$formatExt.equals(other$formatExt))
            return false;
        Object this$tag = getTag();
        Object other$tag = other.getTag();
        if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
        Object this$formatAlias = getFormatAlias();
        Object other$formatAlias = other.getFormatAlias();
        if (this$formatAlias == null ? other$formatAlias != null : !this$formatAlias.equals(other$formatAlias))
            return false;
        // size is a primitive long, so it is compared with != instead of a null-safe equals.
        if (getSize() != other.getSize()) return false;
        Object this$mime = getMime();
        Object other$mime = other.getMime();
        if (this$mime == null ? other$mime != null : !this$mime.equals(other$mime)) return false;
        Object this$codec = getCodec();
        Object other$codec = other.getCodec();
        if (this$codec == null ? other$codec != null : !this$codec.equals(other$codec)) return false;
        Object this$quality = getQuality();
        Object other$quality = other.getQuality();
        if (this$quality == null ? other$quality != null : !this$quality.equals(other$quality))
            return false;
        Object this$partList = getPartList();
        Object other$partList = other.getPartList();
        if (this$partList == null ? other$partList != null : !this$partList.equals(other$partList))
            return false;
        return true;
    }

    public Integer getCodec() {
        return codec;
    }

    public String getFormatAlias() {
        return formatAlias;
    }

    public String getFormatExt() {
        return formatExt;
    }

    public String getMime() {
        return mime;
    }

    public List<DownloadPartInfo> getPartList() {
        return partList;
    }

    public Integer getQuality() {
        return quality;
    }

    public long getSize() {
        return size;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int hashCode() {
        int PRIME = 31;
        int result = 1;
        Object $formatExt = getFormatExt();
        result = result * PRIME + ($formatExt == null ? 0 : $formatExt.hashCode());
        Object $tag = getTag();
        result = result * PRIME + ($tag == null ? 0 : $tag.hashCode());
        Object $formatAlias = getFormatAlias();
        result = result * PRIME + ($formatAlias == null ? 0 : $formatAlias.hashCode());
        long $size = getSize();
        // Folds the 64-bit size into 32 bits by XOR of its high and low halves: a size of 5 gives
        // 5, and 2^32+5 gives 1^5 = 4.
        result = result * PRIME + (int) ($size >>> 32 ^ $size);
        Object $mime = getMime();
        result = result * PRIME + ($mime == null ? 0 : $mime.hashCode());
        Object $codec = getCodec();
        result = result * PRIME + ($codec == null ? 0 : $codec.hashCode());
        Object $quality = getQuality();
        result = result * PRIME + ($quality == null ? 0 : $quality.hashCode());
        Object $partList = getPartList();
        result = result * PRIME + ($partList == null ? 0 : $partList.hashCode());
        return result;
    }

    public void setCodec(Integer codec) {
        this.codec = codec;
    }

    public void setFormatAlias(String formatAlias) {
        this.formatAlias = formatAlias;
    }

    public void setFormatExt(String formatExt) {
        this.formatExt = formatExt;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setPartList(List<DownloadPartInfo> partList) {
        this.partList = partList;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "DownloadInfo(formatExt=" + getFormatExt() + ", tag=" + getTag() + ", formatAlias=" + getFormatAlias() + ", size=" + getSize() + ", mime=" + getMime() + ", codec=" + getCodec() + ", quality=" + getQuality() + ", partList=" + getPartList() + ")";
    }

    /**
     * Each constant pairs a resolution label with an integer code, from 15 for 1080p down to 12
     * for 360p.
     */
    public enum Quality {
        QUALITY_1080P("1080p", 15),
        QUALITY_720P("720p", 14),
        QUALITY_480P("480p", 13),
        QUALITY_360P("360p", 12);

        public String format;
        public int quality;

        Quality(String format, int quality) {
            this.format = format;
            this.quality = quality;
        }

        public String getFormat() {
            return format;
        }

        public int getQuality() {
            return quality;
        }

        /**
         * Linear search by exact, case-sensitive label: "720p" returns 14, while "720P", an
         * unknown label or null returns 0, since a constant's format never equals null.
         */
        public static int getQuality(String quality) {
            for (Quality qua : Quality.values()) {
                if (qua.getFormat().equals(quality)) {
                    return qua.getQuality();
                }
            }
            return 0;
        }
    }
}
