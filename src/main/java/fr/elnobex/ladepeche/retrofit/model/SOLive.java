package fr.elnobex.ladepeche.retrofit.model;

import io.realm.RealmObject;

/**
 * Realm model of the live block of the configuration; the app stores it and reads none of its values.
 */
public class SOLive extends RealmObject {
}
