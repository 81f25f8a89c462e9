/*
 * Concatenates its arguments in order through one StringBuilder; a null element appears as "null".
 */
package com.syvotix.ieltsatoefl.util;

public class U_String {

    public static String builder(String... strings) {
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            sb.append(s);
        }
        return sb.toString();
    }
}
