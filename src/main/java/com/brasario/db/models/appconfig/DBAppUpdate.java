/*
 * Holds an app update: version, mandatory flag, one localized message and download URLs. save
 * picks the message for the device language before writing the row, then saves the URL list in one
 * transaction. setUrls fills urls from every stored DBAppUrl row.
 */
package com.brasario.db.models.appconfig;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;
import java.util.Locale;

public class DBAppUpdate extends SugarRecord {
    public class Message {
        private String language;
        private String message;
    }

    public String version;
    public String message;
    public boolean mandatory;
    @Ignore public List<Message> messages;
    @Ignore public List<DBAppUrl> urls;

    public String getMessage() {
        return message;
    }

    public List<DBAppUrl> getUrls() {
        return urls;
    }

    public String getVersion() {
        return version;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    @Override
    public long save() {
        // pick the message matching the default locale's language, else the first one
        if (messages != null && messages.size() > 0) {
            String locale = Locale.getDefault().getLanguage();
            for (Message item : messages) {
                // new Locale lowercases the code, so a message tagged "EN" matches a device
                // language of "en".
                if (locale.equals(new Locale(item.language).getLanguage())) {
                    this.message = item.message;
                    break;
                }
            }

            if (this.message == null)
                this.message = messages.get(0).message;
        }

        // The message must be chosen before this call so that the chosen text is the one stored in
        // the row.
        long result = super.save();
        if (urls != null && urls.size() > 0) {
            // cascade save
            DBAppUrl.saveInTx(urls);
        }

        return result;
    }

    /**
     * loads all stored URLs into this AppUpdate
     */
    public void setUrls() {
        urls = DBAppUrl.listAll(DBAppUrl.class);
    }
}
