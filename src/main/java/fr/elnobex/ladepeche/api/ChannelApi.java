package fr.elnobex.ladepeche.api;

/**
 * Channel loader of the cookie API. The screens keep a field of this type but the SSO build loads
 * its topics through SOArticleAPI.
 */
public class ChannelApi {

    private ChannelApiListener channelApiListener;

    public ChannelApi(ChannelApiListener channelApiListener) {
        this.channelApiListener = channelApiListener;
    }
}
