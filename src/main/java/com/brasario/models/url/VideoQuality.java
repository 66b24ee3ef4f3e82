/*
 * Video resolutions, declared from lowest to highest so that compareTo orders them by resolution.
 * Callers such as VideoUrlInfo depend on that order, so reordering the constants changes which
 * stream they pick. Three parsers turn strings into constants: fromName reads constant names,
 * fromString reads labels such as 720p, and fromTag reads numeric tag strings. All three return
 * null for null or unmatched input. isAdaptive marks a subset of the tags that fromTag knows.
 */
package com.brasario.models.url;

public enum VideoQuality {
    Q144P, Q240P, Q360P, Q480P, Q720P, Q1080P, Q1440P, Q2160P;

    /**
     * Same result as valueOf for known names, but it returns null instead of throwing on an
     * unknown name.
     */
    public static VideoQuality fromName(String name) {
        if (name != null) {
            switch (name) {
                case "Q144P":
                    return Q144P;
                case "Q240P":
                    return Q240P;
                case "Q360P":
                    return Q360P;
                case "Q480P":
                    return Q480P;
                case "Q720P":
                    return Q720P;
                case "Q1080P":
                    return Q1080P;
                case "Q1440P":
                    return Q1440P;
                case "Q2160P":
                    return Q2160P;
            }
        }

        return null;
    }

    /**
     * Accepts exactly the labels that toString produces, so fromString(q.toString()) returns q for
     * every constant; matching is case-sensitive, so 720P yields null.
     */
    public static VideoQuality fromString(String string) {
        if (string != null) {
            switch (string) {
                case "144p":
                    return Q144P;
                case "240p":
                    return Q240P;
                case "360p":
                    return Q360P;
                case "480p":
                    return Q480P;
                case "720p":
                    return Q720P;
                case "1080p":
                    return Q1080P;
                case "1440p":
                    return Q1440P;
                case "2160p":
                    return Q2160P;
            }
        }

        return null;
    }

    /**
     * Several tags share a quality: 18 and 134 both give Q360P, and 22 and 136 both give Q720P.
     */
    public static VideoQuality fromTag(String tag) {
        if (tag != null) {
            switch (tag) {
                case "18":
                case "134":
                    return Q360P;
                case "22":
                case "136":
                    return Q720P;
                case "160":
                    return Q144P;
                case "36":
                case "133":
                    return Q240P;
                case "135":
                    return Q480P;
                case "137":
                    return Q1080P;
                case "264":
                    return Q1440P;
                case "266":
                    return Q2160P;
            }
        }

        return null;
    }

    /**
     * Of the tags above, 18, 22 and 36 return false and the rest return true; unknown tags also
     * return false. Unlike the parsers, tag must not be null, because switching on a null String
     * throws NullPointerException.
     */
    public static boolean isAdaptive(String tag) {
        switch (tag) {
            case "160":
            case "133":
            case "134":
            case "135":
            case "136":
            case "137":
            case "264":
            case "266":
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the lowercase label, for example Q1080P gives 1080p.
     */
    @Override
    public String toString() {
        String result = null;

        switch (this) {
            case Q144P:
                result = "144p";
                break;
            case Q240P:
                result = "240p";
                break;
            case Q360P:
                result = "360p";
                break;
            case Q480P:
                result = "480p";
                break;
            case Q720P:
                result = "720p";
                break;
            case Q1080P:
                result = "1080p";
                break;
            case Q1440P:
                result = "1440p";
                break;
            case Q2160P:
                result = "2160p";
                break;
        }
        return result;
    }
}
