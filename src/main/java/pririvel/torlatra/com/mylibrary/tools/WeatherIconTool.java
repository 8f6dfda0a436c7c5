/*
 * Chooses a drawable resource for a weather card. Lightning decides first, then precipitation
 * type, and cloud type decides only when no precipitation branch matches. Many branches pick a day
 * or night variant through IsDay.
 */
package pririvel.torlatra.com.mylibrary.tools;

import pririvel.torlatra.com.mylibrary.R;
import pririvel.torlatra.com.mylibrary.data.WeatherCard;

public class WeatherIconTool
{
    /**
     * A null card gets the icon_na drawable; otherwise getIconId decides, and its int is boxed
     * into an Integer.
     */
    public static Integer GetWeatherIconId(WeatherCard weatherCard)
    {
        Integer iconId = null;
        if(weatherCard != null)
        {
            iconId = getIconId(weatherCard);
        } else
        {
            iconId = Integer.valueOf(R.drawable.icon_na);
        }
        return iconId;
    }

    public static int getIconId(WeatherCard data)
    {
        int iconId = 0;
        // Lightning overrides precipitation and clouds, so a card with both lightning and snow
        // still gets a lightning icon.
        if(data.IsLighting)
        {

            if(data.IsDay())
            {
                iconId = R.drawable.icon_10;
            } else
            {
                iconId = R.drawable.icon_11;
            }
        } else
        {
            switch(data.PrecipitationType)
            {
                case RainLow:
                case RainMedium:
                    if(data.IsDay())
                    {
                        iconId = R.drawable.icon_6;
                    } else
                    {
                        iconId = R.drawable.icon_7;
                    }
                    break;
                // Heavy rain, SnowRain and SnowHigh each use one icon for day and night alike.
                case RainHigh:
                    iconId = R.drawable.icon_12;
                    break;

                // The default branch is written before the snow cases, but Java matches the listed
                // constants first. SnowRain, SnowLow and SnowHigh therefore still reach their own
                // branches, and only other precipitation values fall through to the cloud lookup.
                default:
                    switch(data.CloudType)
                    {
                        // Storm clouds get a single icon with no day or night variant.
                        case Storm:
                            iconId = R.drawable.icon_15;
                            break;
                        case Medium:

                            if(data.IsDay())
                            {

                                iconId = R.drawable.icon_4;
                            } else
                            {
                                iconId = R.drawable.icon_5;
                            }
                            break;
                        case Light:
                            if(data.IsDay())
                            {
                                iconId = R.drawable.icon_2;
                            } else
                            {
                                iconId = R.drawable.icon_3;
                            }
                            break;

                        // Any other cloud type, including values not listed here, gets the plain
                        // day or night icon.
                        default:
                            if(data.IsDay())
                            {
                                iconId = R.drawable.icon_0;
                            } else
                            {
                                iconId = R.drawable.icon_1;
                            }
                            break;
                    }
                    break;

                case SnowRain:
                    iconId = R.drawable.icon_14;
                    break;
                case SnowLow:
                    if(data.IsDay())
                    {
                        iconId = R.drawable.icon_8;
                    } else
                    {
                        iconId = R.drawable.icon_9;
                    }
                    break;
                case SnowHigh:
                    iconId = R.drawable.icon_13;
                    break;
            }
        }

        return iconId;
    }

}
