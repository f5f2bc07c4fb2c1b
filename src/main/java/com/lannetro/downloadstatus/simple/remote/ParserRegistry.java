/*
 * Holds the source parsers in a fixed order and resolves a URL to the first parser whose
 * matchesUrl accepts it. Order therefore decides ties: a URL that both Instagram parsers accept
 * goes to InstagramHtmlParser. Instances come from a lazily created singleton.
 */
package com.lannetro.downloadstatus.simple.remote;

import android.text.TextUtils;

import com.lannetro.downloadstatus.simple.dao.StatusHistory;

import java.util.ArrayList;
import java.util.List;

public class ParserRegistry {

    private volatile List<SourceParser<List<StatusHistory>>> parsers = new ArrayList<>();

    private ParserRegistry() {
        parsers.add(FacebookHtmlResolver.getInstance());
        parsers.add(InstagramHtmlParser.getInstance());
        parsers.add(TwitterParser.getInstance());
        parsers.add(InstagramParser.getInstance3());
    }

    public static ParserRegistry getInstance() {
        return RegistryHolder.instance;
    }

    /**
     * An empty URL or no match returns null.
     */
    public SourceParser<List<StatusHistory>> findParser(String sourceUrl) {
        if (TextUtils.isEmpty(sourceUrl) || parsers.isEmpty()) {
            return null;
        }
        for (SourceParser<List<StatusHistory>> sourceParser : parsers) {
            if (sourceParser.matchesUrl(sourceUrl)) {
                return sourceParser;
            }
        }
        return null;
    }

    /**
     * The code depends on the first matching parser's class: 43 for Facebook, 42 for
     * InstagramHtmlParser, 44 for Twitter. An empty URL, no match, or a first match by any other
     * parser gives -1.
     */
    public int getSourceType(String url) {
        if (TextUtils.isEmpty(url) || parsers.isEmpty()) {
            return -1;
        }
        for (SourceParser<List<StatusHistory>> sourceParser : parsers) {
            if (sourceParser.matchesUrl(url)) {
                if (sourceParser instanceof FacebookHtmlResolver) {
                    return 43;
                }
                if (sourceParser instanceof InstagramHtmlParser) {
                    return 42;
                }
                if (sourceParser instanceof TwitterParser) {
                    return 44;
                }
                return -1;
            }
        }
        return -1;
    }

    private static class RegistryHolder {
        private static final ParserRegistry instance = new ParserRegistry();
    }
}
