/*
 * Holds a user profile read from JSON by Gson and stored as a Realm object. Every public getter
 * and setter goes through the matching realmGet$ or realmSet$ accessor, which in this class reads
 * or writes the plain field. On a managed Realm proxy those accessors are overridden, so the same
 * public calls reach the database. A few helpers derive values instead of returning a field: the
 * first entry of the subscriber list, a long display form of the birthday, and a customer-id
 * wrapper built from the single subscriber_id string.
 */
package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import fr.elnobex.ladepeche.retrofit.response.SOCustomerId;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.fr_elnobex_ladepeche_retrofit_model_SOUserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SOUser extends RealmObject implements fr_elnobex_ladepeche_retrofit_model_SOUserRealmProxyInterface {

    @SerializedName("user_id")
    private String id;

    /**
     * Ordered list whose first element getMainSubscriberId returns as the main subscriber.
     */
    @SerializedName("subscriber_ids")
    RealmList<SOSubscriberId> subscriberIds;

    @SerializedName("pseudo")
    private String username;

    @SerializedName("title")
    private String title;

    @SerializedName("first_name")
    private String firstname;

    @SerializedName("last_name")
    private String lastname;

    @SerializedName("email")
    private String email;

    @SerializedName("email_validation_status")
    private String emailValidationStatus;

    @SerializedName("insee_code")
    private String inseeCode;

    @SerializedName("postal_code")
    private String postalCode;

    @SerializedName("city")
    private String city;

    /**
     * Kept as text; getLongFormattedBirthdate expects it to start with a yyyy-MM-dd date.
     */
    @SerializedName("birthday")
    private String birthday;

    @SerializedName("avatar")
    private SOAvatar avatar;

    /**
     * Both status and type are primitives, so a missing key yields 0 rather than null, and that
     * cannot be told apart from an explicit 0 in the payload.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("type")
    private int type;

    /**
     * The "actif" flag stays a String, so callers compare text rather than a boolean.
     */
    @SerializedName("actif")
    private String enabled;

    @SerializedName("validation_key")
    private String validationKey;

    @SerializedName("category")
    private String category;

    @SerializedName("category_label")
    private String categoryLabel;

    /**
     * Newsletter entries kept as plain strings; the getter returns this same list, not a copy.
     */
    @SerializedName("optin_newsletters")
    private RealmList<String> optinNewsletters;

    /**
     * Single subscriber id kept apart from subscriberIds; getCustomerId wraps this value, not the
     * list's first entry.
     */
    @SerializedName("subscriber_id")
    private String subscriber_id;

    public String getSubscriber_id() {
        return realmGet$subscriber_id();
    }

    public void setSubscriber_id(String subscriber_id) {
        realmSet$subscriber_id(subscriber_id);
    }

    public RealmList<String> getOptinNewsletters() {
        return realmGet$optinNewsletters();
    }

    public void setOptinNewsletters(RealmList<String> optinNewsletters) {
        realmSet$optinNewsletters(optinNewsletters);
    }

    /**
     * For a plain instance the instanceof test is false and nothing happens; when Realm builds a
     * proxy subclass, the context is injected here so the proxy's accessors can reach their stored
     * row.
     */
    public SOUser() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    /**
     * Returns null both when the list is null and when it is empty, so callers need a single null
     * check; for a list [A, B] it returns A.
     */
    public SOSubscriberId getMainSubscriberId() {
        if (realmGet$subscriberIds() != null && realmGet$subscriberIds().size() > 0) {
            return realmGet$subscriberIds().first();
        } else return null;
    }

    public RealmList<SOSubscriberId> getSubscriberIds() {
        return realmGet$subscriberIds();
    }

    public void setSubscriberIds(RealmList<SOSubscriberId> subscriberIds) {
        realmSet$subscriberIds(subscriberIds);
    }

    public String getUsername() {
        return realmGet$username();
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getFirstname() {
        return realmGet$firstname();
    }

    public void setFirstname(String firstname) {
        realmSet$firstname(firstname);
    }

    public String getLastname() {
        return realmGet$lastname();
    }

    public void setLastname(String lastname) {
        realmSet$lastname(lastname);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getEmailValidationStatus() {
        return realmGet$emailValidationStatus();
    }

    public void setEmailValidationStatus(String emailValidationStatus) {
        realmSet$emailValidationStatus(emailValidationStatus);
    }

    public String getInseeCode() {
        return realmGet$inseeCode();
    }

    public void setInseeCode(String inseeCode) {
        realmSet$inseeCode(inseeCode);
    }

    public String getPostalCode() {
        return realmGet$postalCode();
    }

    public void setPostalCode(String postalCode) {
        realmSet$postalCode(postalCode);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public String getBirthday() {
        return realmGet$birthday();
    }

    public void setBirthday(String birthday) {
        realmSet$birthday(birthday);
    }

    public SOAvatar getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(SOAvatar avatar) {
        realmSet$avatar(avatar);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getEnabled() {
        return realmGet$enabled();
    }

    public void setEnabled(String enabled) {
        realmSet$enabled(enabled);
    }

    public String getValidationKey() {
        return realmGet$validationKey();
    }

    public void setValidationKey(String validationKey) {
        realmSet$validationKey(validationKey);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public String getCategoryLabel() {
        return realmGet$categoryLabel();
    }

    public void setCategoryLabel(String categoryLabel) {
        realmSet$categoryLabel(categoryLabel);
    }

    /**
     * Rewrites the stored birthday from yyyy-MM-dd into day, full month name and year in the
     * device's default locale, so "1990-03-05" becomes "05 March 1990" under an English locale.
     * Both formatters are created per call, since SimpleDateFormat instances are not thread-safe.
     */
    public String getLongFormattedBirthdate() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        String formattedDate;
        try {
            // Parsing is lenient by default, so an out-of-range month such as "1990-13-05" rolls
            // over to January 1991 instead of failing.
            Date dateTemp = inputFormat.parse(realmGet$birthday());
            formattedDate = format.format(dateTemp);

        } catch (Exception e){
            e.printStackTrace();
            // Any exception from parsing is printed and turned into an empty string, so callers
            // get "" and never null.
            formattedDate = "";
        }
        return formattedDate;
    }

    /**
     * A new SOCustomerId is built on every call from subscriber_id, so two calls give distinct
     * objects holding the same value.
     */
    public SOCustomerId getCustomerId() {
        return new SOCustomerId(realmGet$subscriber_id());
    }

    /**
     * From here on, each realmGet$ and realmSet$ pair is the only code that touches a field
     * directly; the public accessors above route through them so that a managed proxy can
     * substitute its database reads and writes.
     */
    @Override
    public SOAvatar realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$birthday() {
        return birthday;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public String realmGet$categoryLabel() {
        return categoryLabel;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$emailValidationStatus() {
        return emailValidationStatus;
    }

    @Override
    public String realmGet$enabled() {
        return enabled;
    }

    @Override
    public String realmGet$firstname() {
        return firstname;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$inseeCode() {
        return inseeCode;
    }

    @Override
    public String realmGet$lastname() {
        return lastname;
    }

    @Override
    public RealmList<String> realmGet$optinNewsletters() {
        return optinNewsletters;
    }

    @Override
    public String realmGet$postalCode() {
        return postalCode;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    /**
     * Returns the list itself, so changes made through it show up in this object.
     */
    @Override
    public RealmList<SOSubscriberId> realmGet$subscriberIds() {
        return subscriberIds;
    }

    @Override
    public String realmGet$subscriber_id() {
        return subscriber_id;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public String realmGet$validationKey() {
        return validationKey;
    }

    /**
     * Setters assign without validation or copying: a RealmList passed in is stored by reference.
     */
    @Override
    public void realmSet$avatar(SOAvatar avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$birthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public void realmSet$categoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$emailValidationStatus(String emailValidationStatus) {
        this.emailValidationStatus = emailValidationStatus;
    }

    @Override
    public void realmSet$enabled(String enabled) {
        this.enabled = enabled;
    }

    @Override
    public void realmSet$firstname(String firstname) {
        this.firstname = firstname;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$inseeCode(String inseeCode) {
        this.inseeCode = inseeCode;
    }

    @Override
    public void realmSet$lastname(String lastname) {
        this.lastname = lastname;
    }

    @Override
    public void realmSet$optinNewsletters(RealmList<String> optinNewsletters) {
        this.optinNewsletters = optinNewsletters;
    }

    @Override
    public void realmSet$postalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$subscriberIds(RealmList<SOSubscriberId> subscriberIds) {
        this.subscriberIds = subscriberIds;
    }

    @Override
    public void realmSet$subscriber_id(String subscriber_id) {
        this.subscriber_id = subscriber_id;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }

    @Override
    public void realmSet$validationKey(String validationKey) {
        this.validationKey = validationKey;
    }
}
