/*
 * Exercises RealmManager's static storage for the connected user and the device location. The user
 * test writes a user, reads back its id and category, then stores null and expects null back. The
 * location test expects null before any write. After two writes it expects only the second
 * location, so each write replaces the one before.
 */
package fr.elnobex.ladepeche.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.elnobex.ladepeche.retrofit.model.SOUser;

@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {

    @Test
    public void connectedUserIsStoredReadBackAndCleared() {
        SOUser user = new SOUser();
        user.setId("100001");
        user.setCategory("free");
        RealmManager.setSOConnectedUser(user);

        SOUser stored = RealmManager.getSOConnectedUser();
        assertEquals("100001", stored.getId());
        assertEquals("free", stored.getCategory());

        RealmManager.setSOConnectedUser(null);
        assertNull(RealmManager.getSOConnectedUser());
    }

    @Test
    public void deviceLocationKeepsTheLastOne() {
        assertNull(RealmManager.getDeviceLocation());
        RealmManager.setDeviceLocation(location(43.6045, 1.4440));
        RealmManager.setDeviceLocation(location(43.9289, 2.1464));

        Location stored = RealmManager.getDeviceLocation();
        assertEquals(43.9289, stored.getLatitude(), 1e-9);
        assertEquals(2.1464, stored.getLongitude(), 1e-9);
    }

    /**
     * Only latitude and longitude are set, since those are all the assertions compare; the
     * provider name plays no part.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
