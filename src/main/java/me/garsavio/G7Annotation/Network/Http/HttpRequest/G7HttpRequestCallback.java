package me.garsavio.G7Annotation.Network.Http.HttpRequest;

/**
 * Callbacks of a request sent through G7HttpClient; all are called on the main thread.
 */
public interface G7HttpRequestCallback {
    void onRequestStart();

    void onRequestReturn(G7HttpResponse response);

    void onRequestProgress(Integer... values);

    void onRequestCancelled(G7HttpResponse response);
}
