/*
 * Holds a fixed table from face-beauty item types to their default ComposerNode settings and
 * returns the node for a type. The table is built once when the class loads and wrapped
 * unmodifiable, so no caller can add or replace entries.
 */
package com.galviza.lannetro.effect.items;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeautyFaceItems {
    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        Map<EffectItemType, ComposerNode> aMap = new HashMap<EffectItemType, ComposerNode>();
        // TYPE_CLOSE maps to a node built from -1 alone, not from a path, key and value like the
        // others.
        aMap.put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
        aMap.put(EffectItemType.BEAUTY_FACE_SMOOTH, new ComposerNode(
                0x10100,
                "beauty_Android_live",
                "smooth", 0.8f
        ));
        aMap.put(EffectItemType.BEAUTY_FACE_WHITEN, new ComposerNode(
                0x10200,
                "beauty_Android_live",
                "whiten", 0.3f
        ));
        aMap.put(EffectItemType.BEAUTY_FACE_SHARPEN, new ComposerNode(
                0x10300,
                "beauty_Android_live",
                "sharp", 0.32f
        ));
        DEFAULT_VALUE = Collections.unmodifiableMap(aMap);
    }

    /**
     * Returns null for any type other than the four keys above, including a null type.
     */
    public static ComposerNode getBeautyFaceItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
