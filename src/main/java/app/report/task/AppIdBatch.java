/*
 * Mutable holder for a named batch of app id entries, with a count, a timestamp and a list of
 * slots, each slot carrying a type, level and time.
 */
package app.report.task;

import com.transsion.athena.data.AppIdData;

import java.util.List;

public class AppIdBatch {

    public int count;
    public long timestamp;
    public String name;
    public List<AppIdData> appIds;
    public List<Slot> slots;

    public static class Slot {
        public int type;
        public int level;
        public long time;

        Slot(int type, int level, long time) {
            this.type = type;
            this.level = level;
            this.time = time;
        }

        /**
         * Joins level and time with a hyphen, e.g. level 2 and time 1000 give "2-1000"; the type
         * is left out.
         */
        public String describe() {
            return level + "-" + time;
        }
    }

    AppIdBatch() {
    }

    AppIdBatch(String name) {
        this.name = name;
    }
}
