// Stand-in for the maker's country/language library (com.lb.country, not served): a language by
// its ISO 639 code, named through java.util.Locale.
package com.lb.country;

import java.util.Locale;

public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return new Locale(code).getDisplayLanguage();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && ((Language) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
