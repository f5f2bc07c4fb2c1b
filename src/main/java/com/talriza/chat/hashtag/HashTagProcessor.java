/*
 * Finds hashtags in text and marks each with a HashTagSpan, attaching any tag info registered
 * under the same name regardless of case. registerTag fills a shared map that applySpan reads, so
 * tags registered after highlighting attach only on the next rebuild. trimTagToLimit serves an
 * input filter: it widens an edit to the surrounding tag and cuts inserted chars so no run from
 * '#' exceeds 31 chars. rebuildTagSpans re-marks tags around an edit, and extractTags turns the
 * spans back into HashTagInfo objects with their name and position.
 */
package com.talriza.chat.hashtag;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lannetro.common.me.bean.HashTagInfo;
import com.talriza.chat.hashtag.span.HashTagSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashTagProcessor {
    /**
     * A tag is '#' plus 1 to 30 letters, digits, underscores or characters from the listed
     * surrogate ranges. In '#' followed by 35 letters only the first 31 chars match; the leftover
     * letters have no '#', so they match nothing.
     */
    private final static Pattern TAG_PATTERN = Pattern.compile("#[\\p{L}\\p{N}_\\uD83C\\uDF00-\\uD83D\\uDE4F\\uD83D\\uDE80-\\uD83D\\uDEFF\\uD83E\\uDD00-\\uD83E\\uDDFF]{1,30}");
    /**
     * Same characters with no upper bound, so trimTagToLimit sees a whole over-long run in one
     * match.
     */
    private final static Pattern TAG_PREFIX_PATTERN = Pattern.compile("#[\\p{L}\\p{N}_\\uD83C\\uDF00-\\uD83D\\uDE4F\\uD83D\\uDE80-\\uD83D\\uDEFF\\uD83E\\uDD00-\\uD83E\\uDDFF]+");

    /**
     * Keys are '#' plus the uppercased name, the same form findTagInfo builds from a raw match.
     */
    private HashMap<String, HashTagInfo> tagInfoMap = new HashMap();
    private int tagColor = -1;

    public HashTagProcessor(int tagColor) {
        this.tagColor = tagColor;
    }

    public HashTagProcessor() {}

    public Editable buildHighlightedText(CharSequence source) {
        SpannableStringBuilder ssb;
        ssb = new SpannableStringBuilder(source);
        Matcher tagMatcher = TAG_PATTERN.matcher(source);

        while (tagMatcher.find()) {
            applySpan(ssb, tagMatcher.start(), tagMatcher.end(), tagMatcher.group());
        }
        return ssb;
    }

    public Matcher tagMatcher(CharSequence charSequence) {
        return TAG_PATTERN.matcher(charSequence);
    }

    /**
     * Null infos and empty names are ignored; an info without an id gets recommend type 5.
     * Registering the same name again replaces the earlier entry.
     */
    public void registerTag(HashTagInfo hashTagInfo) {
        if (hashTagInfo == null) {
            return;
        }
        String name = hashTagInfo.getName(), id = hashTagInfo.getId();
        if (TextUtils.isEmpty(name)) {
            return;
        } else if (TextUtils.isEmpty(id)) {
            hashTagInfo.setRecommendType(5);
        }

        tagInfoMap.put("#" + name.toUpperCase(), hashTagInfo);
    }

    private HashTagInfo findTagInfo(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return tagInfoMap.get(tag.toUpperCase());
    }

    private void applySpan(Editable editable, int start, int end, String raw) {
        // Exclusive on both ends, so text typed at a span edge stays outside it until
        // rebuildTagSpans runs.
        editable.setSpan(new HashTagSpan(tagColor, findTagInfo(raw)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Widens an edit to tag bounds: start moves back to the nearest '#' (searching from start - 1
     * for a caret), end moves forward to the next '#' or to the text end. For "hi #abc #de" with a
     * caret at 6 the range becomes (3, 8), which takes in the space before the second tag. With no
     * '#' on either side, end reaches the text end only if the new text contains '#'.
     */
    private Pair<Integer, Integer> expandTagRange(String source, int start, int end, String newTag) {
        int blankInSpanStart;
        if (start == end) {
            blankInSpanStart = source.lastIndexOf('#', start < 1 ? 0 : start - 1);
        } else {
            blankInSpanStart = source.lastIndexOf('#', start);
        }
        int blankInSpanEnd = source.indexOf('#', end);
        if (blankInSpanStart != -1) {
            start = blankInSpanStart;
        }
        if (blankInSpanEnd != -1) {
            end = blankInSpanEnd;
        } else if (blankInSpanStart != -1) {
            end = source.length();
        } else if (newTag != null && newTag.contains("#")) {
            end = source.length();
        }
        return new Pair(start, end);
    }

    /**
     * Expects non-empty inserted text; returns null when nothing changes, "" to drop the
     * insertion, or the trimmed insertion.
     */
    public CharSequence trimTagToLimit(CharSequence newTagSource, String source, int start, int end) {
        boolean doubleSharpMerged = false;
        // Inserting text that starts with a space right after a '#' drops that space, and the
        // shortened text is then returned even when no trim is needed.
        if (start >= 1 && source.charAt(start - 1) == '#' && newTagSource.charAt(0) == ' ') {
            doubleSharpMerged = true;
        }
        if (doubleSharpMerged) {
            newTagSource = newTagSource.subSequence(1, newTagSource.length());
        }

        int newTagLength = newTagSource.length();

        Pair<Integer, Integer> expandRange = expandTagRange(source, start, end, newTagSource.toString());

        int tagStart = expandRange.first != null ? expandRange.first : start;
        int tagEnd = expandRange.second != null ? expandRange.second : end;

        int oldTagLength = tagEnd - tagStart;

        //新标签
        int tagLength = oldTagLength + newTagLength;
        // The widened range already counts the replaced chars, so this estimate errs high; at most
        // 31 chars ('#' plus 30) is left alone.
        if (tagLength <= 31) {
            return doubleSharpMerged ? newTagSource : null;
        }

        int prefixLength = start - tagStart;
        int postfixLength = tagEnd - end;

        // Rebuilds the tag as it would read after the edit: existing prefix, inserted text,
        // existing suffix.
        StringBuilder mergedTag = new StringBuilder();
        if (prefixLength != 0) {
            mergedTag.append(source.subSequence(tagStart, start));
        }
        mergedTag.append(newTagSource);
        if (postfixLength != 0) {
            mergedTag.append(source.subSequence(end, tagEnd));
        }

        Matcher matcher = TAG_PREFIX_PATTERN.matcher(mergedTag);
        StringBuilder stringBuilder = null;
        int startBuild = 0;

        while (matcher.find()) {
            int endOffsetInSource = matcher.end();
            int matchStart = matcher.start();
            int endToBlak = endOffsetInSource - matchStart;
            if (endToBlak <= 31) {
                continue;
            }

            int alterStart;
            // The run covers the whole insertion from both sides; if it is still over 30 chars
            // without the insertion, all of it is dropped, otherwise only its leading chars are
            // kept.
            if (matchStart < prefixLength && endOffsetInSource > prefixLength + newTagLength) {
                if (endToBlak - newTagLength > 30) {
                    return "";
                }
                endToBlak = newTagLength - (endToBlak - 31);

                if (endToBlak == newTagLength) {
                    return doubleSharpMerged ? newTagSource : null;
                }
                alterStart = newTagLength;
            } else {
                // Keeps the part of the insertion before this run's end, minus the excess. For an
                // empty field and '#' plus 40 letters: run length 41, excess 10, alterStart 41, so
                // the first 31 chars are kept.
                endToBlak -= 31;
                alterStart = Math.max(0, endOffsetInSource - Math.max(0, endOffsetInSource - newTagLength - prefixLength) - prefixLength);
                endToBlak = alterStart - endToBlak;
            }
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            }
            // A negative cut means the excess reaches before the insertion, so trimming stops and
            // the chars kept so far are returned.
            if (endToBlak < 0) {
                break;
            }
            if (startBuild != endToBlak) {
                stringBuilder.append(newTagSource.subSequence(startBuild, endToBlak));
            }
            startBuild = alterStart;
        }

        if (stringBuilder == null) {
            return doubleSharpMerged ? newTagSource : null;
        }

        if (startBuild != newTagLength) {
            stringBuilder.append(newTagSource.subSequence(startBuild, newTagLength));
        }
        return stringBuilder.toString();
    }

    /**
     * Each span becomes an info whose name skips the leading '#' and whose positions mark the
     * name's start and end.
     */
    public List<HashTagInfo> extractTags(Editable editable) {
        HashTagSpan[] hashTagSpans = editable.getSpans(0, editable.length(), HashTagSpan.class);

        List<HashTagInfo> tags = new ArrayList<>();
        for (HashTagSpan sp : hashTagSpans) {
            int hashEndIndex = editable.getSpanStart(sp) + 1;
            int tagEndIndex =  editable.getSpanEnd(sp);
            HashTagInfo info = new HashTagInfo(hashEndIndex, tagEndIndex);
            info.setId(sp.getTagId());
            info.setName(editable.subSequence(hashEndIndex, tagEndIndex).toString());
            info.setRecommendType(sp.getRecommendType());
            tags.add(info);
        }
        return tags;
    }

    /**
     * Clears and re-applies spans between the tag bounds around the edit, or over the whole text
     * when that range is empty. For "hi #abc" with a caret at 7 the range is (3, 7) and "#abc" is
     * spanned again.
     */
    public Pair<Integer, CharSequence> rebuildTagSpans(Editable editable, int start, int end) {
        String source = editable.toString();
        int tagStart = start;
        int tagEnd = end;
        Pair<Integer, Integer> expandRange = expandTagRange(source, start, end, null);
        if (expandRange.first != null && expandRange.second != null) {
            tagStart = expandRange.first;
            tagEnd = expandRange.second;
        }

        if (tagStart == tagEnd) {
            tagStart = 0;
            tagEnd = editable.length();
        }
        Matcher expandMatcher = TAG_PATTERN.matcher(editable.subSequence(tagStart, tagEnd));

        int processStart =  -1, processEnd = -1;

        HashTagSpan[] spans = editable.getSpans(tagStart, tagEnd, HashTagSpan.class);
        for (HashTagSpan span : spans) {
            editable.removeSpan(span);
        }
        while (expandMatcher.find()) {
            processStart = tagStart + expandMatcher.start();
            processEnd = tagStart + expandMatcher.end();
            applySpan(editable, processStart, processEnd, expandMatcher.group());
        }
        // Returns the last tag's start and text only when it ends exactly at the edit end;
        // otherwise null.
        if (processEnd == end) {
            return new Pair<Integer, CharSequence>(processStart, editable.subSequence(processStart, processEnd));
        }
        return null;
    }
}
