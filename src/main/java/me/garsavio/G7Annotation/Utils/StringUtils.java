package me.garsavio.G7Annotation.Utils;

public class StringUtils {

    /**
     * 32-char lowercase hex MD5 of the text, zero-padded.
     */
    public static String md5(String text) {
        return me.garsavio.cyutil.language.StringUtils.convertToMD5Format(text);
    }
}
