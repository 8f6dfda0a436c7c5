package pririvel.torlatra.com.mylibrary.data;

/**
 * Pressure unit enumeration
 *
 */
public enum PressureUnit
{
    None,
    hPa,
    mmHg,
    atm,
    psi;

    /**
     * Function for parsing pressure unit from string
     *
     * @param pString - string needed to parse
     * @return parsed pressure unit
     */
    public static PressureUnit fromString(String pString)
    {
        // Matching ignores case, so "HPA" gives hPa; null or an unmatched name returns null rather
        // than None.
        if (pString != null)
        {
            for (PressureUnit unit : PressureUnit.values())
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
