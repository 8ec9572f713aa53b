package fr.elnobex.ladepeche.retrofit.model;

import io.realm.RealmObject;

/**
 * Realm model of the authentication settings of the configuration; the app stores it and reads none of its values.
 */
public class SOAuthentication extends RealmObject {
}
