package de.zenvovo.android.tanken.model;

import android.location.Location;

import java.util.Map;

/**
 * One petrol station as the server sends it. Gson fills the fields named like the JSON keys; the
 * transient fields are the app's own and are set after loading.
 */
public class PetrolStation {

    private String _id;
    private String name;
    private String brand;
    private String street;
    private String house_number;
    private String postcode;
    private String place;
    private Location location;
    private Map<String, FuelPrice> latest_fuel_prices;
    private OpeningTimes opening_times_by_day;
    private String public_holiday_identifier;

    private transient String displayName;
    private transient String displayStreet;
    private transient int directionWeight;


    public String get_id() {
        return this._id;
    }


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getBrand() {
        return this.brand;
    }


    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        this.street = street;
    }


    public String getHouse_number() {
        return this.house_number;
    }


    public String getPostcode() {
        return this.postcode;
    }


    public String getPlace() {
        return this.place;
    }

    public void setPlace(String place) {
        this.place = place;
    }


    public Location getLocation() {
        return this.location;
    }


    /**
     * Prices by fuel type ("E5", "E10", "Diesel"); null when the server sent none.
     */
    public Map<String, FuelPrice> getLatest_fuel_prices() {
        return this.latest_fuel_prices;
    }


    public OpeningTimes getOpening_times_by_day() {
        return this.opening_times_by_day;
    }


    public String getPublic_holiday_identifier() {
        return this.public_holiday_identifier;
    }


    /**
     * Brand and cleaned name; null until TankenManager has set it.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    /**
     * Street and house number; null until TankenManager has set it.
     */
    public String getDisplayStreet() {
        return this.displayStreet;
    }

    public void setDisplayStreet(String displayStreet) {
        this.displayStreet = displayStreet;
    }


    /**
     * The weight of the last direction sort; lower sorts first.
     */
    public int getDirectionWeight() {
        return this.directionWeight;
    }

    public void setDirectionWeight(int directionWeight) {
        this.directionWeight = directionWeight;
    }
}
