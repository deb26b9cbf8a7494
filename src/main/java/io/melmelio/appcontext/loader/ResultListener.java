package io.melmelio.appcontext.loader;

/**
 * Abstract interface for AsyncTask result callbacks
 */
public interface ResultListener {
    /**
     * publisher is the canonical class name of the task that produced result.
     */
    void onResult(String publisher, Object result);
}
