/*
 * String tags for where a screen was opened from; FROM_ABOUT and FROM_USER_CENTER match
 * SuggestionActivity's default from value and the value it compares against.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

public class StatConst {
    public static final String FROM_ABOUT = "about";
    public static final String FROM_DISEASE = "disease_detail";
    public static final String FROM_NEWS = "news_detail";
    public static final String FROM_POSSIBLE_DISEASE = "possible";
    public static final String FROM_PROBLEM = "ask_answer";
    public static final String FROM_SEARCH = "search";
    public static final String FROM_USER_CENTER = "mat_user_center";
}
