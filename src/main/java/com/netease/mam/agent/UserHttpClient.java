package com.netease.mam.agent;

/**
 * Supplies the app's own OkHttpClient, which the agent then uses for its uploads.
 */
public interface UserHttpClient {
    Object getHttpClient();
}
