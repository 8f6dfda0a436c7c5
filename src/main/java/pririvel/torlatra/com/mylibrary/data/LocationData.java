package pririvel.torlatra.com.mylibrary.data;

/**
 * Class for storing location data
 *
 */
public class LocationData
{
    /**
     * Location name
     */
    public String Name;
    /**
     * Region name
     */
    public String Region;
    /**
     * Link to full location info
     */
    public String Link;
    /**
     * Country name
     */
    public String Country;
    /**
     * Latitude
     */
    public Float Latitude;
    /**
     * Longitude
     */
    public Float Longitude;
    /**
     * UTC
     */
    public Float UTC;
    /**
     * Advanced additional info
     */
    public String AdvancedInfo;
}
