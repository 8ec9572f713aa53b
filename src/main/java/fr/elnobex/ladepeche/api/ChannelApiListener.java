/*
 * Callback that receives one channel once it has been loaded.
 */
package fr.elnobex.ladepeche.api;

import fr.elnobex.ladepeche.model.LDChannel;

public interface ChannelApiListener {

    void onChannelReceived(LDChannel channel);
}
