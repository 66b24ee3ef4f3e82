package com.brasario.db.models.appconfig;

import com.orm.SugarRecord;

/**
 * One API key of the config's pool, with the OAuth client it belongs to. The field names apiKey
 * and selected are looked up by name in ApiKeyCache.
 */
public class DBAPIKey extends SugarRecord {
    private String apiKey;
    private String email;
    private String clientId;
    private String clientSecret;
    private boolean selected;

    public DBAPIKey() {
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getEmail() {
        return email;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
