package fr.elnobex.ladepeche.api;

/**
 * Result of an API call. Both methods may be called off the UI thread.
 */
public interface GlobalApiListener {

    void onSuccess(Object o);

    void onError(String message);
}
