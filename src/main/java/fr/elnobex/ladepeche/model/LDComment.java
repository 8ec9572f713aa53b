package fr.elnobex.ladepeche.model;

import java.util.List;

/**
 * The <code>LDComment</code> class represents a comment.
 */
public class LDComment {

    //====================================================================================================================================
    // CONSTANTES
    //====================================================================================================================================

    public static final String COMMENT_SENT = "OK_NOTE_SENT";

    //=====================================================================================================================================================================================
    // JSON PROPERTIES
    //=====================================================================================================================================================================================

    public static final String ID_PROPERTY = "id";
    /**
     * These constants give the JSON keys; CREATED_AT_PROPERTY uses snake case although the field
     * is createdAt.
     */
    public static final String CONTENT_PROPERTY = "content";
    public static final String CUSTOMER_PROPERTY = "customer";
    public static final String CREATED_AT_PROPERTY = "created_at";
    public static final String RESPONSES_PROPERTY = "responses";

    //====================================================================================================================================
    // PROPRIETES
    //====================================================================================================================================

    /**
     * Comment identifier.
     */
    private String id;
    /**
     * Comment content.
     */
    private String content;
    /**
     * Comment author.
     */
    private LDUser customer;
    /**
     * Comment publication date.
     */
    private String createdAt;
    /**
     * Comment responses.
     */
    private List<LDComment> responses;

    //====================================================================================================================================
    // CONSTRUCTEUR
    //====================================================================================================================================

    /**
     * Initialize a new instance of the <code>LDComment</code> class.
     */
    public LDComment() {
    }

    /**
     * Initialize a new instance of the <code>LDComment</code> class.
     *
     * @param content   Comment content.
     * @param createdAt Publication date.
     * @param customer  Comment author.
     * @param responses Comment responses.
     */
    public LDComment(final String content, final String createdAt, final LDUser customer, final List<LDComment> responses) {
        // The pseudo is filled in on the caller's LDUser object itself, so the change is also seen
        // by anyone else holding that user.
        this.content = content;
        this.createdAt = createdAt;
        // A null customer throws NullPointerException here.
        if (customer.getPseudo() == null) {
            // A missing first or last name is formatted as "null", for example "null Dupont"; two
            // present names give "Jean Dupont".
            final String pseudo = String.format("%s %s", customer.getFirstName(), customer.getLastName());
            customer.setPseudo(pseudo);
        }
        this.customer = customer;
        this.responses = responses;
    }

    /**
     * Initialize a new instance of the <code>LDComment</code> class.
     *
     * @param content   Comment content.
     * @param createdAt Publication date.
     * @param customer  Comment author.
     */
    public LDComment(final String content, final String createdAt, final LDUser customer) {
        this.content = content;
        this.createdAt = createdAt;
        if (customer.getPseudo() == null) {
            final String pseudo = String.format("%s %s", customer.getFirstName(), customer.getLastName());
            customer.setPseudo(pseudo);
        }
        this.customer = customer;
        // Responses stay null rather than an empty list, so readers of getResponses() must check
        // for null.
        this.responses = null;
    }

    //====================================================================================================================================
    // ACCESSEURS
    //====================================================================================================================================

    /**
     * Get the comment identifier.
     *
     * @return The comment identifier.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Set the comment identifier.
     *
     * @param id A new identifier for the comment.
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Get the comment content.
     *
     * @return The comment content.
     */
    public String getContent() {
        return this.content;
    }

    /**
     * Set the comment content.
     *
     * @param content A new content for the comment.
     */
    public void setContent(final String content) {
        this.content = content;
    }

    /**
     * Get the comment author.
     *
     * @return The comment author.
     */
    public LDUser getCustomer() {
        return this.customer;
    }

    /**
     * Set the comment author.
     *
     * @param customer A new author for the comment.
     */
    public void setCustomer(final LDUser customer) {
        this.customer = customer;
    }

    /**
     * Get the comment publication date.
     *
     * @return The comment publication date.
     */
    public String getCreatedAt() {
        return this.createdAt;
    }

    /**
     * Set the comment publication date.
     *
     * @param createdAt A new date for the comment.
     */
    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Get the comment responses.
     *
     * @return The comment responses.
     */
    public List<LDComment> getResponses() {
        return this.responses;
    }

    /**
     * Set the comment responses.
     *
     * @param responses New responses for the comment.
     */
    public void setResponses(final List<LDComment> responses) {
        this.responses = responses;
    }
}
