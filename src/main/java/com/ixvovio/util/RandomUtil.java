package com.ixvovio.util;

import java.util.Random;

public class RandomUtil {
	private static Random random = null;

	public static int randomInt(int digit) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}

		int abs = random.nextInt() & Integer.MAX_VALUE;

		int random1 = abs % digit;

		return random1;
	}
}
