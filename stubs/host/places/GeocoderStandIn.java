/*
 * Stand-in for the phone's geocoder (android.location.Geocoder) for runs under Robolectric, where
 * no geocoding service answers. getFromLocation answers from a small table of places,
 * stubs/host/places/places.csv (latitude, longitude, place, region, country, country code): the
 * entries nearest to the given position (great-circle distance), nearest first, at most
 * maxResults of them, each as an Address in the geocoder's locale with the entry's position,
 * place as locality, region as admin area, country and country code. A table that cannot be read
 * fails the lookup with an IOException, as the phone's geocoder does when its service fails.
 *
 * It is registered for every run (the start runner and the tests) through
 * src/test/resources/robolectric.properties (shadows=...).
 */
package host.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {
    static final String TABLE = "stubs/host/places/places.csv";

    private Locale locale;

    @Implementation
    protected void __constructor__(Context context, Locale locale) {
        this.locale = locale;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(TABLE), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split(","));
            }
        }
        places.sort(Comparator.comparingDouble(place -> distance(latitude, longitude, Double.parseDouble(place[0]), Double.parseDouble(place[1]))));
        List<Address> found = new ArrayList<>();
        for (String[] place : places.subList(0, Math.min(Math.max(maxResults, 0), places.size()))) {
            Address address = new Address(locale);
            address.setLatitude(Double.parseDouble(place[0]));
            address.setLongitude(Double.parseDouble(place[1]));
            address.setLocality(place[2]);
            address.setAdminArea(place[3]);
            address.setCountryName(place[4]);
            address.setCountryCode(place[5]);
            found.add(address);
        }
        return found;
    }

    /** The central angle between two positions (radians), by the haversine formula. */
    private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
