/*
 * Turns small HTML-like markup into styled Android text by finding literal tags with indexOf
 * rather than parsing. fromHtmlWithLocalCSS maps class names inside span tags to fixed colours or
 * a larger size. getSpannable strips span tags and strikes through those mentioning line-through.
 * getFontSizeSpannable strips font tags and sizes their content from a number in the tag, and
 * setURLSpan swaps URLSpans for LinkedTagSpan. Each scanner expects every opening tag to have a
 * closing '>' and a matching end tag, with no nesting.
 */
package me.garsavio.cyutil.garsavio;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;

@Deprecated
public class SpannableUtility {

    public static SpannableStringBuilder fromHtmlWithLocalCSS(Context context, String string) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.text_large);
        return fromHtmlWithLocalCSS(context, string, size, Color.parseColor("#061218"));
    }

    public static SpannableStringBuilder fromHtmlWithLocalCSS(
            Context context,
            String string, int textSize, int defaultColor) {
        // Only these exact self-closing forms become breaks; <p/> becomes a blank line.
        String ss = string.replaceAll("<p/>", "\n\n");
        ss = ss.replaceAll("<br/>", "\n");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Trimming after the replacement also drops newlines made from a leading or trailing <p/>
        // or <br/>.
        string = ss.trim();
        int index = 0;
        int styleStart = 0;
        final int TEXTSIZE_HUGE = context.getResources().getDimensionPixelSize(R.dimen.text_huge);
        // Each pass copies the plain text before a <span in the default style, then the span body
        // in a style picked from the tag. If '>' or "</span>" is missing, indexOf returns -1 and
        // substring throws.
        while ((index = string.indexOf("<span", styleStart)) >= 0) {
            if (index - styleStart > 0) {
                stringBuilder.append(getSpannable(string.substring(styleStart, index), defaultColor, textSize, context));
            }
            int spanStart = index;
            index = string.indexOf(">", index);
            // style runs from "<span" up to but not including '>', so class names and any other
            // attribute text are searched.
            String style = string.substring(spanStart, index);
            styleStart = index;
            // The body ends at the first "</span>", so a nested span would close the outer one
            // early.
            index = string.indexOf("</span>", index + 1);
            String content = string.substring(styleStart + 1, index);
            styleStart = index + "</span>".length();
            // Checks run in this order and the first substring hit wins; e.g. class="redText"
            // gives red at the normal size, while largeText25 uses a fixed dark colour at
            // text_huge.
            if (style.contains("greenText") || style.contains("dsGreenText")) {
                stringBuilder.append(getSpannable(content, Color.parseColor("#63b60f"), textSize, context));
            } else if (style.contains("blueText")) {
                stringBuilder.append(getSpannable(content, Color.parseColor("#76aceb"), textSize, context));
            } else if (style.contains("grey")) {
                stringBuilder.append(getSpannable(content, Color.parseColor("#9f9f9f"), textSize, context));
            } else if (style.contains("redText")) {
                stringBuilder.append(getSpannable(content, Color.parseColor("#ff0000"), textSize, context));
            } else if (style.contains("largeText25")) {
                stringBuilder.append(getSpannable(content, Color.parseColor("#061218"), TEXTSIZE_HUGE, context));
            } else if (style.contains("brownText")) {
                stringBuilder.append(getSpannable(content, Color.parseColor("#fd6817"), textSize, context));
            } else if (style.contains("s-hl")) {
                stringBuilder.append(getSpannable(content, Color.parseColor("#e82d02"), textSize, context));
            } else {
                // default color
                stringBuilder.append(getSpannable(content, defaultColor, textSize, context));
            }
        }
        // Text after the last </span> gets the default style; e.g. a<span
        // class="redText">b</span>c yields a, red b, then c.
        if (string.length() - styleStart > 0) {
            index = string.length();
            stringBuilder.append(getSpannable(string.substring(styleStart, index), defaultColor, textSize, context));
        }
        return stringBuilder;
    }

    public static int getRelativeFontSize(Context context, float fontsize) {
        DeviceUtils deviceUtils = DeviceUtils.getInstance(context);
        // Multiplies by DeviceUtils' getScreenDensity and truncates toward zero, e.g. 2.0 × 14.5
        // gives 29.
        return (int) (deviceUtils.getScreenDensity() * fontsize);
    }


    public static SpannableStringBuilder getSpannable(String string) {
        string = string.trim();
        int index = 0;
        int styleStart = 0;
        StringBuilder tempStringbuilder = new StringBuilder();
        List<Pair<Integer, Integer>> strikeThroughRecorder = new ArrayList<Pair<Integer, Integer>>();
        // Tags are removed and only their bodies kept; start and end are offsets in the stripped
        // text, so the spans line up after removal.
        while ((index = string.indexOf("<span", styleStart)) >= 0) {
            tempStringbuilder.append(string.substring(styleStart, index));
            int start = tempStringbuilder.length();
            int tagEnd = string.indexOf(">", index);
            String style = string.substring(index, tagEnd);
            index = string.indexOf("</span>", index);
            String content = string.substring(tagEnd + 1, index);
            tempStringbuilder.append(content);
            int end = tempStringbuilder.length();
            styleStart = index + "</span>".length();
            // The tag is lowercased, so LINE-THROUGH also matches, and other spans just lose their
            // tags. E.g. x<span style="text-decoration:line-through">9</span> becomes x9 with
            // offsets 1 to 2 struck.
            if (style.toLowerCase().contains("line-through")) {
                strikeThroughRecorder.add(new Pair<Integer, Integer>(start, end));
            }
        }
        // Text after the last </span>, or the whole string when there is no span, is appended
        // unchanged.
        tempStringbuilder.append(string.substring(styleStart));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tempStringbuilder.toString());
        for (Pair<Integer, Integer> temp : strikeThroughRecorder) {
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge unstruck.
            stringBuilder.setSpan(new StrikethroughSpan(), temp.first, temp.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    private static SpannableString getSpannable(String string, int color, int textSize, Context context) {
        SpannableString spannableString = new SpannableString(string);
        // INCLUSIVE_INCLUSIVE lets text later inserted at either end take on the same size and
        // colour.
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder setURLSpan(Spanned spanned, LinkedTagSpan.OnLinkedTagClickListener listener) {
        URLSpan[] spans =
                spanned.getSpans(0, spanned.length(), URLSpan.class);
        // The copy loses every span, so any styling in the input is dropped and only links come
        // back.
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        ssb.clearSpans();
        for (URLSpan span : spans) {

            // Offsets come from the original spanned, since the copy has no spans left to query.
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            CharSequence sequence = spanned.subSequence(start, end);
            // Each link becomes a LinkedTagSpan with the same URL and covered text, so clicks go
            // only to the listener.
            LinkedTagSpan tagSpan = new LinkedTagSpan(span.getURL(), sequence, listener);
            ssb.setSpan(tagSpan, spanned.getSpanStart(span),
                    spanned.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    public static SpannableStringBuilder getFontSizeSpannable(String string, Context context) {
        string = string.trim();
        int index = 0;
        int fontStart = 0;
        StringBuilder tempStringbuilder = new StringBuilder();
        List<Pair<Integer, Pair<Integer, Integer>>> strikeThroughRecorder =
                new ArrayList<Pair<Integer, Pair<Integer, Integer>>>();
        // Captures the first quoted run of digits in the tag, e.g. size="20".
        Pattern pattern = Pattern.compile("\"(\\d+)\"");
        while ((index = string.indexOf("<font", fontStart)) >= 0) {
            tempStringbuilder.append(string.substring(fontStart, index));
            int start = tempStringbuilder.length();
            int tagEnd = string.indexOf(">", index);
            String style = string.substring(index, tagEnd);
            Matcher matcher = pattern.matcher(style);
            // The base is text_large; a number n scales it to base × n / 15 with integer division,
            // e.g. base 30 and size 20 give 40. Without a number the base is kept, and a digit run
            // too long for an int makes parseInt throw.
            int newFontSize = context.getResources().getDimensionPixelSize(R.dimen.text_large);
            if (matcher.find()) {
                String extractedSize = matcher.group(1);
                int change = Integer.parseInt(extractedSize);
                newFontSize = newFontSize * change / 15;
            }
            index = string.indexOf("</font>", index);
            String content = string.substring(tagEnd + 1, index);
            tempStringbuilder.append(content);
            int end = tempStringbuilder.length();
            fontStart = index + "</font>".length();
            // Every font tag gets a size span, even one with no number.
            strikeThroughRecorder.add(new Pair<Integer, Pair<Integer, Integer>>(
                    newFontSize, new Pair<Integer, Integer>(start, end)));
        }
        tempStringbuilder.append(string.substring(fontStart));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tempStringbuilder.toString());
        for (Pair<Integer, Pair<Integer, Integer>> temp : strikeThroughRecorder) {
            stringBuilder.setSpan(new AbsoluteSizeSpan(temp.first), temp.second.first, temp.second.second,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return stringBuilder;
    }

    private static SpannableString getSpannable(String string, int textSize, Context context) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), 0, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
