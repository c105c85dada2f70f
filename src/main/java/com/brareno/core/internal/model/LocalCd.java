/*
 * Maps each supported locale constant to its language code, and finds a constant from a code.
 */
package com.brareno.core.internal.model;

public enum LocalCd {
    KOR("ko"), ENG("en"), JPN("ja"), ZHO("zh");

    private String langCd;

    private LocalCd(String cd) {
        this.langCd = cd;
    }

    /**
     * Compares the argument with each constant's code and returns the first match. A null or
     * unknown code, for example "fr", matches nothing and falls back to KOR.
     */
    public final static LocalCd getLocalCdByLangCd(String langCd) {
        for (LocalCd c : LocalCd.values()) {
            if (c.langCd.equals(langCd)) {
                return c;
            }
        }

        return KOR;
    }

    public final String getLangCd() {
        return langCd;
    }
}
