/*
 * Holds a read-only table from the two reshape item types, plus TYPE_CLOSE, to their default
 * ComposerNode settings, built once when the class loads.
 */
package com.galviza.lannetro.effect.items;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeautyReshapeItems {
    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        Map<EffectItemType, ComposerNode> aMap = new HashMap<EffectItemType, ComposerNode>();
        // TYPE_CLOSE maps to a node built from -1 alone, the same as in BeautyFaceItems.
        aMap.put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
        // Both reshape defaults start at 0.0, unlike the face-beauty items.
        aMap.put(EffectItemType.BEAUTY_RESHAPE_NOSE_LEAN,
                new ComposerNode(0x20700,
                        "reshape_live",
                        "Internal_Deform_Nose", 0.0f));
        aMap.put(EffectItemType.BEAUTY_RESHAPE_WHITEN_TEETH,
                new ComposerNode(0x21400,
                        "beauty_4Items",
                        "BEF_BEAUTY_WHITEN_TEETH", 0.0f));

        DEFAULT_VALUE = Collections.unmodifiableMap(aMap);
    }

    /**
     * Any other type, or a null one, yields null.
     */
    public static ComposerNode getBeautyReshapeItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
