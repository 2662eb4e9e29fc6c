package com.obvelin.milepost;

/**
 * One row of the "current" table: a chosen place, by the _id it has in "places".
 */
public class CurrentPlace {

    /**
     * Its own _id in "current", distinct from placeId.
     */
    private long id;
    /**
     * The _id of the chosen row in "places"; drawSigns looks the place up by it.
     */
    private long placeId;

    public void setId(long id) {
        this.id = id;
    }

    public long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }
}
