/*
 * Gives subclasses a language code taken from the device's default locale, swapping four language
 * prefixes for other codes and otherwise returning the language lowercased.
 */
package pririvel.torlatra.com.mylibrary;

import java.util.Locale;

public abstract class BaseWeatherProvider {

    protected String getLanguageLeters()
    {
        String lang = Locale.getDefault().getLanguage();

        if(lang.startsWith("es"))
            return "sp";
        if(lang.startsWith("uk"))
            return "ua";
        if(lang.startsWith("sv"))
            return "se";
        if(lang.startsWith("zh"))
            return "zh_cn";

        return lang.toLowerCase();
    }

}
