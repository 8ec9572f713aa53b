package fr.elnobex.ladepeche.retrofit.response;

import io.realm.RealmObject;

/**
 * Realm model of the customer (subscriber) number of a buyer without an SSO account.
 */
public class SOCustomerId extends RealmObject {

    private String customerId;

    public SOCustomerId() {
    }

    public SOCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }
}
