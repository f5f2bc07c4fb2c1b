/*
 * Maps integer indices 0 to 46 to default ComposerNode settings for beauty, reshape and makeup
 * items, built once when the class loads and wrapped read-only. Within each group the entries
 * share the same first number, third string and float default, and differ only in the path. Keys
 * run without gaps, so a new item takes index 47 unless the others are renumbered.
 */
package com.galviza.lannetro.effect.items;

import com.galviza.lannetro.effect.model.ComposerNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BeautyItems {
    private static final Map<Integer, ComposerNode> DEFAULT_VALUE;

    static {
        Map<Integer, ComposerNode> aMap = new HashMap<Integer, ComposerNode>();
        // Indices 0 to 2 repeat the smooth, whiten and sharp entries of BeautyFaceItems with
        // identical values; they are separate objects, so a changed default must be edited in both
        // tables.
        aMap.put(0, new ComposerNode(
                0x10100,
                "beauty_Android_live",
                "smooth", 0.8f
        ));
        aMap.put(1, new ComposerNode(
                0x10200,
                "beauty_Android_live",
                "whiten", 0.3f
        ));
        aMap.put(2, new ComposerNode(
                0x10300,
                "beauty_Android_live",
                "sharp", 0.32f
        ));

        // Indices 3 and 4 likewise copy the two BeautyReshapeItems entries, including their 0.0
        // defaults.
        aMap.put(3, new ComposerNode(
                0x20700,
                "reshape_live",
                "Internal_Deform_Nose", 0.0f
        ));

        aMap.put(4, new ComposerNode(
                0x21400,
                "beauty_4Items",
                "BEF_BEAUTY_WHITEN_TEETH", 0.0f
        ));

        // Indices 5 to 11 are seven blush entries sharing 0x60200, Internal_Makeup_Blusher and
        // 0.3; only the part of the path after blush/ differs.
        aMap.put(5, new ComposerNode(
                0x60200,
                "blush/weixun",
                "Internal_Makeup_Blusher", 0.3f
        ));
        aMap.put(6, new ComposerNode(
                0x60200,
                "blush/richang",
                "Internal_Makeup_Blusher", 0.3f
        ));
        aMap.put(7, new ComposerNode(
                0x60200,
                "blush/mitao",
                "Internal_Makeup_Blusher", 0.3f
        ));
        aMap.put(8, new ComposerNode(
                0x60200,
                "blush/tiancheng",
                "Internal_Makeup_Blusher", 0.3f
        ));
        aMap.put(9, new ComposerNode(
                0x60200,
                "blush/qiaopi",
                "Internal_Makeup_Blusher", 0.3f
        ));
        aMap.put(10, new ComposerNode(
                0x60200,
                "blush/xinji",
                "Internal_Makeup_Blusher", 0.3f
        ));
        aMap.put(11, new ComposerNode(
                0x60200,
                "blush/shaishang",
                "Internal_Makeup_Blusher", 0.3f
        ));

        // Indices 12 to 21 hold ten lip entries sharing 0x60100, Internal_Makeup_Lips and 0.3.
        aMap.put(12, new ComposerNode(
                0x60100,
                "lip/fuguhong",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(13, new ComposerNode(
                0x60100,
                "lip/shaonvfen",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(14, new ComposerNode(
                0x60100,
                "lip/yuanqiju",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(15, new ComposerNode(
                0x60100,
                "lip/xiyouse",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(16, new ComposerNode(
                0x60100,
                "lip/xiguahong",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(17, new ComposerNode(
                0x60100,
                "lip/sironghong",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(18, new ComposerNode(
                0x60100,
                "lip/zangjuse",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(19, new ComposerNode(
                0x60100,
                "lip/meizise",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(20, new ComposerNode(
                0x60100,
                "lip/shanhuse",
                "Internal_Makeup_Lips", 0.3f
        ));
        aMap.put(21, new ComposerNode(
                0x60100,
                "lip/doushafen",
                "Internal_Makeup_Lips", 0.3f
        ));

        // Indices 22 to 25 are four facial entries with 0x60800 and 0.3, their paths numbered
        // xiurong01 to xiurong04.
        aMap.put(22,
                new ComposerNode(0x60800,
                        "facial/xiurong01",
                        "Internal_Makeup_Facial", 0.3f));

        aMap.put(23,
                new ComposerNode(0x60800,
                        "facial/xiurong02",
                        "Internal_Makeup_Facial", 0.3f));

        aMap.put(24,
                new ComposerNode(0x60800,
                        "facial/xiurong03",
                        "Internal_Makeup_Facial", 0.3f));

        aMap.put(25,
                new ComposerNode(0x60800,
                        "facial/xiurong04",
                        "Internal_Makeup_Facial", 0.3f));

        // Indices 26 to 31 are six pupil entries sharing 0x60400 and a higher default of 0.4.
        aMap.put(26,
                new ComposerNode(0x60400,
                        "pupil/hunxuezong",
                        "Internal_Makeup_Pupil", 0.4f));

        aMap.put(27,
                new ComposerNode(0x60400,
                        "pupil/kekezong",
                        "Internal_Makeup_Pupil", 0.4f));

        aMap.put(28,
                new ComposerNode(0x60400,
                        "pupil/mitaofen",
                        "Internal_Makeup_Pupil", 0.4f));


        aMap.put(29,
                new ComposerNode(0x60400,
                        "pupil/shuiguanghei",
                        "Internal_Makeup_Pupil", 0.4f));

        aMap.put(30,
                new ComposerNode(0x60400,
                        "pupil/xingkonglan",
                        "Internal_Makeup_Pupil", 0.4f));

        aMap.put(31,
                new ComposerNode(0x60400,
                        "pupil/chujianhui",
                        "Internal_Makeup_Pupil", 0.4f));

        // Indices 32 to 34 are three hair entries with 0x60500 and 0.5; unlike every other group,
        // their third argument is an empty string.
        aMap.put(32,
                new ComposerNode(0x60500,
                        "hair/anlan",
                        "", 0.5f));

        aMap.put(33,
                new ComposerNode(0x60500,
                        "hair/molv",
                        "", 0.5f));

        aMap.put(34,
                new ComposerNode(0x60500,
                        "hair/shenzong",
                        "", 0.5f));

        // Indices 35 to 42 are eight eyeshadow entries with 0x60600 and 0.4.
        aMap.put(35,
                new ComposerNode(0x60600,
                        "eyeshadow/dadizong",
                        "Internal_Makeup_Eye", 0.4f));

        aMap.put(36,
                new ComposerNode(0x60600,
                        "eyeshadow/wanxiahong",
                        "Internal_Makeup_Eye", 0.4f));

        aMap.put(37,
                new ComposerNode(0x60600,
                        "eyeshadow/shaonvfen",
                        "Internal_Makeup_Eye", 0.4f));

        aMap.put(38,
                new ComposerNode(0x60600,
                        "eyeshadow/qizhifen",
                        "Internal_Makeup_Eye", 0.4f));

        aMap.put(39,
                new ComposerNode(0x60600,
                        "eyeshadow/meizihong",
                        "Internal_Makeup_Eye", 0.4f));

        aMap.put(40,
                new ComposerNode(0x60600,
                        "eyeshadow/jiaotangzong",
                        "Internal_Makeup_Eye", 0.4f));

        aMap.put(41,
                new ComposerNode(0x60600,
                        "eyeshadow/yuanqiju",
                        "Internal_Makeup_Eye", 0.4f));

        aMap.put(42,
                new ComposerNode(0x60600,
                        "eyeshadow/naichase",
                        "Internal_Makeup_Eye", 0.4f));

        // Indices 43 to 46 are four eyebrow entries with 0x60700 and 0.3; 46 is the highest key in
        // the table.
        aMap.put(43,
                new ComposerNode(0x60700,
                        "eyebrow/BR01",
                        "Internal_Makeup_Brow", 0.3f));

        aMap.put(44,
                new ComposerNode(0x60700,
                        "eyebrow/BK01",
                        "Internal_Makeup_Brow", 0.3f));

        aMap.put(45,
                new ComposerNode(0x60700,
                        "eyebrow/BK02",
                        "Internal_Makeup_Brow", 0.3f));

        aMap.put(46,
                new ComposerNode(0x60700,
                        "eyebrow/BK03",
                        "Internal_Makeup_Brow", 0.3f));



        // After wrapping, put or remove throws UnsupportedOperationException, so the defaults
        // cannot change at runtime; each lookup returns the same stored ComposerNode instance to
        // every caller.
        DEFAULT_VALUE = Collections.unmodifiableMap(aMap);
    }

    /**
     * Returns null for any key outside 0 to 46, including a null key, so callers must check the
     * result before using the node.
     */
    public static ComposerNode getBeautyItems(Integer key) {
        return DEFAULT_VALUE.get(key);
    }
}
