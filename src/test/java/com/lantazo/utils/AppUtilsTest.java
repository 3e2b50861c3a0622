/*
 * Pins AppUtils' input rules with plain JUnit. It covers name validation, free text that must
 * start with a letter, phone numbers, and the amount text of nDigitFractionConversion.
 */
package com.lantazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The name, phone and amount rules of AppUtils that sign-up, profile and the donation banners rest on. */
public class AppUtilsTest {
    @Test
    public void aNameStartsWithALetterAndHoldsOnlyNameCharacters() {
        // Letters including accented ones, an apostrophe, a hyphen, spaces and a period pass. A
        // leading digit, a leading space or an underscore fails.
        assertTrue(AppUtils.isNameValid("Zoë O'Neil-Smith Jr."));
        assertFalse(AppUtils.isNameValid("1Anna"));
        assertFalse(AppUtils.isNameValid(" Anna"));
        assertFalse(AppUtils.isNameValid("Anna_2"));
    }

    @Test
    public void aTextStartingWithALetterMayNotHoldALineBreak() {
        // Digits, a slash and punctuation after the first letter are allowed. A newline anywhere,
        // or a first character that is not a letter, fails.
        assertTrue(AppUtils.ifStartsWithAlplaCharacterAndDontHaveAnyNewLine("Shop 24/7!"));
        assertFalse(AppUtils.ifStartsWithAlplaCharacterAndDontHaveAnyNewLine("Shop\n24"));
        assertFalse(AppUtils.ifStartsWithAlplaCharacterAndDontHaveAnyNewLine("24 Shop"));
    }

    @Test
    public void aPhoneNumberMustBeGivenAndLookLikeOne() {
        assertFalse(AppUtils.isValidPhoneNumber(""));
        assertTrue(AppUtils.isValidPhoneNumber("+44 7700 900123"));
        assertFalse(AppUtils.isValidPhoneNumber("call me"));
    }

    @Test
    public void fractionDigitsAreCutNotRounded() {
        // With 2 digits, 12.349 becomes 12.34 rather than 12.35. 0.5 keeps its single digit with
        // no padding to 0.50.
        assertEquals("12.34", AppUtils.nDigitFractionConversion(12.349, 2));
        assertEquals("0.5", AppUtils.nDigitFractionConversion(0.5, 2));
    }

    @Test
    public void wholeAmountsLoseTheirFractionAndZeroIsEmpty() {
        assertEquals("250", AppUtils.nDigitFractionConversion(250.0, 2));
        // A zero amount yields an empty string, not "0".
        assertEquals("", AppUtils.nDigitFractionConversion(0.0, 2));
        assertEquals("12000000", AppUtils.nDigitFractionConversion(1.2E7, 2)); // no "1.2E7" to split
    }
}
