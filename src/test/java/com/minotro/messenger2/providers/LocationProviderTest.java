/*
 * Checks how LocationProvider hands location fixes to its listeners. Every registered listener
 * gets each fix, a listener added later gets the last fix at once, removed listeners get nothing,
 * and a listener may remove itself during its own callback. Without permission nothing arrives
 * until permission is granted and a retry, which the test waits 3 seconds for, goes through. Fixes
 * come from moveTo, and time is moved on with waitFor.
 */
package com.minotro.messenger2.providers;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.minotro.messenger2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.minotro.messenger2.TestSupport.LAT;
import static com.minotro.messenger2.TestSupport.LNG;
import static com.minotro.messenger2.TestSupport.moveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Location updates through the Play services stand-in, from the platform's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    private LocationProvider provider;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        provider = LocationProvider.getInstance();
    }

    /**
     * Records every fix it receives, in order, so tests can count the fixes and read their
     * coordinates.
     */
    private static class Fixes implements LocationListener {
        final List<Location> locations = new ArrayList<>();

        @Override
        public void onLocationChanged(Location location) {
            locations.add(location);
        }
    }

    @Test
    public void fixesReachEveryListenerAndLateListenersGetTheLastAtOnce() {
        TestSupport.grantLocation();
        Fixes first = new Fixes();
        Fixes second = new Fixes();
        // addListener returns the provider, which is what lets the two calls be chained.
        provider.addListener(first).addListener(second);
        moveTo(LAT, LNG);
        assertEquals(LAT, first.locations.get(0).getLatitude(), 1e-9);
        assertEquals(LAT, second.locations.get(0).getLatitude(), 1e-9);

        Fixes late = new Fixes();
        provider.addListener(late);
        // late receives the stored fix inside addListener itself, with no new move in between.
        assertEquals(LNG, late.locations.get(0).getLongitude(), 1e-9);
        assertEquals(LAT, provider.getLastKnownLocation().getLatitude(), 1e-9);

        provider.removeListener(first);
        provider.removeListener(second);
        provider.removeListener(late);
        // Once every listener is gone, this move is not picked up: lastLocation still holds LAT,
        // and first still has only its one fix.
        moveTo(LAT + 1, LNG);
        assertEquals(LAT, provider.lastLocation.getLatitude(), 1e-9);
        assertEquals(1, first.locations.size());
    }

    @Test
    public void listenersMayLeaveFromTheirOwnCallback() {
        TestSupport.grantLocation();
        List<Fixes> leaving = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            leaving.add(new Fixes() {
                @Override
                public void onLocationChanged(Location location) {
                    super.onLocationChanged(location);
                    // Removing itself from inside onLocationChanged must neither throw nor make
                    // the other listener miss the fix. After the second move, each listener still
                    // holds exactly one fix.
                    provider.removeListener(this);
                }
            });
            provider.addListener(leaving.get(i));
        }
        moveTo(LAT, LNG);
        moveTo(LAT + 1, LNG);
        assertEquals(1, leaving.get(0).locations.size());
        assertEquals(1, leaving.get(1).locations.size());
    }

    @Test
    public void withoutPermissionTheRequestIsRetriedEvery3Seconds() {
        // A fix already exists before the listener is added, yet without permission the provider
        // reports no last location. The next move reaches no one, even 3 seconds later.
        moveTo(LAT, LNG);
        Fixes fixes = new Fixes();
        provider.addListener(fixes);
        assertNull(provider.getLastKnownLocation());
        moveTo(LAT + 1, LNG);
        TestSupport.waitFor(3000);
        assertEquals(0, fixes.locations.size());

        TestSupport.grantLocation();
        // After permission is granted, the 3-second wait lets the retried request succeed. The
        // move to LAT + 3 is then the first fix the listener sees, so earlier fixes are not
        // replayed.
        TestSupport.waitFor(3000);
        moveTo(LAT + 3, LNG);
        assertEquals(LAT + 3, fixes.locations.get(0).getLatitude(), 1e-9);
        assertEquals(LAT + 3, provider.getLastKnownLocation().getLatitude(), 1e-9);
    }
}
