package net.garrimex.go2global.utils;

import java.util.Locale;

/**
 * Language codes in the form the server uses.
 */
public class LocaleUtil {

    /**
     * Lower case; the JDK's old codes in, iw and ji become id, he and yi.
     */
    public static String getFormatLanguage(String language) {
        String lang = language.toLowerCase(Locale.ROOT);
        switch (lang) {
            case "in":
                return "id";
            case "iw":
                return "he";
            case "ji":
                return "yi";
            default:
                return lang;
        }
    }
}
