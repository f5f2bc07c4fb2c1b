package com.galviza.lannetro.effect.items.makeup;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupEyebrowItems {

    /**
     * Holds an unmodifiable view, so any put or remove through it throws
     * UnsupportedOperationException, and the anonymous HashMap behind it is referenced nowhere
     * else.
     */
    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        // 不可修改的默认所有数据
        DEFAULT_VALUE = Collections.unmodifiableMap(new HashMap<EffectItemType, ComposerNode>() {
            {
                put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
                put(EffectItemType.MAKEUP_EYEBROW_01, new ComposerNode(0x60700, "eyebrow/BR01", "Internal_Makeup_Brow", 0.30f));
                put(EffectItemType.MAKEUP_EYEBROW_02, new ComposerNode(0x60700, "eyebrow/BK01", "Internal_Makeup_Brow", 0.30f));
                put(EffectItemType.MAKEUP_EYEBROW_03, new ComposerNode(0x60700, "eyebrow/BK02", "Internal_Makeup_Brow", 0.30f));
                put(EffectItemType.MAKEUP_EYEBROW_04, new ComposerNode(0x60700, "eyebrow/BK03", "Internal_Makeup_Brow", 0.30f));
            }
        });
    }

    /**
     * Returns null for any key outside the five listed, such as MAKEUP_BLUSHER_01 or null, and
     * puts no default node in its place.
     */
    public static ComposerNode getMakeupEyebrowItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
