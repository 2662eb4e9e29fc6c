/*
 * Exercises SelectPlace under Robolectric: the full list and its ticks on a new database,
 * narrowing by search, ticking and unticking by tap, the cap on chosen places and the back key.
 * Each test builds a fresh SelectPlace and opens its own CurrentPlacesDataSource on it, so it can
 * check what was stored apart from what the list shows. MainScreenTest also uses
 * assertNothingLeftOpenBy.
 */
package com.obvelin.milepost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPlaceTest {

    private SelectPlace screen;
    private ListView list;
    private CurrentPlacesDataSource current;

    @Before
    public void openOnANewDatabase() {
        screen = Robolectric.buildActivity(SelectPlace.class).setup().get();
        list = screen.findViewById(R.id.list);
        // This separate data source on the screen's context reads the same database, so a choice
        // made by a tap shows up in isACurrentPlace.
        current = new CurrentPlacesDataSource(screen);
        current.open();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are read through toString, which gives a Place's name.
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    private List<String> ticked() {
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                ticked.add(list.getItemAtPosition(i).toString());
            }
        }
        return ticked;
    }

    private int tap(String name) {
        // The row is found by name in the list as it is shown now, so its position moves with any
        // search.
        int position = rows().indexOf(name);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return position;
    }

    /** Fails while something that the named method opened, such as a cursor, is still open. */
    static void assertNothingLeftOpenBy(String method) {
        // ShadowCloseGuard keeps an error, holding the stack of where the resource was opened, for
        // each guarded resource that was never closed; a frame in the named method, in any class,
        // fails the test.
        for (Throwable opened : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : opened.getStackTrace()) {
                assertNotEquals(opened.toString(), method, frame.getMethodName());
            }
        }
    }

    private Intent nextScreen() {
        return shadowOf(screen).getNextStartedActivity();
    }

    private void assertOpensMainScreen(Intent intent) {
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newDatabaseListsEveryPlaceInOrderWithTheFourPresetsTicked() {
        List<String> rows = rows();
        assertEquals(756, rows.size());
        assertEquals("Shanghai", rows.get(0));
        assertEquals("Northampton", rows.get(755));
        // Ticks come in list order, which is not the order in which MainScreen shows the same four
        // signs.
        assertEquals(Arrays.asList("Tokyo", "London", "Rome", "Paris"), ticked());
    }

    @Test
    public void searchNarrowsTheListAndTicksOnlyChosenPlaces() {
        ((EditText) screen.findViewById(R.id.editText)).setText("o");
        List<String> rows = rows();
        assertTrue(rows.size() > 111 && rows.size() < 756);
        for (String row : rows) {
            assertTrue(row, row.toLowerCase().contains("o"));
        }
        // Paris has no o, so only three of the presets stay ticked.
        assertEquals(Arrays.asList("Tokyo", "London", "Rome"), ticked());
    }

    @Test
    public void tappingAnUntickedPlaceChoosesItAndOpensMainScreen() {
        tap("Shanghai");
        // Shanghai is place 1; choosing a place that was not ticked moves straight on to
        // MainScreen.
        assertTrue(current.isACurrentPlace(1));
        assertOpensMainScreen(nextScreen());
    }

    @Test
    public void tappingATickedPlaceDropsItAndStays() {
        int position = tap("London");
        // London is place 22; tapping it again removes it from the stored choices, and no screen
        // is started.
        assertFalse(current.isACurrentPlace(22));
        assertFalse(list.isItemChecked(position));
        assertNull(nextScreen());
        assertNothingLeftOpenBy("isACurrentPlace");
        // A search afterwards no longer ticks it.
        ((EditText) screen.findViewById(R.id.editText)).setText("Lon");
        assertEquals(Arrays.asList(), ticked());
    }

    @Test
    public void aSixthPlaceIsRefused() {
        tap("Shanghai");
        // Takes the MainScreen intent from the first tap, so the assertNull below sees only what
        // the second tap started.
        nextScreen();
        int position = tap("Bombay");
        // With Shanghai added to the four presets there are five signs, and a sixth is refused
        // with a toast, left unticked and not stored.
        assertEquals(screen.getString(R.string.too_many_signs), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isItemChecked(position));
        assertFalse(current.isACurrentPlace(2));
        assertEquals(5, current.getAllCurrentPlaces().size());
        assertNull(nextScreen());
    }

    @Test
    public void backOpensMainScreen() {
        // Only the key-down of back is sent, and that alone starts MainScreen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpensMainScreen(nextScreen());
    }
}
