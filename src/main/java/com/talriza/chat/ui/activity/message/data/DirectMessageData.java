/*
 * Builds a fixed set of 25 sample direct messages in memory when the class first loads. Each item
 * is stored twice: in ITEMS in insertion order, and in ITEM_MAP by id. Item n has id "n", content
 * "Item n" and a details text whose length grows with n.
 */
package com.talriza.chat.ui.activity.message.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample data.
 */
public class DirectMessageData {

    public static final List<DirectMessageItem> ITEMS = new ArrayList<DirectMessageItem>();
    public static final Map<String, DirectMessageItem> ITEM_MAP = new HashMap<String, DirectMessageItem>();

    static {
        // Add some sample items.
        for (int i = 1; i <= 25; i++) {
            // The static block runs once per class load. Ids 1 to 25 are distinct, so the list and
            // the map end up with 25 entries each.
            addItem(createItem(i));
        }
    }

    private static void addItem(DirectMessageItem item) {
        ITEMS.add(item);
        // If an id were added twice, the map entry would be overwritten while the list kept both,
        // and the two collections would no longer match.
        ITEM_MAP.put(item.id, item);
    }

    private static DirectMessageItem createItem(int position) {
        return new DirectMessageItem(String.valueOf(position), "Item " + position, buildDetails(position));
    }

    private static String buildDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        // For position 3 the result is the header "Details about Item: 3" followed by three "More
        // details information here." lines, so item n has n+1 lines.
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DirectMessageItem {
        public final String id;
        public final String content;
        public final String details;

        public DirectMessageItem(String id, String content, String details) {
            this.id = id;
            this.content = content;
            this.details = details;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
