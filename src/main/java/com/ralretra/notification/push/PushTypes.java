/*
 * Maps short push key strings to integer types. pushTypeOf checks "~~"-separated groups in a fixed
 * order and returns the code of the first group with an exact match, falling back to 1. The nested
 * classes do the same kind of lookup for single flags.
 */
package com.ralretra.notification.push;

public abstract class PushTypes {

	/**
	 * For example, "gc_lm" returns 6, while "lm", which no group lists, falls back to 1. A null
	 * key also gives 1, since equals never matches null.
	 */
	public static int pushTypeOf(String naaFlag) {
		if (isToken("mc~~ic", naaFlag)) {
			return 0;
		}
		else if (isToken("tm~~vm~~gm~~am", naaFlag)) {
			return 1;
		}
		else if (isToken("vn", naaFlag)) {
			return 2;
		}
		else if (isToken("cj", naaFlag)) {
			return 3;
		}
		else if (isToken("gc_ng~~gc_tm~~gc_vm~~gc_gm~~gc_am~~gc_lm", naaFlag)) {
			return 6;
		}
		else {
			return 1;
		}
	}

	/**
	 * The reference list is split again on each call, and the comparison is exact and
	 * case-sensitive.
	 */
	private static boolean isToken(final String referenceToken, final String naaFlag) {
		final String[] tokens = referenceToken.split("~~");
		for (final String token : tokens) {
			if (token.equals(naaFlag)) return true;
		}
		return false;
	}

	public static final class PushFlags extends PushTypes {

		public static boolean isIc(final String flag) {
			if ("ic".equals(flag)) return true;
			else if ("mc".equals(flag)) return false;
			else return false;
		}
	}

	public static final class LegacyPushTypes extends PushTypes {

		public static int legacyTypeOf(final String flag) {
			if ("tm".equals(flag)) return -1;
			else if ("gm".equals(flag)) return 0;
			else if ("vm".equals(flag)) return 1;
			else if ("am".equals(flag)) return 2;
			else if ("lm".equals(flag)) return 3;
			else return -1;
		}
	}

	public static final class GcPushTypes extends PushTypes {

		public static int gcTypeOf(final String flag) {
			if ("gc_tm".equals(flag)) return -1;
			else if ("gc_gm".equals(flag)) return 0;
			else if ("gc_vm".equals(flag)) return 1;
			else if ("gc_am".equals(flag)) return 2;
			else if ("gc_lm".equals(flag)) return 3;
			else return -1;
		}
	}


}
