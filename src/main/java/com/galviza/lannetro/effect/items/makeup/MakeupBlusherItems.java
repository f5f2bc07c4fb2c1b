/*
 * Maps each blusher EffectItemType, plus TYPE_CLOSE, to a preset ComposerNode. The table is built
 * once when the class loads, and after that it is only read through getMakeupBlusherItems. Every
 * blusher entry uses the same hex constant, node name and 0.30f value, and differs only in its
 * path.
 */
package com.galviza.lannetro.effect.items.makeup;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupBlusherItems {

    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        // 不可修改的默认所有数据
        DEFAULT_VALUE = Collections.unmodifiableMap(new HashMap<EffectItemType, ComposerNode>() {
            {
                put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
                put(EffectItemType.MAKEUP_BLUSHER_01, new ComposerNode(0x60200, "blush/weixun", "Internal_Makeup_Blusher", 0.30f));
                put(EffectItemType.MAKEUP_BLUSHER_02, new ComposerNode(0x60200, "blush/richang", "Internal_Makeup_Blusher", 0.30f));
                put(EffectItemType.MAKEUP_BLUSHER_03, new ComposerNode(0x60200, "blush/mitao", "Internal_Makeup_Blusher", 0.30f));
                put(EffectItemType.MAKEUP_BLUSHER_04, new ComposerNode(0x60200, "blush/tiancheng", "Internal_Makeup_Blusher", 0.30f));
                put(EffectItemType.MAKEUP_BLUSHER_05, new ComposerNode(0x60200, "blush/qiaopi", "Internal_Makeup_Blusher", 0.30f));
                put(EffectItemType.MAKEUP_BLUSHER_06, new ComposerNode(0x60200, "blush/xinji", "Internal_Makeup_Blusher", 0.30f));
                put(EffectItemType.MAKEUP_BLUSHER_07, new ComposerNode(0x60200, "blush/shaishang", "Internal_Makeup_Blusher", 0.30f));
            }
        });
    }

    /**
     * Returns the stored node itself, so repeated calls share one instance. MAKEUP_BLUSHER_03
     * gives the "blush/mitao" node, while a key from another category, or null, gives null.
     */
    public static ComposerNode getMakeupBlusherItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
