/*
 * Checks the format of a member attribute value before it is used: e-mails against a regular
 * expression, passwords against a minimum length, and nicknames against a length range. Any other
 * attribute passes.
 */
package com.brareno.core.internal.model;

import java.util.regex.Pattern;

public class MemberValidator {
    /**
     * The bounds are inclusive: a nickname of 2 or 12 characters passes, while 1 or 13 fails.
     */
    public final static int NICKNAME_LENGTH_MIN = 2;
    public final static int NICKNAME_LENGTH_MAX = 12;

    public final static int PASSWD_LENGTH_MIN = 6;

    private static Pattern emailCheckRegEx = Pattern.compile("^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@(?:\\w+\\.)+\\w+$");

    private static boolean isValidEmailFormat(String email) {
        boolean ret = emailCheckRegEx.matcher(email).matches();

        return ret;
    }

    /**
     * Returns false as soon as a check fails, and true otherwise. A null value fails for EMAIL,
     * PASSWORD and NICKNAME, but passes for any other attribute because the default branch checks
     * nothing.
     */
    public static boolean isValidMemberAttrFormat(MemberAttribute attr, String value) {
        switch (attr) {
            case EMAIL:
                if (value == null || value.length() < 0) {
                    return false;
                }
                if (!isValidEmailFormat(value)) {
                    return false;
                }
                break;
            case PASSWORD:
                // Example: "abcde" (5 characters) fails and "abcdef" (6 characters) passes. There
                // is no upper limit.
                if (value == null || value.length() < PASSWD_LENGTH_MIN) {
                    return false;
                }
                break;
            case NICKNAME:
                if (value == null || value.length() < NICKNAME_LENGTH_MIN || value.length() > NICKNAME_LENGTH_MAX) {
                    return false;
                }
                break;

            default:
                break;
        }
        return true;
    }
}
