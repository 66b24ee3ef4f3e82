/*
 * One stored download URL per row, read back by DBAppUpdate.setUrls.
 */
package com.brasario.db.models.appconfig;

import com.orm.SugarRecord;

public class DBAppUrl extends SugarRecord {
    public String url;

    public String getUrl() {
        return url;
    }
}
