package com.galviza.lannetro.effect.items.makeup;

import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.EffectItemType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MakeupEyeshadowItems {

    private static final Map<EffectItemType, ComposerNode> DEFAULT_VALUE;

    static {
        // 不可修改的默认所有数据
        DEFAULT_VALUE = Collections.unmodifiableMap(new HashMap<EffectItemType, ComposerNode>() {
            {
                // TYPE_CLOSE maps to a node built from -1 alone, and each makeup table creates its
                // own such node, so these are separate instances.
                put(EffectItemType.TYPE_CLOSE, new ComposerNode(-1));
                // Eyeshadow entries use 0.4f, above the 0.30f of blusher and eyebrow, and changing
                // one row here changes only that preset.
                put(EffectItemType.MAKEUP_EYESHADOW_01, new ComposerNode(0x60600, "eyeshadow/dadizong", "Internal_Makeup_Eye", 0.4f));
                put(EffectItemType.MAKEUP_EYESHADOW_02, new ComposerNode(0x60600, "eyeshadow/wanxiahong", "Internal_Makeup_Eye", 0.4f));
                put(EffectItemType.MAKEUP_EYESHADOW_03, new ComposerNode(0x60600, "eyeshadow/shaonvfen", "Internal_Makeup_Eye", 0.4f));
                put(EffectItemType.MAKEUP_EYESHADOW_04, new ComposerNode(0x60600, "eyeshadow/qizhifen", "Internal_Makeup_Eye", 0.4f));
                put(EffectItemType.MAKEUP_EYESHADOW_05, new ComposerNode(0x60600, "eyeshadow/meizihong", "Internal_Makeup_Eye", 0.4f));
                put(EffectItemType.MAKEUP_EYESHADOW_06, new ComposerNode(0x60600, "eyeshadow/jiaotangzong", "Internal_Makeup_Eye", 0.4f));
                put(EffectItemType.MAKEUP_EYESHADOW_07, new ComposerNode(0x60600, "eyeshadow/yuanqiju", "Internal_Makeup_Eye", 0.4f));
                put(EffectItemType.MAKEUP_EYESHADOW_08, new ComposerNode(0x60600, "eyeshadow/naichase", "Internal_Makeup_Eye", 0.4f));
            }
        });
    }

    public static ComposerNode getMakeupEyeshadowItems(EffectItemType key) {
        return DEFAULT_VALUE.get(key);
    }
}
