/*
 * Stateless static helpers that test or reshape strings and single chars; each method stands alone
 * and none calls another, so they can be used in any order.
 */
package me.garsavio.cyutil.language;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 判断字符串中是否有包含空格或者换行的空白符
     */
    public static boolean isContainWhitespaceCharacter(String paramString) {
        boolean b = false;
        if (paramString != null) {
            // Uses find, so a single whitespace char anywhere (space, tab, newline) gives true;
            // null and empty strings give false.
            Pattern localPattern = Pattern.compile("\\s");
            Matcher localMatcher = localPattern.matcher(paramString);
            if (localMatcher.find())
                b = true;
            else
                b = false;
        }
        return b;
    }

    /**
     * 把字符转成MD5格式
     */
    public static String convertToMD5Format(String input) {
        String result = input;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] b = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte c : b) {
                // Masking with 0xff maps a negative byte into 0..255 so it prints as two hex
                // digits, e.g. -1 -> "ff" and 10 -> "0a"; the 16 digest bytes give 32 chars. If
                // anything throws, including on a null input, the input is returned unchanged.
                builder.append(String.format("%02x", c & 0xff));
            }
            result = builder.toString();
        } catch (Exception ex) {
        }
        return result;
    }

    public static boolean isEqual(String str1, String str2) {
        boolean str1Empty = TextUtils.isEmpty(str1);
        boolean str2Empty = TextUtils.isEmpty(str2);
        if (!str1Empty && !str2Empty){
            return str1.equals(str2);
        }
        // Reached only when at least one side is null or empty: two empties, e.g. null and "",
        // count as equal, while one empty side does not.
        return !(str1Empty ^ str2Empty);
    }

    public static String normalizePhoneNumber(String number) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(number);
        String phoneNum = m.replaceAll("");
        // Only the last 11 digits are kept, e.g. "(012) 345-678-901-23" -> "01234567890123" (14
        // digits) -> "34567890123".
        if (phoneNum.length() > 11)
            phoneNum = phoneNum.substring(phoneNum.length() - 11);
        return phoneNum;
    }

    public static boolean isCNChar(char ch) {
        return (ch >= 0x4E00 && ch <= 0x9FA5);
    }

    public static boolean isENChar(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    public static boolean isNumChar(char ch) {
        return (ch >= '0' && ch <= '9');
    }

}
