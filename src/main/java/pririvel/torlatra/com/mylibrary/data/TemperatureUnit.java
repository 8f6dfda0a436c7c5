package pririvel.torlatra.com.mylibrary.data;

/**
 * Temperature unit enumeration
 *
 */
public enum TemperatureUnit
{
    None,
    Celsius,
    Fahrenheit,
    Kelvin;

    /**
     * Function for parsing temperature unit from string
     *
     * @param pString - string needed to parse
     * @return parsed temperature unit
     */
    public static TemperatureUnit fromString(String pString)
    {
        // Matching ignores case, so "celsius" gives Celsius; null or an unmatched name returns
        // null rather than None.
        if (pString != null)
        {
            for (TemperatureUnit unit : TemperatureUnit.values())
            {
                if (pString.equalsIgnoreCase(unit.toString()))
                {
                    return unit;
                }
            }
        }
        return null;
    }
}
