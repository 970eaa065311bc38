/*
 * Classifies Android input type values so callers can tell email-style fields and password-style
 * fields apart.
 */
package com.prilanor.fancykey.keyboard;

import android.text.InputType;

/**
 * utils for inpiuttype check
 * 
 */
public final class InputTypeChecks implements InputType {

	private static final int[] SPECIAL_VALUES = new int[] { TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
			TYPE_TEXT_VARIATION_PASSWORD, TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
			TYPE_TEXT_VARIATION_WEB_PASSWORD };

	private static boolean isAlternateType(int variation) {
		return variation == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_WEB_PASSWORD);
	}

	private static boolean isNumericFlag(int variation) {
		return variation == (TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD);
	}

	private static boolean isPhoneLike(int variation) {
		return variation == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
	}

	private static boolean isUriLike(int variation) {
		return variation == TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
	}

	/**
	 * Compares the raw value without masking, so it is true only for exactly one of the two bare
	 * variation constants.
	 */
	public static boolean isSpecialType(int inputType) {
		return inputType == TYPE_TEXT_VARIATION_EMAIL_ADDRESS || isUriLike(inputType);
	}

	public static boolean isPasswordLike(int inputType) {
		// Masking with 0xFFF keeps the class and variation bits and drops the flag bits, so a text
		// password field carrying extra flags still matches.
		inputType &= 0xFFF;

		return isPhoneLike(inputType) || isAlternateType(inputType)
				|| isNumericFlag(inputType);
	}

	public static boolean isVisiblePasswordLike(int inputType) {
		inputType &= 0xFFF;

		return inputType == (TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	}

}
