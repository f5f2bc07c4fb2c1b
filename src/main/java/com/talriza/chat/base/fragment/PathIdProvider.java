/*
 * Supplies a page's path id; createPathId returns a new random UUID string on each call.
 */
package com.talriza.chat.base.fragment;

import java.util.UUID;

public interface PathIdProvider {
    String getPathID();

    default String createPathId() {
        return UUID.randomUUID().toString();
    }

    boolean hadPathId();
}
