// Stand-in for the A/B SDK's random delay: a number in [0, max), 0 when max is not positive.
package com.alibaba.ut.abtest.internal.util;

import java.util.Random;

public class RandomDelayUtils {

    private static final Random RANDOM = new Random();

    public static int randomInt(int max) {
        return max <= 0 ? 0 : RANDOM.nextInt(max);
    }
}
