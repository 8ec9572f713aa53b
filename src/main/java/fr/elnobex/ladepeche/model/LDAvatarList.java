package fr.elnobex.ladepeche.model;

import java.util.List;

/**
 * The avatar picture URLs a user can choose from (shown by AvatarListAdapter).
 */
public class LDAvatarList {

    private List<String> avatars;

    public List<String> getAvatars() {
        return avatars;
    }
}
