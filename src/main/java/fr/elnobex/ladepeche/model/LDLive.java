package fr.elnobex.ladepeche.model;

import io.realm.RealmObject;

/**
 * Live data of the cookie API, as stored in Realm (RealmManager.getLive).
 */
public class LDLive extends RealmObject {
}
