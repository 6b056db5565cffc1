/*
 * Converts ASCII letters between cases by arithmetic on char codes, leaving digits, symbols and
 * non-ASCII characters unchanged. Each method returns the same String instance when nothing needed
 * converting.
 */
package com.valretec.smartdna.util;

/**
 * String 관련
 * String strString 을 대문자, 소문자로 반환
 * 특수 문자와 숫자는 로직에서 제외
 *
 */

public class AppString {

    public static String toUpperCase (String strString) {
        AppLog.e("strString : "+strString);
        final int nStartLetterSmall = 97;
        final int nEndLetterSmall = 122;
        final int nStartLetterCapital = 65;

        boolean bUpperCase = false;
        // A null argument throws NullPointerException here. An empty string skips the loop and is
        // returned as is.
        char[] aChar = strString.toCharArray();

        for (int i = 0; i != aChar.length; i++) {
            if (nStartLetterSmall <= aChar[i] && nEndLetterSmall >= aChar[i]) {
                // Shifts a lowercase code down by 32, e.g. 'b' (98) becomes 65 + 98 - 97 = 66,
                // which is 'B'.
                aChar[i] = (char) (nStartLetterCapital + aChar[i] - nStartLetterSmall);
                bUpperCase = true;
            }
        }

        if (bUpperCase) {
            strString = new String(aChar);
        }

        return strString;
    }

    public static String toLowerCase (String strString) {
        AppLog.e("strString : "+strString);
        final int nStartLetterSmall = 97;
        final int nStartLetterCapital = 65;
        final int nEndLetterCapital = 90;

        boolean bLowerCase = false;
        char[] aChar = strString.toCharArray();

        for (int i = 0; i != aChar.length; i++) {
            if (nStartLetterCapital <= aChar[i] && nEndLetterCapital >= aChar[i]) {
                // Shifts an uppercase code up by 32, e.g. 'C' (67) becomes 97 + 67 - 65 = 99,
                // which is 'c'.
                aChar[i] = (char) (nStartLetterSmall + aChar[i] - nStartLetterCapital);
                bLowerCase = true;
            }
        }

        if (bLowerCase) {
            strString = new String(aChar);
        }

        return strString;
    }
}
