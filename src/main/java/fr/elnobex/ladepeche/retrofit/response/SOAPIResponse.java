package fr.elnobex.ladepeche.retrofit.response;

/**
 * Answer of a password reset; the app reads only its HTTP status.
 */
public class SOAPIResponse {
}
