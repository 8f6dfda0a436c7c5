package pririvel.torlatra.com.mylibrary.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Storing locations data
 *
 */
public class LocationSettingsData
{
    /**
     * Current location
     */
    public LocationData CurrentLocation;
    /**
     * List of favourite locations
     */
    public List<LocationData> FavouriteLocations = new ArrayList<LocationData>();
    /**
     * List of last locations
     */
    public List<LocationData> LastLocations = new ArrayList<LocationData>();
}
