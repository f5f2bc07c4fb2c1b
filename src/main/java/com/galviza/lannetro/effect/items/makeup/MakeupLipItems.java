package com.galviza.lannetro.effect.items.makeup;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupLipItems {

    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        // 不可修改的默认所有数据
        DEFAULT_VALUE = Collections.unmodifiableMap(new HashMap<EffectItemType, ComposerNode>() {
            {
                put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
                put(EffectItemType.MAKEUP_LIP_01, new ComposerNode(0x60100, "lip/fuguhong", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_02, new ComposerNode(0x60100, "lip/shaonvfen", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_03, new ComposerNode(0x60100, "lip/yuanqiju", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_04, new ComposerNode(0x60100, "lip/xiyouse", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_05, new ComposerNode(0x60100, "lip/xiguahong", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_06, new ComposerNode(0x60100, "lip/sironghong", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_07, new ComposerNode(0x60100, "lip/zangjuse", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_08, new ComposerNode(0x60100, "lip/meizise", "Internal_Makeup_Lips", 0.3f));
                put(EffectItemType.MAKEUP_LIP_09, new ComposerNode(0x60100, "lip/shanhuse", "Internal_Makeup_Lips", 0.3f));
                // Every row shares the hex constant 0x60100, the name and 0.3f. A new lip preset
                // needs its own EffectItemType key, because a repeated key would make put
                // overwrite the earlier row.
                put(EffectItemType.MAKEUP_LIP_10, new ComposerNode(0x60100, "lip/doushafen", "Internal_Makeup_Lips", 0.3f));
            }
        });
    }

    public static ComposerNode getMakeupLipItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
