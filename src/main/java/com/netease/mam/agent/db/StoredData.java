/*
 * Mutable holder for one queued record. DataHandler builds it from type and JSON text before
 * inserting it, and reads the id and content back when uploading.
 */
package com.netease.mam.agent.db;

/**
 * One row of data_to_send: id, data type and JSON content.
 */
public class StoredData {
    /**
     * Stays 0 until set. DataHandler joins these ids into the comma list that it deletes after a
     * send.
     */
    private int id;
    private String type;
    private String content;

    public StoredData() {
    }

    public StoredData(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
