package pririvel.torlatra.com.mylibrary.data;

/**
 * Speed unit enumeration
 *
 */
public enum SpeedUnit
{
    None,
    KmH,
    MeterS,
    MilesH,
    FootS;

    /**
     * Function for parsing speed unit from string
     *
     * @param pString - string needed to parse
     * @return parsed speed unit
     */
    public static SpeedUnit fromString(String pString)
    {
        // Matching ignores case, so "kmh" gives KmH; null or an unmatched name returns null, not
        // None.
        if (pString != null)
        {
            for (SpeedUnit unit : SpeedUnit.values())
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
