/*
 * Opens the floor plan from the drawer and tests it through the GoogleMap that SupportMapFragment
 * hands over. The first test counts the markers, checks that a tile is drawn, clicks a marker to
 * fill the booth header, and uses the header's bookmark button to store a favorite on the server.
 * The second test clears SupportMapFragment's static playServicesAvailable flag, so the host gets
 * no map and must finish with a toast. It sets the flag back afterwards because the flag outlives
 * the test.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StartFlowDriver;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorMapTest {

    @Test
    public void theMapPlacesTheBoothsAndTheHeaderBookmarksOne() throws Exception {
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "Floor plan");
        Activity host = StartFlowDriver.nextPlain(main);
        ExhibitorMapFragment fragment = (ExhibitorMapFragment) ((ExhibitorMapFragmentActivity) host)
                .getSupportFragmentManager().findFragmentByTag(BaseFragment.MAIN_FRAGMENT_TAG);
        final GoogleMap map = ((SupportMapFragment) fragment.getChildFragmentManager()
                .findFragmentById(R.id.exhibitor_map_container)).getMap();
        await("a marker per booth", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One marker is expected for each of the two booths.
                return map.getMarkers().size() == 2;
            }
        });
        // The plan's tile at the base zoom (21 - 4) has the booths drawn in it.
        TileProvider tiles = map.getTileOverlays().get(0).getTileProvider();
        // At zoom 17 each side of the map has 2^17 tiles, so x = y = 1 << 16 is the tile at the
        // map's centre. It must be a real tile, not NO_TILE.
        assertNotSame(TileProvider.NO_TILE, tiles.getTile(1 << 16, 1 << 16, 17));

        // A1 (left 100) lies west of A2 (left 400).
        Marker a = map.getMarkers().get(0);
        Marker b = map.getMarkers().get(1);
        // Marker order is not fixed, so the marker further west, the one with the smaller
        // longitude, is taken as A1.
        map.clickMarker(a.getPosition().longitude < b.getPosition().longitude ? a : b);
        View header = host.findViewById(R.id.exhibitor_map_booth_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Orbit Labs", ((TextView) header.findViewById(R.id.maps_booth_header_name)).getText().toString());
        assertEquals("Booth A1", ((TextView) header.findViewById(R.id.maps_booth_header_location)).getText().toString());
        assertEquals("Hall A", ((TextView) header.findViewById(R.id.maps_booth_header_level)).getText().toString());

        header.findViewById(R.id.maps_booth_header_bookmark_button).performClick();
        await("the booth's exhibitor bookmarked on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The favorite is stored under the exhibitor's item id 221, which the header's
                // bookmark button looks up from the selected booth.
                return !EventServer.store().where("Favorites", "ItemId", "221").isEmpty();
            }
        });
    }

    @Test
    public void withoutPlayServicesTheFloorPlanSaysSoAndCloses() throws Exception {
        BaseNavigationDrawerFragmentActivity main = StartFlowDriver.openFromDrawer("501", "Floor plan");
        // The map fragment then hands over no map.
        SupportMapFragment.playServicesAvailable = false;
        try {
            Activity host = StartFlowDriver.nextPlain(main);
            assertTrue(host.isFinishing());
            assertEquals(host.getString(R.string.no_map_levels), ShadowToast.getTextOfLatestToast());
        } finally {
            // Reset in finally, so the static flag is true again even when an assertion fails.
            SupportMapFragment.playServicesAvailable = true;
        }
    }
}
