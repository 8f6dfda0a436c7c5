package pririvel.torlatra.com.mylibrary.data;

/**
 * Storing all settings data
 *
 */
public class SettingsData
{
    /**
     * Location settings data
     */
    public LocationSettingsData LocationSettingsData;
    /**
     * Speed unit
     */
    public SpeedUnit SpeedUnit;
    /**
     * Pressure unit
     */
    public PressureUnit PressureUnit;
    /**
     * Temperature unit
     */
    public TemperatureUnit TemperatureUnit;
}
