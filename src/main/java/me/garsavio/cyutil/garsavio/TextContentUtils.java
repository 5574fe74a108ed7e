/*
 * Formats whole or fractional prices as display strings; every variant shows zero as 免费.
 */
package me.garsavio.cyutil.garsavio;

public class TextContentUtils {

    public static String formatPrice(int price) {
        // Negative prices are not special-cased: -5 gives ￥-5.
        return (price == 0) ? "免费" : ("￥" + price);
    }

    public static String formatPrice1(int price) {
        // Positive values give e.g. "3 元", and any negative value is shown as "1 元".
        return price > 0 ? String.format("%d 元", price) : (price == 0 ? "免费" : "1 元");
    }

    public static String formatPrice(double price) {
        if (price == 0) {
            return "免费";
        } else {
            // Whole values reuse the int version, so 3.0 shows as ￥3 while 3.5 stays ￥3.5.
            if ((int) price == price) {
                return formatPrice((int) price);
            } else {
                return "￥" + price;
            }
        }
    }

    public static String formatPrice1(double price) {
        // Values beyond int range fail the cast test and are printed by %s, e.g. 3e9 shows as
        // "3.0E9 元"; negatives still give "1 元".
        return (int) price == price ? formatPrice1((int) price) : price > 0 ? String.format("%s 元", price) :
                (price == 0 ? "免费" : "1 元");
    }
}
