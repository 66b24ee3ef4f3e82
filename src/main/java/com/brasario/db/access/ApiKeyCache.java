/*
 * Caches the configured API keys as records and hands out the selected key, or picks one at random
 * when none is selected. Keys enter through add, which decrypts them, so cached keys hold plain
 * values. replaceAll swaps the whole set and carries the selection over by matching key value. A
 * selection moves only through select, which clears the first selected key before marking the new
 * one.
 */
package com.brasario.db.access;

import com.brasario.db.models.appconfig.DBAPIKey;
import com.brasario.network.UserAuthManager;
import com.brasario.util.AesCipher;

import java.util.List;

public class ApiKeyCache extends RecordManager<DBAPIKey> {
    private ApiKeyCache() {

    }

    private static final ApiKeyCache instance = new ApiKeyCache();

    public static ApiKeyCache getInstance() {
        return instance;
    }

    /**
     * Clears the flag on the first selected key before flagging the key at index. index must be
     * within 0 to size-1, or get throws.
     */
    public DBAPIKey select(int index) {
        DBAPIKey selectedApiKey = findFirst("selected", true);
        if (selectedApiKey != null) {
            selectedApiKey.setSelected(false);
            update(selectedApiKey);
        }

        DBAPIKey newApiKey = getRecords().get(index);

        newApiKey.setSelected(true);
        update(newApiKey);

        return newApiKey;
    }

    @Override
    public void add(DBAPIKey apiKey) {
        // Decrypts the four fields in place on the passed object, so the caller's object changes
        // too and the cache stores plain values.
        apiKey.setApiKey(AesCipher.decrypt(apiKey.getApiKey()));
        apiKey.setEmail(AesCipher.decrypt(apiKey.getEmail()));
        apiKey.setClientId(AesCipher.decrypt(apiKey.getClientId()));
        apiKey.setClientSecret(AesCipher.decrypt(apiKey.getClientSecret()));

        super.add(apiKey);
    }


    public void replaceAll(List<DBAPIKey> apiKeys) {
        // Read before clear, since clearing drops the record that carries the flag.
        DBAPIKey selectedApiKey = findFirst("selected", true);

        super.clear();

        if (apiKeys != null && apiKeys.size() > 0) {
            for (DBAPIKey apiKey : apiKeys) {
                add(apiKey);
            }
        }

        if (selectedApiKey != null) {
            // Both sides are decrypted: the old key came from the cache and the new ones went
            // through add, so equal plain keys match.
            DBAPIKey equivalentKey = findFirst("apiKey", selectedApiKey.getApiKey());
            if (equivalentKey != null) {
                equivalentKey.setSelected(true);
                update(equivalentKey);
            } else {
                // always sign out if the user was signed in as the apikey is no longer available
                if (UserAuthManager.getInstance().isSignIn()) {
                    UserAuthManager.getInstance().signOut();
                } else {
                    deselectAll();
                }
            }
        }
    }

    @Override
    protected Class<DBAPIKey> getRecordClass() {
        return DBAPIKey.class;
    }

    public DBAPIKey selectRandom() {
        // Scales a value in [0,1) to [0,size): with 3 keys, 0.7 gives 2.1, which is cast to 2. An
        // empty cache gives 0, and select then fails on get(0).
        int randomIndex = (int) (Math.random() * getRecords().size());

        return select(randomIndex);
    }

    public DBAPIKey getSelectedOrRandom() {
        DBAPIKey selectedApiKey = findFirst("selected", true);
        return selectedApiKey != null ? selectedApiKey : selectRandom();
    }

    public void deselectAll() {
        for (DBAPIKey apiKey : getRecords()) {
            apiKey.setSelected(false);
        }
        // Writes all flag changes together through the ORM's transactional batch update.
        DBAPIKey.updateInTx(getRecords());
    }
}
