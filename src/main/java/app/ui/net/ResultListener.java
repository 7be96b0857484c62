/*
 * Two callbacks: a text body for success, an int code for failure.
 */
package app.ui.net;

/**
 * Answer of an HTTP request: the body on success, the status (or -1 when unreachable) on error.
 */
public interface ResultListener {

    void onSuccess(String msg);

    void onError(int code);
}
