/*
 * Holds one user's profile as a Realm-stored object: identity and contact strings, address, three
 * consent flags, avatar link, subscription data and a star count. The *_PROPERTY constants are the
 * JSON keys the deserializer looks each value up by, so a key changed here changes what it reads.
 * Every field is set through a plain setter with no check, so a field keeps whatever the caller
 * sets, null included. Only getFormattedBirthdate derives anything: it turns the stored birth date
 * into day-first display form.
 */
package fr.elnobex.ladepeche.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.realm.RealmObject;

/**
 * The <code>LDUser</code> class represents a user of the cookie API (/api/v1). It is read by
 * <code>LDUserDeserializer</code> from the JSON keys below, and stored in Realm by DataManager.
 */
public class LDUser extends RealmObject {

    //=====================================================================================================================================================================================
    // JSON PROPERTIES
    //=====================================================================================================================================================================================

    public static final String ID_PROPERTY = "id";
    public static final String MAIL_PROPERTY = "email";
    public static final String CIVILITY_PROPERTY = "civility";
    public static final String FIRST_NAME_PROPERTY = "firstname";
    public static final String LAST_NAME_PROPERTY = "lastname";
    public static final String PSEUDO_PROPERTY = "username";
    public static final String BIRTH_DATE_PROPERTY = "birthday";
    public static final String CITY_PROPERTY = "city";
    /**
     * The only key with a hyphen; it must match the JSON exactly, since lookups by name are exact.
     */
    public static final String CITY_SEARCH_PROPERTY = "city-search";
    public static final String ZIPCODE_PROPERTY = "zipcode";
    public static final String NEWSLETTER_PROPERTY = "newsletter";
    public static final String DEPECHE_COMMUNICATION_PROPERTY = "depeche_communication";
    /**
     * The JSON key is "partners", while the field and its accessors say "Partenaries".
     */
    public static final String PARTENARIES_PROPERTY = "partners";
    public static final String PICTURE_PROPERTY = "avatar";
    public static final String SUBSCRIPTION_PROPERTY = "subscription";
    public static final String SUBSCRIPTION_LABEL_PROPERTY = "subscription_label";
    /**
     * Read as an int; the field stays 0 when the key is absent.
     */
    public static final String STARS_PROPERTY = "stars";

    //====================================================================================================================================
    // PROPRIETES
    //====================================================================================================================================

    private String userId;
    private String mail;
    private String civility;
    private String firstName;
    private String lastName;
    private String pseudo;
    /**
     * Birth date, "yyyy-MM-dd".
     */
    private String birthDate;
    private String city;
    private String citySearch;
    private String zipcode;
    /**
     * The three consent flags default to false, which is also what the deserializer gives for an
     * absent, null or non-true value.
     */
    private boolean subscribedToNewsLetter;
    private boolean subscribedToDepecheCommunication;
    private boolean subscribedToPartenaries;
    private String pictureLink;
    /**
     * "free" for a user without subscription.
     */
    private String subscription;
    private String subscriptionLabel;
    private int stars;

    /**
     * Realm needs a public no-argument constructor on a RealmObject subclass; the deserializer
     * also creates users through it.
     */
    public LDUser() {
    }

    //====================================================================================================================================
    // ACCESSEURS
    //====================================================================================================================================

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getCivility() {
        return civility;
    }

    public void setCivility(String civility) {
        this.civility = civility;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Birth date as the profile form takes it ("dd/MM/yyyy"), or null without a valid date.
     */
    public String getFormattedBirthdate() {
        // A user with no birth date gives null instead of throwing from parse.
        if (birthDate == null) {
            return null;
        }
        try {
            // New formatters are built on each call, so no SimpleDateFormat state is shared
            // between calls. parse reads from the start and ignores trailing text:
            // "1990-03-07T00:00" still gives 7 March 1990. It is lenient by default, so
            // out-of-range parts roll over: "1990-13-01" becomes 1 January 1991.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).parse(birthDate);
            // Example: "1990-03-07" is parsed and printed as "07/03/1990".
            return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date);
        } catch (ParseException e) {
            // Text that doesn't parse from its start, such as "" or "07/03/1990", gives null, the
            // same as having no date.
            return null;
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCitySearch() {
        return citySearch;
    }

    public void setCitySearch(String citySearch) {
        this.citySearch = citySearch;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public boolean isSubscribedToNewsLetter() {
        return subscribedToNewsLetter;
    }

    public void setSubscribedToNewsLetter(boolean subscribedToNewsLetter) {
        this.subscribedToNewsLetter = subscribedToNewsLetter;
    }

    public boolean isSubscribedToDepecheCommunication() {
        return subscribedToDepecheCommunication;
    }

    public void setSubscribedToDepecheCommunication(boolean subscribedToDepecheCommunication) {
        this.subscribedToDepecheCommunication = subscribedToDepecheCommunication;
    }

    public boolean isSubscribedToPartenaries() {
        return subscribedToPartenaries;
    }

    public void setSubscribedToPartenaries(boolean subscribedToPartenaries) {
        this.subscribedToPartenaries = subscribedToPartenaries;
    }

    public String getPictureLink() {
        return pictureLink;
    }

    public void setPictureLink(String pictureLink) {
        this.pictureLink = pictureLink;
    }

    public String getSubscription() {
        return subscription;
    }

    /**
     * Stored as received; nothing here checks that it is "free" or any other known value.
     */
    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getSubscriptionLabel() {
        return subscriptionLabel;
    }

    public void setSubscriptionLabel(String subscriptionLabel) {
        this.subscriptionLabel = subscriptionLabel;
    }

    public int getStars() {
        return stars;
    }

    /**
     * No range check: any int, negative included, is kept.
     */
    public void setStars(int stars) {
        this.stars = stars;
    }
}
