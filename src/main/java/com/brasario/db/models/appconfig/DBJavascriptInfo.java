package com.brasario.db.models.appconfig;

import com.orm.SugarRecord;

/**
 * A script the config lists: its name, its dotted version and its path under the storage root.
 */
public class DBJavascriptInfo extends SugarRecord {
    private String name;
    private String version;
    private String url;

    public DBJavascriptInfo() {
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
