package pririvel.torlatra.com.mylibrary.data;

/**
 * Precipitation type enumeration
 *
 */
public enum PrecipitationType
{
    None,
    RainLow,
    RainMedium,
    RainHigh,
    SnowRain,
    SnowLow,
    SnowHigh;

    /**
     * Function for parsing precipitation type from string
     *
     * @param pString - string needed to parse
     * @return parsed precipitation type
     */
    public static PrecipitationType fromString(String pString)
    {
        // Names must match a constant apart from case, so "Rain Low" finds nothing; null or no
        // match returns null, not None.
        if (pString != null)
        {
            for (PrecipitationType type : PrecipitationType.values())
            {
                if (pString.equalsIgnoreCase(type.toString()))
                {
                    return type;
                }
            }
        }
        return null;
    }
}
