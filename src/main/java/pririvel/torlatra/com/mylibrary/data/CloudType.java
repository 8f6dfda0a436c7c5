package pririvel.torlatra.com.mylibrary.data;

/**
 * Enumeration for storing clouds type
 *
 */
public enum CloudType
{
    None,
    NoCloud,
    Light,
    Medium,
    Storm;

    /**
     * Function for parsing cloud type from string
     *
     * @param pString - string needed to parse
     * @return parsed cloud type
     */
    public static CloudType fromString(String pString)
    {
        // Matching ignores case, so "storm" gives Storm; null input or an unmatched name returns
        // null, never None.
        if (pString != null)
        {
            for (CloudType type : CloudType.values())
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
