/*
 * Runs MainScreen under Robolectric through Start, which grants the permissions it asks for and
 * feeds it GPS fixes. The tests then check the window's pixels, the sign texts, the shutter's
 * state and where each button leads. The last test instead arrives from SelectPlace with the
 * permissions already granted.
 */
package com.obvelin.milepost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import io.fotoapparat.Fotoapparat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * myLocation is static and can carry over between tests, so it is cleared to keep an earlier
     * fix from enabling the shutter or adding distances to the signs.
     */
    @Before
    public void noFixYet() {
        MainScreen.myLocation = null;
    }

    @Test
    public void startShowsTheCameraTheSignsAndBothButtons() throws Exception {
        MainScreen screen = Start.launch();
        Start.feed(screen, 51.5074, -0.1278, 0);
        Bitmap shot = BitmapFactory.decodeFile(Start.show(screen).getPath());
        View overlay = screen.findViewById(R.id.smartgl_view);
        // at receives the overlay's position in the window, then each button's in turn.
        int[] at = new int[2];
        overlay.getLocationInWindow(at);
        // 14 dp is 2 dp inside the first board, which starts 12 dp in from both the top and the
        // left.
        float density = screen.getResources().getDisplayMetrics().density;
        // The first sign's board at the top left, the camera beside it.
        assertEquals(MainScreen.SIGN_COLOUR, shot.getPixel(at[0] + (int) (14 * density),
                at[1] + (int) (14 * density)));
        // 4 px in from the overlay's right edge at half height is clear of the signs, which stack
        // from the left, so the camera frame shows there.
        assertEquals(Fotoapparat.FRAME_COLOUR, shot.getPixel(at[0] + overlay.getWidth() - 4,
                at[1] + overlay.getHeight() / 2));
        for (int id : new int[] { R.id.places, R.id.shutter }) {
            Button button = screen.findViewById(id);
            button.getLocationInWindow(at);
            assertTrue(button.isShown() && button.getText().length() > 0);
            // 4 px inside each button at half height must show the button itself, not the camera
            // frame.
            assertNotEquals(Fotoapparat.FRAME_COLOUR,
                    shot.getPixel(at[0] + 4, at[1] + button.getHeight() / 2));
        }
    }

    @Test
    public void eachFixPutsTheDistanceToEachChosenPlaceOnItsSign() {
        MainScreen screen = Start.launch();
        View shutter = screen.findViewById(R.id.shutter);
        // Before any fix, each sign is only the place name, in the order the chosen places come
        // back.
        assertEquals(Arrays.asList("London", "Paris", "Tokyo", "Rome"), screen.signs);
        assertFalse(shutter.isEnabled());

        Start.feed(screen, 51.5074, -0.1278, 0);
        // A fix at London's coordinates still gives 2 km, so with the rounding the stored point
        // lies between 1.5 and 2.5 km away.
        assertEquals(Arrays.asList("London  2 km", "Paris  343 km", "Tokyo  9587 km",
                "Rome  1437 km"), screen.signs);
        assertTrue(shutter.isEnabled());

        Start.feed(screen, 48.8566, 2.3522, 0);
        assertEquals("Paris  1 km", screen.signs.get(1));
        // drawSigns calls getCurrentPlaceData for each place on every fix; this checks that none
        // of those calls left anything open.
        SelectPlaceTest.assertNothingLeftOpenBy("getCurrentPlaceData");
    }

    @Test
    public void placesButtonOpensSelectPlace() {
        MainScreen screen = Start.launch();
        screen.findViewById(R.id.places).performClick();
        assertEquals(SelectPlace.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenPlaceHasItsSignOnTheMainScreenThatOpens() {
        SelectPlace select = Robolectric.buildActivity(SelectPlace.class).setup().get();
        shadowOf(select.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        ListView list = select.findViewById(R.id.list);
        // Row 0 is Shanghai, which is not yet chosen, so the tap chooses it and SelectPlace starts
        // MainScreen.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(select).getNextStartedActivity();

        // The screen is built from SelectPlace's intent, not through Start.launch, because launch
        // expects a permission request and none is made here.
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
        // Granted before, so nothing is asked, and the GPS is followed at once.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        Start.feed(screen, 31.23, 121.47, 0);
        // Index 4, since Shanghai comes after the four preset signs.
        assertEquals("Shanghai  0 km", screen.signs.get(4));
    }
}
