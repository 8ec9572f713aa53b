package fr.elnobex.ladepeche.model;

import java.util.List;

/**
 * Comment list of an article from the cookie API, read with
 * <code>LDCommentDeserializer.getGsonComments()</code>.
 */
public class LDCommentResponse {

    private List<LDComment> comments;

    public List<LDComment> getComments() {
        return comments;
    }
}
