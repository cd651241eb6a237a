/*
 * Keeps the user's subtitle languages as one comma-joined string of codes in a private preferences
 * file and builds the list of languages offered. getSelectedLanguages reads that string back and
 * splits it, saveSelectedLanguages joins the list and writes it, and getRecommendedLanguages puts
 * the device language ahead of the fixed codes.
 */
package subtitle;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import util.AppContext;

/**
 * The subtitle languages: the ones the user chose (kept as ISO 639 codes) and the ones offered.
 */
public abstract class LanguageStore {
    private static final String PREFS = "subtitle_language_sp";
    private static final String KEY_SELECTED = "selected_languages";
    private static final String[] OFFERED = {"en", "es", "fr", "de", "it", "pt", "ru", "zh", "ja", "ko", "ar", "hi", "tr", "nl", "pl", "sv", "vi", "id", "th", "el", "he", "cs", "ro", "hu", "fa", "uk"};

    private static SharedPreferences getPreferences() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Until the user chooses, the device language.
     */
    public static List<Language> getSelectedLanguages() {
        List<Language> languages = new ArrayList<>();
        String saved = getPreferences().getString(KEY_SELECTED, null);
        // Covers both a key never written and an empty saved list, so reading never returns an
        // empty list.
        if (TextUtils.isEmpty(saved)) {
            languages.add(new Language(Locale.getDefault().getLanguage()));
            return languages;
        }
        // Empty pieces are skipped: "en,,fr" yields en and fr.
        for (String code : saved.split(",")) {
            if (!code.isEmpty()) {
                languages.add(new Language(code));
            }
        }
        return languages;
    }

    public static void saveSelectedLanguages(List<Language> languages) {
        StringBuilder codes = new StringBuilder();
        for (Language language : languages) {
            // Commas go only between codes: [en, fr] saves "en,fr"; an empty list saves "", which
            // reads back as the device language.
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(language.getCode());
        }
        getPreferences().edit().putString(KEY_SELECTED, codes.toString()).apply();
    }

    /**
     * The languages offered for choosing, the device language first.
     */
    public static List<Language> getRecommendedLanguages() {
        List<Language> languages = new ArrayList<>();
        languages.add(new Language(Locale.getDefault().getLanguage()));
        for (String code : OFFERED) {
            Language language = new Language(code);
            // Only offered codes the list does not already contain are added, as decided by
            // Language equality.
            if (!languages.contains(language)) {
                languages.add(language);
            }
        }
        return languages;
    }
}
