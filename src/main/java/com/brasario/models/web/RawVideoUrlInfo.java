package com.brasario.models.web;

/**
 * One stream entry as the watch page or the script gives it: its itag, its mime type and its URL.
 */
public class RawVideoUrlInfo {
    private String itag;
    private String type;
    private String url;

    public String getItag() {
        return itag;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
