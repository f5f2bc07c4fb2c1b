/*
 * Identifies a report entry by name, tag, code and level, and compares entries through a joined
 * string built from those four values, ignoring flags.
 */
package app.report.model;

import android.text.TextUtils;

public class ReportKey {
    public String name;
    public String tag;
    public int level;
    public int code;
    public int flags;

    public ReportKey() {
    }

    /**
     * Joins name, tag, code and level with hyphens, e.g. name "a", tag "b", code 3, level 1 gives
     * "a-b-3-1"; a null name or tag appears as "null".
     */
    public String toKey() {
        return this.name + "-" + this.tag + "-" + this.code + "-" + this.level;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReportKey)) {
            return false;
        }
        return TextUtils.equals(toKey(), ((ReportKey)obj).toKey());
    }

    public ReportKey(String name, String tag, int level, int code, int flags, boolean reserved) {
        this.name = name;
        this.tag = tag;
        this.level = level;
        this.code = code;
        this.flags = flags;
    }
}
