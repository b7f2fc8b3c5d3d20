package app.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.priberia.buzz_car.MyApp;

import java.util.Locale;

/**
 * Utility class for handling locale settings and language management within the app.
 * Supports setting, retrieving, and validating the app's current language.
 */
public abstract class LocaleUtil {

    /**
     * Retrieves the current default system language code (first two characters).
     * If the language is unsupported, it defaults to Hebrew ("he").
     *
     * @return The current language code ("en" or "he").
     */
    public static String getCurrentLanguage() {
        // Get the current default locale language (e.g., "en", "he", etc.)
        String lang = Locale.getDefault().getLanguage().substring(0, 2); // Get the first two characters
        // An empty language code makes the substring above throw. Every language other than
        // English, including Arabic, resolves to "he".
        switch (lang) {
            case "en":
                return "en";
            case "iw": // Hebrew ID is "iw". The ISO 639-1 should be "he"
            case "he":
                return "he";
            default:
                return "he"; // Default language is Hebrew
        }
    }

    /**
     * Retrieves the saved language preference from SharedPreferences.
     * If no preference is found, it returns the specified default value.
     *
     * @param context     The application context.
     * @param defaultLang The default language to return if not found.
     * @return The saved language code or default value.
     */
    public static String getSavedLanguage(Context context, String defaultLang) {
        // Reads the same preferences file and key that setAppLanguage writes.
        if ( context != null ) {
            if(MyApp.isDebug) Log.d("getLocale", "getLocale: "+context.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getString("language", defaultLang));
            return context.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getString("language", defaultLang);
        } else {
            return defaultLang;
        }
    }

    /**
     * Determines if the saved language is neither Hebrew nor Arabic (a left-to-right language).
     * Without a saved language, this returns false.
     *
     * @param context The application context.
     * @return True if the saved language is neither "he" nor "ar"; otherwise, false.
     */
    public static boolean isLtrLanguage(Context context) {

        // The two different defaults make an unsaved language return false, because the first call
        // falls back to "he". When a value is saved, both calls return it.
        return !getSavedLanguage(context, "he").equals("he") && !getSavedLanguage(context, "ar").equals("ar");
    }

    /**
     * Determines if the saved language, or the provided default, is neither Hebrew nor Arabic.
     *
     * @param context     The application context.
     * @param defaultLang The default language to check if no saved preference exists.
     * @return True if the saved language or default is neither "he" nor "ar"; otherwise, false.
     */
    public static boolean isLtrLanguageWithDefault(Context context, String defaultLang) {

        // With a null context both calls return defaultLang, so the result then depends only on
        // it.
        return !getSavedLanguage(context ,defaultLang).equals("he") && !getSavedLanguage(context, defaultLang).equals("ar");
    }

    /**
     * Sets the app's language by updating the locale, resources, configuration,
     * and saving the preference to SharedPreferences.
     *
     * @param context The application context.
     * @param lang    The language code to set (e.g., "en", "he").
     */
    public static void setAppLanguage(Context context, String lang) {
        // Check if context is null to prevent crashes when accessing context methods
        if (context == null) {
            return; // Exit the method if context is null
        }

        // Update the locale to the passed lang
        Locale newLocale = new Locale(lang);
        // This changes the process-wide default, which every Locale.getDefault() caller also
        // reads, including all the date formatters in DateUtil.
        Locale.setDefault(newLocale); // Set the new locale as the default

        // Update resources with the new locale
        Resources resources = context.getResources();
        Configuration configuration = new Configuration();
        configuration.setLocale(newLocale);

        // Apply the new configuration to resources
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Create a new context with the updated configuration
        context.createConfigurationContext(configuration);

        // Save the selected language in SharedPreferences
        context.getSharedPreferences("shared prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("language", lang)
                .apply();
    }
}
