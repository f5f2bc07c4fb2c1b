/*
 * Declares operations on EventRecord data: bulk insert, delete and update of lists, a pid update,
 * and two list queries by upload state, one also filtered by name.
 */
package com.lannetro.statistics.db.dao;

import com.lannetro.statistics.db.entity.EventRecord;

import java.util.List;

@kotlin.Metadata
public interface EventDao {

  void insertEvents(List<EventRecord> eventRecords);

  void deleteEvents(List<EventRecord> eventRecords);

  void updateEvents(List<EventRecord> eventRecords);

  void updateProcessId(int pid);

  List<EventRecord> getByUploadState(int state);

  List<EventRecord> getByUploadStateAndName(int state, String name);
}
