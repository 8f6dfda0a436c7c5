package pririvel.torlatra.com.mylibrary.data;

/**
 * Enumeration for days type
 *
 */
public enum DayTime
{
    None,
    Night,
    Morning,
    Day,
    Evening;

    /**
     * Function for parsing days type from string
     *
     * @param pString - string needed to parse
     * @return parsed day type
     */
    public static DayTime fromString(String pString)
    {
        // Case is ignored, so "night" gives Night; null or an unknown name returns null rather
        // than None.
        if (pString != null)
        {
            for (DayTime time : DayTime.values())
            {
                if (pString.equalsIgnoreCase(time.toString()))
                {
                    return time;
                }
            }
        }
        return null;
    }
}
