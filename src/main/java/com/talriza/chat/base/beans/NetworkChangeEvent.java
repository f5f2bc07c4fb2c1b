package com.talriza.chat.base.beans;

/**
 * Posted on EventBus when connectivity changes.
 */
public class NetworkChangeEvent {
}
