package com.brasario.db.models;

import com.orm.SugarRecord;

/**
 * One stored setting: its key and its value as text.
 */
public class DBSetting extends SugarRecord {
    private String key;
    private String value;

    public DBSetting() {
    }

    public DBSetting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
