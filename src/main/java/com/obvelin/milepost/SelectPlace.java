package com.obvelin.milepost;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

/**
 * Lets the user tick up to five places from the full list, with a search box that narrows the
 * list.
 */
public class SelectPlace extends AppCompatActivity {

    private static final String TAG = "selectPlace";
    private EditText editTextSearch;
    private PlacesDataSource allPlacesDataSource;
    private CurrentPlacesDataSource currentPlacesDatasource;
    private ArrayAdapter <Place> placesAdapter;
    private List<Place> allPlaces;
    private List<CurrentPlace> currentPlaces;
    private ListView placesListView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_place);
        
        allPlacesDataSource = new PlacesDataSource (this);
        allPlacesDataSource.open();
        
        currentPlacesDatasource = new CurrentPlacesDataSource (this);
        currentPlacesDatasource.open();
        
        placesListView = findViewById(R.id.list);
        allPlaces = allPlacesDataSource.getAllPlaces();
        currentPlaces = currentPlacesDatasource.getAllCurrentPlaces();

        // The adapter shows each Place by its toString(), and formatListView looks places up by
        // that same text.
        placesAdapter = new ArrayAdapter<> (this, R.layout.place_list_item, allPlaces);

        placesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        placesListView.setFastScrollEnabled(true);
        placesListView.setAdapter(placesAdapter);

        // Ticks the rows that are already selected; this must run after the adapter is set so
        // getCount() sees the rows.
        formatListView();

        placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Place place = (Place) parent.getItemAtPosition(position);
                long placeId = place.getId();

                // The data source is reopened on every tap because each branch below closes it.
                currentPlacesDatasource.open();

                /* If the place selected was already selected: */
                if (currentPlacesDatasource.isACurrentPlace(placeId)) {
                    // Delete it from the db
                    currentPlacesDatasource.deletePlace(place);
                }
                 else {  // Else ... its a new selection:
                    /* If there are already 5 places selected,
                        tell the user to delete one first: */
                    currentPlaces = currentPlacesDatasource.getAllCurrentPlaces();
                    // More than 4 means five are already chosen, so the cap is five places.
                    if (currentPlaces.size() > 4) {
                        Toast.makeText(getApplicationContext(),
                                R.string.too_many_signs, Toast.LENGTH_SHORT).show();
                        // Close the datasource:
                        currentPlacesDatasource.close();
                        // Unmark the checkbox that was just checked:
                        placesListView.setItemChecked(position, false);
                    }
                    else {  // Else it's a legit choice:
                        // Put the placeId into the db:
                        currentPlacesDatasource.createCurrentPlace(placeId);
                        // Close the datasource:
                        currentPlacesDatasource.close();
                        // And build the intent; we're going back to MainScreen:
                        Intent intent = new Intent(SelectPlace.this,MainScreen.class);
                        // Choosing a place goes straight back to MainScreen; removing one keeps
                        // the user on this screen.
                        startActivity(intent);
                    }
                }
                /* Close the datasource in every case: */
                currentPlacesDatasource.close();
                }
        });
        editTextSearch = findViewById(R.id.editText);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                formatListView();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty search leaves the list as it was, so clearing the box does not bring
                // back the full list.
                if (s.length() != 0) {
                    allPlacesDataSource.open();
                    allPlaces = allPlacesDataSource.getSomePlaces(s.toString());
                    placesAdapter.clear();
                    placesAdapter.addAll(allPlaces);
                    placesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        allPlacesDataSource.close();
        currentPlacesDatasource.close();
        super.onDestroy();
    }

    /**
     * For each row, finds the Place by its displayed name and ticks the row if its id is among
     * the chosen places as the database now holds them, and unticks every other row; the ticks
     * follow the rows' positions, which a search moves. If two places share a name, both rows get
     * the id that getByName returns.
     */
    private void formatListView() {
        placesListView.clearChoices();
        currentPlacesDatasource.open();
        currentPlaces = currentPlacesDatasource.getAllCurrentPlaces();
        // Walk through all the items in the listview.
        for (int i = 0; i < placesListView.getCount(); i++) {
            // eg, "UC Berkeley".
            String listPlaceName = placesListView.getItemAtPosition(i).toString();
            // a full Place object eg (id 12, UC Berkeley, ...)
            Place listPlace = allPlacesDataSource.getByName(listPlaceName);
            long listPlaceId = listPlace.getId();

            // Walk through the list of currently selected places
            for (int x=0; x < currentPlaces.size(); x++) {
                long currentPlaceId = currentPlaces.get(x).getPlaceId();
                // If the place selected is also in the allPlaces list, then
                // we need to highlight it in the list.

                if (listPlaceId == currentPlaceId) {
                    Log.i(TAG, "matched!");
                    placesListView.setItemChecked(i,true);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a string, so it is parsed to an int. Only the first press of Back
        // is handled; repeats from holding the key go to the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back always opens MainScreen through an intent instead of just finishing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SelectPlace.this,MainScreen.class);
        startActivity(intent);
    }

}
