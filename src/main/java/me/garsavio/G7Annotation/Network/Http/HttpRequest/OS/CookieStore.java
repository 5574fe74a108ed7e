package me.garsavio.G7Annotation.Network.Http.HttpRequest.OS;

/**
 * The cookie store type of the pre-API-9 cookie classes. The app runs on API 14 and up, where
 * java.net has these classes, so this one is java.net.CookieStore under the name its callers use.
 */
public interface CookieStore extends java.net.CookieStore {
}
