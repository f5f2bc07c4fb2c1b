package com.talriza.chat.events;

/** Posted on the event bus when the device's advertising id (used as user id) was refreshed. */
public final class UserIdRefreshEvent {
}
