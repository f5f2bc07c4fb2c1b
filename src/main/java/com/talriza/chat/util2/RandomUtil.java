/*
 * Shares one Random to draw integers above a lower bound and up to an upper bound.
 */
package com.talriza.chat.util2;

import java.util.Random;

public class RandomUtil {
    private static Random random = new Random();

    /**
     * 在从min(不包含) - max(包含)之间取随机数
     */
    public static int nextInRange(int min, int max) {
        int result = 0;
        // Gives min+1 to max, so min 2 and max 5 give 3 to 5. If max ≤ min, nextInt throws
        // IllegalArgumentException.
        result = random.nextInt(max-min) +min +1;
        return result;
    }

}
