/*
 * Single-method lookup contract: one host name in, its address strings out.
 */
package com.netease.mam.agent.httpdns;

import java.util.List;

/**
 * The app's resolver the agent asks for a host's addresses (ip strings); null or empty when it
 * has none.
 */
public interface Dns {
    List<String> lookup(String host);
}
