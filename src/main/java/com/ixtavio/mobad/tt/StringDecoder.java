/*
 * Maps status and tag codes to short labels, building each label on every call by XOR-ing a slice
 * of the shared key table with a constant that differs per call.
 */
package com.ixtavio.mobad.tt;

public final class StringDecoder {

	private static short[] keys = new short[]{7648, 2730, 7927, 6242, 736};

	public static final String getStatusLabel(int status) {
		switch (status) {
			case 2:
			case 3:
			case 4:
			case 5:
				return decode(1, 2,2715);
			default:
				return decode(0, 1,7633);
		}
	}

	public static final String getTagLabel(int tag) {
		switch (tag) {
			case 4:
				return decode(3, 4, 6224);
			case 5:
				return decode(2, 3, 7872);
			case 2:
			case 3:
				return decode(4, 5, 721);
			default:
				return "";
		}
	}

	/**
	 * Returns e - s characters, XOR-ing keys[s] through keys[e - 1] with k, so e equal to s would
	 * give an empty string.
	 */
	private static String decode(int s, int e, int k) {
		char[] c = new char[e - s];

		for (int i = 0; i < e - s; ++i) {
			c[i] = (char) (keys[s + i] ^ k);
		}

		return new String(c);
	}
}
