package pririvel.torlatra.com.mylibrary.data;

import java.util.Date;

/**
 * Class, that storing weather data for any day and day time
 *
 */
public class WeatherCard
{
    /**
     * Date for this weather card
     */
    public Date Date;

    /**
     * Day time
     */
    public DayTime DayTime;

    /**
     * Cloud type
     */
    public CloudType CloudType;

    /**
     * Precipitation type
     */
    public PrecipitationType PrecipitationType;

    /**
     * Is need to draw lighting
     */
    public Boolean IsLighting;

    /**
     * Pressure
     */
    public Double Pressure;

    /**
     * Humidity
     */
    public Integer Humidity;

    /**
     * Temperature
     */
    public Integer Temperature;

    /**
     * Wind direction
     */
    public String WindDirection;

    /**
     * Wind speed
     */
    public Double WindSpeed;

    /**
     * Wind gusts
     */
    public Double WindGusts;

    /**
     * Weather condition description
     */
    public String Description;

    /**
     * Convert temperature to need units
     *
     * @param pAppSettings - storing settings
     * @return int - temperature
     */
    public Integer GetTemperature(SettingsData pAppSettings)
    {
        // Stays 0 for None or any unit without a case, so a missing unit reads as zero degrees.
        Integer Temp = 0;
        switch (pAppSettings.TemperatureUnit)
        {
            case Celsius:
                Temp = Temperature;
                break;
            case Fahrenheit:
                // Stored value is Celsius; 20 gives 20 * 1.8 + 32 = 68. The cast truncates toward
                // zero, so -1 gives 30.2, shown as 30.
                Temp = (int) (this.Temperature * 1.8F + 32);
                break;
            case Kelvin:
                // Whole-degree offset, so 20 gives 293.
                Temp = this.Temperature + 273;
                break;
            default:
                break;
        }
        return Temp;
    }


    /**
     * Function for getting wind data
     *
     * @param pAppSettings - application settings data
     * @return wind data
     */
    public String GetWind(SettingsData pAppSettings)
    {
        // Stays empty for None or any unit without a case.
        String Wind = "";
        switch (pAppSettings.SpeedUnit)
        {
            case KmH:
                Wind = WindSpeed.toString();
                break;
            case MeterS:
                // Stored speed is km/h; 36 km/h gives about 10 m/s, unrounded.
                Wind = (Double.valueOf(0.27777777777778 * this.WindSpeed)).toString();
                break;
            case MilesH:
                // 36 km/h gives about 22.37 mph.
                Wind = (Double.valueOf(0.6213712096214294 * this.WindSpeed)).toString();
                break;
            case FootS:
                // 36 km/h gives about 32.8 ft/s.
                Wind = (Double.valueOf(0.91134444444444 * this.WindSpeed)).toString();
                break;
            default:
                break;
        }
        return Wind;
    }

    /**
     * Function for getting pressure data
     *
     * @param pAppSettings - application settings data
     * @return pressure
     */
    public String GetPressure(SettingsData pAppSettings)
    {
        // Stored pressure is hPa and results are unrounded, so 1013 hPa gives about 759.8 mmHg;
        // stays empty for unhandled units.
        String Press = "";
        switch (pAppSettings.PressureUnit)
        {
            case hPa:
                Press = this.Pressure.toString();
                break;
            case mmHg:
                Press = Double.valueOf(0.75006375541921 * this.Pressure).toString();
                break;
            case atm:
                Press = Double.valueOf(0.00098692326671601 * this.Pressure).toString();
                break;
            case psi:
                Press = Double.valueOf(0.014503773773022 * this.Pressure).toString();
                break;
            default:
                break;
        }
        return Press;
    }

    /**
     * Function for getting if need to draw day or night background
     *
     * @return TRUE if need to draw day
     */
    public boolean IsDay()
    {
        // Only Night counts as night; None and a null day time both draw the day background.
        if (DayTime == DayTime.Night)
            return false;
        else return true;
    }

    /**
     * Shallow copy: both cards share the same Date object, so changing that date through one card
     * changes it for the other.
     */
    public WeatherCard Clone()
    {
        WeatherCard WCNew = new WeatherCard();
        WCNew.Date = Date;
        WCNew.DayTime = DayTime;
        WCNew.CloudType = CloudType;
        WCNew.PrecipitationType = PrecipitationType;
        WCNew.IsLighting = IsLighting;
        WCNew.Pressure = Pressure;
        WCNew.Humidity = Humidity;
        WCNew.Temperature = Temperature;
        WCNew.WindDirection = WindDirection;
        WCNew.WindSpeed = WindSpeed;
        WCNew.WindGusts = WindGusts;
        WCNew.Description = Description;
        return WCNew;
    }
}
