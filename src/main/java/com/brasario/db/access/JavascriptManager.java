/*
 * Supplies named JavaScript bodies, each stored as a record with a name, version and body.
 * resolveScript picks the source. It uses bundled assets when the config is local, and otherwise
 * the stored copy, refreshed from the storage root when the config lists a newer version. When
 * nothing is stored and the script is unlisted or its download fails, it uses bundled assets.
 * Whatever is fetched replaces the stored record of that name, and combineBodies joins the
 * resolved scripts into one string.
 */
package com.brasario.db.access;

import com.brasario.application.BaseApplication;
import com.brasario.db.models.DBJavascript;
import com.brasario.db.models.appconfig.DBJavascriptInfo;
import com.brasario.upgrade.VersionUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class JavascriptManager extends RecordManager<DBJavascript> {
    private JavascriptManager() {

    }

    private static final JavascriptManager instance = new JavascriptManager();

    public static JavascriptManager getInstance() {
        return instance;
    }

    private DBJavascript downloadAndStore(DBJavascriptInfo javascriptInfo) throws IOException {
        // Downloaded before the old record is removed, so a failed download leaves the stored copy
        // in place.
        String body = downloadScript(javascriptInfo.getUrl());

        DBJavascript record = findByName(javascriptInfo.getName());
        if (record != null) {
            remove(record);
        }

        record = new DBJavascript(javascriptInfo.getName(), javascriptInfo.getVersion(), body);
        add(record);

        return record;
    }

    private boolean needsUpdate(DBJavascript localRecord, DBJavascriptInfo remoteInfo) {
        // True when VersionUtils.isVersionOlder reports the local version as older than the one
        // listed in the config.
        return VersionUtils.isVersionOlder(localRecord.getVersion(), remoteInfo.getVersion());
    }

    private DBJavascript resolveScript(String name) throws IOException {
        if (AppConfigManager.isLocalConfig()) {
            return loadBundled(name);
        }

        DBJavascript localRecord = findByName(name);
        DBJavascriptInfo remoteInfo = AppConfigManager.getInstance().findScriptInfo(name);

        // Download errors fall back to bundled assets when nothing is stored, and to the stored
        // copy otherwise. Only a failed asset read escapes as IOException.
        if (localRecord == null) {
            if (remoteInfo != null) {
                try {
                    return downloadAndStore(remoteInfo);
                } catch (IOException e) {
                    return loadBundled(name);
                }
            } else {
                return loadBundled(name);
            }
        } else {
            if (remoteInfo != null) {
                if (needsUpdate(localRecord, remoteInfo)) {
                    try {
                        return downloadAndStore(remoteInfo);
                    } catch (IOException e) {
                        return localRecord;
                    }
                }
            }

            return localRecord;
        }
    }

    private DBJavascript loadBundled(String name) throws IOException {
        String body = readBundledFile(name);
        DBJavascript record = findByName(name);
        if (record != null) {
            remove(record);
        }
        // Bundled copies are stored with version 0.0.0, and needsUpdate compares that against
        // whatever version the config lists.
        DBJavascript bundledRecord = new DBJavascript(name, "0.0.0", body);
        add(bundledRecord);

        return bundledRecord;
    }

    private String downloadScript(String scriptFileName) throws IOException {
        // The script's url from the config is appended to the storage root.
        return VersionUtils.downloadText(BaseApplication.getInstance().getSharedPreferences().getString("url_storage", "https://storage.example/") + scriptFileName);
    }

    private String readBundledFile(String name) throws IOException {
        return VersionUtils.readAsset("javascripts/", name + ".js");
    }

    public DBJavascript findByName(String name) {
        if (getRecords() != null && getRecords().size() > 0) {
            for (DBJavascript script : getRecords()) {
                // Exact, case-sensitive match, unlike findScriptInfo.
                if (script.getName().equals(name)) {
                    return script;
                }
            }
        }

        return null;
    }

    public String combineBodies(String... names) throws IOException {
        List<String> nameStrings = Arrays.asList(names);
        String scriptBody = "";

        for (String name : nameStrings) {
            DBJavascript script = resolveScript(name);

            if (script != null) {
                // Bodies are joined by single spaces in argument order: "a" and "b" give "a b",
                // and no names give "".
                scriptBody = scriptBody.isEmpty() ? scriptBody + script.getBody()
                    : scriptBody + " " + script.getBody();
            }
        }

        return scriptBody;
    }

    @Override
    protected Class<DBJavascript> getRecordClass() {
        return DBJavascript.class;
    }
}
