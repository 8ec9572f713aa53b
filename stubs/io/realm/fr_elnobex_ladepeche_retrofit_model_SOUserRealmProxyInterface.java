// Stand-in for the interface Realm Java's annotation processor generates for the model SOUser (its realmGet$/
// realmSet$ accessors, which SOUser implements on its own fields). Part of the io.realm stand-in (Realm.java).
package io.realm;

import fr.elnobex.ladepeche.retrofit.model.SOAvatar;
import fr.elnobex.ladepeche.retrofit.model.SOSubscriberId;

public interface fr_elnobex_ladepeche_retrofit_model_SOUserRealmProxyInterface {

    public SOAvatar realmGet$avatar();
    public String realmGet$birthday();
    public String realmGet$category();
    public String realmGet$categoryLabel();
    public String realmGet$city();
    public String realmGet$email();
    public String realmGet$emailValidationStatus();
    public String realmGet$enabled();
    public String realmGet$firstname();
    public String realmGet$id();
    public String realmGet$inseeCode();
    public String realmGet$lastname();
    public RealmList<String> realmGet$optinNewsletters();
    public String realmGet$postalCode();
    public int realmGet$status();
    public RealmList<SOSubscriberId> realmGet$subscriberIds();
    public String realmGet$subscriber_id();
    public String realmGet$title();
    public int realmGet$type();
    public String realmGet$username();
    public String realmGet$validationKey();
    public void realmSet$avatar(SOAvatar avatar);
    public void realmSet$birthday(String birthday);
    public void realmSet$category(String category);
    public void realmSet$categoryLabel(String categoryLabel);
    public void realmSet$city(String city);
    public void realmSet$email(String email);
    public void realmSet$emailValidationStatus(String emailValidationStatus);
    public void realmSet$enabled(String enabled);
    public void realmSet$firstname(String firstname);
    public void realmSet$id(String id);
    public void realmSet$inseeCode(String inseeCode);
    public void realmSet$lastname(String lastname);
    public void realmSet$optinNewsletters(RealmList<String> optinNewsletters);
    public void realmSet$postalCode(String postalCode);
    public void realmSet$status(int status);
    public void realmSet$subscriberIds(RealmList<SOSubscriberId> subscriberIds);
    public void realmSet$subscriber_id(String subscriber_id);
    public void realmSet$title(String title);
    public void realmSet$type(int type);
    public void realmSet$username(String username);
    public void realmSet$validationKey(String validationKey);
}
