package com.galviza.lannetro.effect.items.makeup;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupFacialItems {

    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        // 不可修改的默认所有数据
        DEFAULT_VALUE = Collections.unmodifiableMap(new HashMap<EffectItemType, ComposerNode>() {
            {
                put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
                put(EffectItemType.MAKEUP_FACIAL_01, new ComposerNode(0x60800, "facial/xiurong01", "Internal_Makeup_Facial", 0.3f));
                put(EffectItemType.MAKEUP_FACIAL_02, new ComposerNode(0x60800, "facial/xiurong02", "Internal_Makeup_Facial", 0.3f));
                put(EffectItemType.MAKEUP_FACIAL_03, new ComposerNode(0x60800, "facial/xiurong03", "Internal_Makeup_Facial", 0.3f));
                put(EffectItemType.MAKEUP_FACIAL_04, new ComposerNode(0x60800, "facial/xiurong04", "Internal_Makeup_Facial", 0.3f));
            }
        });
    }

    /**
     * A lookup for MAKEUP_FACIAL_02 returns the "facial/xiurong02" node with 0.3f.
     */
    public static ComposerNode getMakeupFacialItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
