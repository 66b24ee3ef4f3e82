/*
 * A stored script record holding a name, a version string and the script body, set through the
 * constructor and read back only through getters.
 */
package com.brasario.db.models;

import com.orm.SugarRecord;

public class DBJavascript extends SugarRecord {

    private String name;
    private String version;
    private String body;

    public DBJavascript() {
    }

    public DBJavascript(String name, String version, String body) {
        this.name = name;
        this.version = version;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
