package com.galviza.lannetro.effect.items.makeup;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupPupilItems {

    /**
     * Holds only the seven listed keys, and its size never changes after the static block because
     * the unmodifiable view rejects writes.
     */
    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        // 不可修改的默认所有数据
        DEFAULT_VALUE = Collections.unmodifiableMap(new HashMap<EffectItemType, ComposerNode>() {
            {
                put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
                put(EffectItemType.MAKEUP_PUPIL_01, new ComposerNode(0x60400, "pupil/hunxuezong", "Internal_Makeup_Pupil", 0.4f));
                put(EffectItemType.MAKEUP_PUPIL_02, new ComposerNode(0x60400, "pupil/kekezong", "Internal_Makeup_Pupil", 0.4f));
                put(EffectItemType.MAKEUP_PUPIL_03, new ComposerNode(0x60400, "pupil/mitaofen", "Internal_Makeup_Pupil", 0.4f));
                put(EffectItemType.MAKEUP_PUPIL_04, new ComposerNode(0x60400, "pupil/shuiguanghei", "Internal_Makeup_Pupil", 0.4f));
                put(EffectItemType.MAKEUP_PUPIL_05, new ComposerNode(0x60400, "pupil/xingkonglan", "Internal_Makeup_Pupil", 0.4f));
                put(EffectItemType.MAKEUP_PUPIL_06, new ComposerNode(0x60400, "pupil/chujianhui", "Internal_Makeup_Pupil", 0.4f));
            }
        });
    }

    /**
     * Returns the shared stored node, so MAKEUP_PUPIL_05 yields the "pupil/xingkonglan" node with
     * 0.4f each time, while an unlisted key or null yields null. Callers must therefore handle
     * null before using the result.
     */
    public static ComposerNode getMakeupPupilItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
