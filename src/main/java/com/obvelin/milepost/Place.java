package com.obvelin.milepost;

/**
 * One row of the "places" table: a named place and its coordinates in degrees.
 */
public class Place {

    private long id;
    private String name;
    /**
     * Stored and read as longitude then latitude, while distanceBetween takes latitude first.
     */
    private double longitude;
    private double latitude;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * The list of places shows this text, and SelectPlace looks a place up by it.
     */
    @Override
    public String toString() {
        // Gives null when the row has no name.
        return name;
    }
}
