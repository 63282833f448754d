package com.rentevo.restaurant.glo.util;

/**
 * Initial-consonant (choseong) search for Korean names.
 */
public class HangulUtils {

	private static final int HANGUL_BEGIN = 0xAC00;
	private static final int HANGUL_END = 0xD7A3;
	// 중성 21개 x 종성 28개
	private static final int SYLLABLES_PER_INITIAL = 21 * 28;

	private static final String INITIAL_SOUNDS = "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e";

	/**
	 * Where the keyword holds a bare initial consonant (ㄱ..ㅎ), the syllable of the value at the
	 * same position is replaced by its initial consonant; every other character is kept. "김철수"
	 * with "김ㅊ" gives "김ㅊ수", with "ㄱㅊ" gives "ㄱㅊ수".
	 */
	public static String getHangulInitialSound(String value, String searchKeyword) {
		StringBuilder result = new StringBuilder(value.length());

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (i < searchKeyword.length() && INITIAL_SOUNDS.indexOf(searchKeyword.charAt(i)) >= 0 && c >= HANGUL_BEGIN && c <= HANGUL_END) {
				c = INITIAL_SOUNDS.charAt((c - HANGUL_BEGIN) / SYLLABLES_PER_INITIAL);
			}
			result.append(c);
		}
		return result.toString();
	}
}
