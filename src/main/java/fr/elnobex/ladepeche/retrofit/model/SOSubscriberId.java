package fr.elnobex.ladepeche.retrofit.model;

import io.realm.RealmObject;

/**
 * Realm model of one subscription number of a user (SOUser.subscriber_ids); the app reads none of
 * its values.
 */
public class SOSubscriberId extends RealmObject {
}
