/*
 * Pairs an event type code with an optional string value.
 */
package com.talriza.chat.recommend.popular.viewmodel2;

public class UpdateEvent {
    public int type;
    public String value;
}
