package kz.fentabex.egov.mgov.model;

import java.io.Serializable;

/**
 * The user's last location, kept as JSON in the preferences.
 */
public class LocationDate implements Serializable {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
