package fr.elnobex.ladepeche.retrofit.response;

/**
 * Gson envelope of a registration: the user calls' envelope, whose "response" holds the user, or
 * its "errors" when it is refused.
 */
public class SimplifiedDataUser extends DataUser {
}
