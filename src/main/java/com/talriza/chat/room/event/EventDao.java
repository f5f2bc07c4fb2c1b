/*
 * Data access contract for stored Event1Min rows: single, list and array forms of insert, update
 * and delete, plus queries by state with a row limit, by key, by filter and by offset range.
 */
package com.talriza.chat.room.event;

import com.talriza.chat.data.count.Event1Min;

import java.util.List;

public interface EventDao {

    long insert(Event1Min event);

    void insertList(List<Event1Min> events);

    void insertArray(Event1Min... events);

    void updateList(List<Event1Min> events);

    void updateArray(Event1Min... events);

    /**
     * EventUploader calls this with states 1 and 0 when it is first built.
     */
    void deleteByState(int state, int otherState);

    void deleteArray(Event1Min... events);

    List<Event1Min> queryByStateWithLimit(int state, int limit);

    List<Event1Min> queryByStateAndKey(int state, int limit,String key);

    List<Event1Min> queryByFilter(int state, int limit,String key,
                                  String value, String extra);

    List<Event1Min> queryRange(int offset,int limit);
}
