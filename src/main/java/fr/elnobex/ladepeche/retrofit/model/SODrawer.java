package fr.elnobex.ladepeche.retrofit.model;

import io.realm.RealmObject;

/**
 * Realm model of the drawer menu of the configuration; the app stores it and reads none of its values.
 */
public class SODrawer extends RealmObject {
}
