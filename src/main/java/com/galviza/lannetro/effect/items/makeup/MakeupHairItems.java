package com.galviza.lannetro.effect.items.makeup;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupHairItems {

    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        // 不可修改的默认所有数据
        DEFAULT_VALUE = Collections.unmodifiableMap(new HashMap<EffectItemType, ComposerNode>() {
            {
                put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
                // Unlike the other makeup tables, hair entries pass an empty string as the third
                // argument and use 0.5f, the highest value among these tables.
                put(EffectItemType.MAKEUP_HAIR_01, new ComposerNode(0x60500, "hair/anlan", "", 0.5f));
                put(EffectItemType.MAKEUP_HAIR_02, new ComposerNode(0x60500, "hair/molv", "", 0.5f));
                put(EffectItemType.MAKEUP_HAIR_03, new ComposerNode(0x60500, "hair/shenzong", "", 0.5f));
            }
        });
    }

    /**
     * Returns null for an unlisted key.
     */
    public static ComposerNode getMakeupHairItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
