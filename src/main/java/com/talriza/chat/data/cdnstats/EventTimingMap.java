/*
 * Wraps the per-request map from event name to EventTiming that CdnEventListener fills as a call
 * progresses. Its toString output is what goes into the 200005 report, so the events appear there
 * as JSON.
 */
package com.talriza.chat.data.cdnstats;

import com.talriza.chat.base.util.JsonUtils;

import java.util.HashMap;
import java.util.Objects;

public final class EventTimingMap {
    private HashMap<String, EventTiming> map;

    public final HashMap<String, EventTiming> getMap() {
        return this.map;
    }


    public EventTimingMap(HashMap<String, EventTiming> map) {
        this.map = map;
    }

    /**
     * A null map yields an empty string instead of JSON.
     */
    @Override
    public String toString() {
        HashMap<String, EventTiming> current = this.map;
        String json;
        if (current != null) {
            json = JsonUtils.toJson(current);
        } else {
            json = "";
        }

        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventTimingMap)) {
            return false;
        }
        return Objects.equals(map, ((EventTimingMap) o).map);
    }

    @Override
    public int hashCode() {
        return map != null ? map.hashCode() : 0;
    }

}
