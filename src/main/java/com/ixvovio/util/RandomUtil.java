/*
 * Returns pseudo-random ints in [0, bound) from one lazily created, time-seeded Random shared by
 * all callers.
 */
package com.ixvovio.util;

import java.util.Random;

public class RandomUtil {
	private static Random random = null;

	public static int randomInt(int bound) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}

		return (random.nextInt() & Integer.MAX_VALUE) % bound;
	}
}
