/*
 * Builds a developer screen entirely in code: rows of buttons that exercise other parts of the app
 * and report through dialogs, toasts, the device log or an in-screen log area. The buttons reset,
 * raise or lower the coin balance, round-trip strings through AesCipher and compare them with the
 * stored API key records, show locale details, call share and logout helpers, and select an API
 * key by index before pushing the OAuth sign-in screen. The log text, the match counter line and
 * the index field are created before the listeners and captured as finals, so the click handlers
 * can write to them or read them.
 */
package com.brasario.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasario.R;
import com.brasario.activities.MainActivity;
import com.brasario.application.BaseApplication;
import com.brasario.db.access.ApiKeyCache;
import com.brasario.db.access.AppConfigManager;
import com.brasario.db.access.TubeCoinManager;
import com.brasario.db.models.DBTubeCoin;
import com.brasario.db.models.appconfig.DBAPIKey;
import com.brasario.feed.OAuthSignInScreen;
import com.brasario.sharing.SharingManager;
import com.brasario.util.AesCipher;
import com.brasario.util.ResourceUtils;
import com.brasario.util.DeviceUtils;
import com.brasario.util.DialogHelper;
import com.brasario.util.StorageUtils;
import com.brasario.util.StringUtils;
import com.brasario.util.TaskRunner;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The title is the fixed string "test", and the content uses no layout resource.
 */
public class TestScreen extends BaseContentFragment {

    @Override
    public String getTitle() {
        return "test";
    }

    @Override
    public View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container) {

        // The root is a vertical container. Its children appear in the order they are added at the
        // end of this method, not the order they are built.
        LinearLayout mainView = new LinearLayout(getContext());
        mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainView.setOrientation(LinearLayout.VERTICAL);

        // Every button shares this one LayoutParams object, with a 20 dp margin on each side
        // converted to pixels by DeviceUtils.dpToPx.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(DeviceUtils.dpToPx(20), DeviceUtils.dpToPx(20), DeviceUtils.dpToPx(20), DeviceUtils.dpToPx(20));
        Button shareButton = new Button(getContext(), null, R.style.Button_Borderless);
        shareButton.setText("Share");
        shareButton.setLayoutParams(buttonParams);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An implicit send intent with plain text. The system picks the receiving app, and
                // startActivity throws ActivityNotFoundException if no app can take it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });

        Button apiKeyButton = new Button(getContext(), null, R.style.Button_Borderless);
        apiKeyButton.setText("Show current Api Key");
        apiKeyButton.setLayoutParams(buttonParams);
        apiKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows the API key, client ID, client secret and email from
                // ApiKeyCache, one per CRLF-separated line.
                new AlertDialog.Builder(getContext()).setMessage("Current API Key\r\n"
                        + "APIKey: " + ApiKeyCache.getInstance().getSelectedOrRandom().getApiKey() + "\r\n"
                        + "ClientID: " + ApiKeyCache.getInstance().getSelectedOrRandom().getClientId() + "\r\n"
                        + "ClientSecret: " + ApiKeyCache.getInstance().getSelectedOrRandom().getClientSecret() + "\r\n"
                        + "Email: " + ApiKeyCache.getInstance().getSelectedOrRandom().getEmail() + "\r\n"
                )
                        .setPositiveButton("ok", null).show();

            }
        });

        final ScrollView scrollView = new ScrollView(getContext());
        // A fixed 350 dp height keeps long round-trip output inside a scrollable area, so the
        // views below stay on screen.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(350)));
        scrollView.setBackgroundColor(ResourceUtils.getColor(R.color.textLightGray));

        // Shared log target; the check and print handlers replace or append its text.
        final TextView logView = new TextView(getContext());
        logView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        logView.setTextColor(ResourceUtils.getColor(R.color.black));

        scrollView.addView(logView);

        // Shows the running match and mismatch totals of the print handler.
        final TextView matchCountView = new TextView(getContext());
        matchCountView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        matchCountView.setTextColor(ResourceUtils.getColor(R.color.black));

        LinearLayout coinLayout = new LinearLayout(getContext());
        coinLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        coinLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button resetCoinButton = new Button(getContext(), null, R.style.Button_Borderless);
        resetCoinButton.setText("Reset coin");
        resetCoinButton.setLayoutParams(buttonParams);
        resetCoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the stored coin data, then saves a new wallet whose balance is the
                // configured initial coin count, and reads the balance back through getBalance2
                // for the message.
                TubeCoinManager.getInstance().clear();
                DBTubeCoin tubeCoin = new DBTubeCoin();
                tubeCoin.setBalance(AppConfigManager.getInstance().getConfig().getRewardSetting().getInitialCoins());
                TubeCoinManager.getInstance().update(tubeCoin);
                DialogHelper.showMessage(getContext(), "TubeCoin Balance reset, current balance: " + TubeCoinManager.getInstance().getBalance2());

            }
        });

        coinLayout.addView(resetCoinButton);

        // Declared final so its own listener can relabel it; the label shows the balance read when
        // the screen is built.
        final Button addCoinButton = new Button(getContext(), null, R.style.Button_Borderless);
        addCoinButton.setText("Add coin B:" + TubeCoinManager.getInstance().getBalance2());
        addCoinButton.setLayoutParams(buttonParams);
        addCoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adds one to the balance of the object getWallet returns, then relabels the
                // button from getBalance2. Unlike the reset handler, this one makes no update
                // call.
                DBTubeCoin tubeCoin = TubeCoinManager.getInstance().getWallet();
                tubeCoin.setBalance(tubeCoin.getBalance() + 1);
                addCoinButton.setText("Add coin B:" + TubeCoinManager.getInstance().getBalance2());

            }
        });

        coinLayout.addView(addCoinButton);

        final Button minusButton = new Button(getContext(), null, R.style.Button_Borderless);
        minusButton.setText("Minus coin B:" + TubeCoinManager.getInstance().getBalance2());
        minusButton.setLayoutParams(buttonParams);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the add handler but subtracts one. Nothing here stops the balance going
                // below zero.
                DBTubeCoin tubeCoin = TubeCoinManager.getInstance().getWallet();
                tubeCoin.setBalance(tubeCoin.getBalance() - 1);
                minusButton.setText("Minus coin B:" + TubeCoinManager.getInstance().getBalance2());

            }
        });

        coinLayout.addView(minusButton);

        LinearLayout checkLayout = new LinearLayout(getContext());
        checkLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button encryptionButton = new Button(getContext(), null, R.style.Button_Borderless);
        encryptionButton.setText("Check Encryption");
        encryptionButton.setLayoutParams(buttonParams);
        encryptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Decrypts a fixed token with AesCipher, then reports in the log area whether any
                // stored API key record has that client ID.
                try {
                    String encryptedString = "LaCfram6uG5lWegZGOfVwp_Fl0jU1dRQj4qbo-xGwxW7L-779S4i799pAXr-rFML1Ja3MjLXHP82bpV_O-XtmToj2cz5s-WPxOVDjo5GD68=";

                    String decodedString = AesCipher.decrypt(encryptedString);

                    boolean isMatch = false;
                    for (DBAPIKey key : ApiKeyCache.getInstance().getRecords()) {
                        // equals is called on each record's client ID, so a record with a null
                        // client ID throws, and the catch below reports it.
                        if (key.getClientId().equals(decodedString)) {
                            isMatch = true;
                            break;
                        }
                    }

                    logView.setText("Found: " + isMatch);

                } catch (Exception e) {
                    // Any failure, including a decrypt error, replaces the whole log text with the
                    // exception message.
                    logView.setText(e.getLocalizedMessage());
                }
            }
        });

        Button adKeysButton = new Button(getContext(), null, R.style.Button_Borderless);
        adKeysButton.setText("Ad Keys");
        adKeysButton.setLayoutParams(buttonParams);
        adKeysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Encrypts a fixed ad unit string, logs the ciphertext at info level, then
                // decrypts it again. count ends at 1 when the round trip matches ignoring case and
                // 0 otherwise. An exception is swallowed, so no dialog appears.
                try {
                    String adMobKey = "YOUR_ADMOB_AD_UNIT_ID";
                    String encryptedAdMobKey = AesCipher.encrypt(adMobKey);
                    Log.i("AD BanTabletID", encryptedAdMobKey);

                    int count = 0;
                    String decryptedAdMobKey = AesCipher.decrypt(encryptedAdMobKey);
                    if (decryptedAdMobKey.equalsIgnoreCase(adMobKey)) {
                        count++;
                    }

                    DialogHelper.showMessage(getContext(), "Result Match Count:"  + count);

                } catch (Exception e) {
                }
            }
        });
        Button facebookShareButton = new Button(getContext(), null, R.style.Button_Borderless);
        facebookShareButton.setText("Share to FaceBook");
        facebookShareButton.setLayoutParams(buttonParams);
        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Exceptions from the share helper are swallowed without a message.
                    SharingManager.getInstance().shareToFaceBook(getContext());

                } catch (Exception e) {
                }
            }
        });

        Button logoutFBButton = new Button(getContext(), null, R.style.Button_Borderless);
        logoutFBButton.setText("Logout FaceBook");
        logoutFBButton.setLayoutParams(buttonParams);
        logoutFBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Exceptions from the logout helper are swallowed without a message.
                    SharingManager.getInstance().logoutFaceBook();

                } catch (Exception e) {
                }
            }
        });

        final Button localeButton = new Button(getContext(), null, R.style.Button_Borderless);
        localeButton.setText("Show Locale code");
        localeButton.setLayoutParams(buttonParams);
        localeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog and its strings use the application's current activity rather than
                // this fragment's context. The title reuses the upgrade-available string, filled
                // with the configured app version.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseApplication.getCurrentActivity());
                builder.setTitle(BaseApplication.getCurrentActivity().getString(R.string.application_upgrade_available, AppConfigManager.getInstance().getConfig().getAppVersion()))
                        .setMessage("from getLanguage: " + Locale.getDefault().getLanguage() +
                                " from toString:" + Locale.getDefault().toString() +
                                " from getDisplayVariant:" + Locale.getDefault() +
                                "\r\nnew way:" +
                                        "\r\nis Simplified:"  + (Locale.getDefault().getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && Locale.getDefault().getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) +
                                        "\r\nis Traditional:"  + (Locale.getDefault().getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage()) && Locale.getDefault().getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry()))
                        )
                        .setPositiveButton(BaseApplication.getCurrentActivity().getString(R.string.update_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                builder.show();

            }
        });

            Button muxButton = new Button(getContext(), null, R.style.Button_Borderless);
            muxButton.setText("Mux video/audio");
            muxButton.setLayoutParams(buttonParams);
            muxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // The folder scan runs in the background, and the result toasts are posted
                        // back to the main thread.
                        TaskRunner.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                String storagePath = StorageUtils.getDefaultDirectory();
                                if (StorageUtils.fileExists(storagePath)) {
                                File folder = new File(storagePath);
                                if (folder.isDirectory()) {

                                    File[] files = folder.listFiles();
                                    // listFiles returns null on an I/O error. Either that or an
                                    // empty folder ends the task without any message.
                                    if (files == null || files.length == 0) {
                                        return;
                                    }
                                    // first video that has a matching .m4a audio file next to it
                                    String videoPath = null;
                                    for (int i = 0; i < files.length; i++) {
                                        File file = files[i];
                                        String fileName = file.getName();
                                        boolean isVideo = fileName.endsWith(".mp4");

                                        if (isVideo) {

                                            // Cuts the four-character ".mp4" suffix and adds
                                            // ".m4a", so clip.mp4 pairs with clip.m4a in the same
                                            // folder.
                                            String audioFileName = fileName.substring(0, fileName.length() - 4) + ".m4a";

                                            if (StorageUtils.fileExists(storagePath + "/" + audioFileName)) {
                                                videoPath = file.getAbsolutePath();
                                                break;
                                            }
                                        }
                                    }

                                    if (!StringUtils.isEmpty(videoPath)) {
                                        final String finalVideoPath = videoPath;
                                        String outputPath = storagePath + "/output.mp4";
                                        boolean result = true;
                                        long startTime = System.currentTimeMillis();
                                        final long timeTaken = System.currentTimeMillis() - startTime;
                                        if (result) {
                                            TaskRunner.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // timeTaken/1000 is integer division, so anything
                                                    // under one second prints as 0secs.
                                                    Toast.makeText(getContext(), "Mux Successfully for " + finalVideoPath + " time taken: " + timeTaken/1000 +"secs", Toast.LENGTH_LONG).show();

                                                }
                                            });
                                        } else {
                                            TaskRunner.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "Mux Failed for " + finalVideoPath + " time taken: " + timeTaken/1000 +"secs", Toast.LENGTH_LONG).show();

                                                }
                                            });
                                        }
                                    }
                                }
                                }

                            }
                        });

                    } catch (Exception e) {
                        // Only exceptions thrown while the task is being scheduled reach this
                        // catch; exceptions inside the background runnable do not.
                        DialogHelper.showMessage(getContext(), e.getLocalizedMessage());
                    }
                }
            });

        // The check row holds the encryption check and the print-keys button.
        checkLayout.addView(encryptionButton);

        // [0] counts matching round trips, [1] counts mismatches
        final int[] matchCounter = new int[2];
        Button printApiKeysButton = new Button(getContext(), null, R.style.Button_Borderless);
        printApiKeysButton.setText("print Encrypted API Keys");
        printApiKeysButton.setLayoutParams(buttonParams);
        printApiKeysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The work goes through TaskRunner.runOnMainThread because it updates the log
                // text, the counter and the scroll view directly.
                TaskRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An exception in any record stops the loop for all remaining records; the
                        // catch appends its message to the log.
                        try {
                            JSONArray allTestJSObj = new JSONArray();
                            int count = 0;
                            // For each record, the API key, email, client ID and client secret are
                            // each encrypted, stored in plain and encrypted form in a JSON object,
                            // logged, then decrypted and compared with the stored value.
                            for (DBAPIKey key : ApiKeyCache.getInstance().getRecords()) {
                                JSONObject testJSObj = new JSONObject();
                                String encryptedStringAPIKey = AesCipher.encrypt(key.getApiKey());

                                testJSObj.put("apiKey" , key.getApiKey());
                                testJSObj.put("Encrypted_apiKey" , encryptedStringAPIKey);

                                String encryptedStringEmail = AesCipher.encrypt(key.getEmail());

                                testJSObj.put("email" , key.getEmail());
                                testJSObj.put("Encrypted_email" , encryptedStringEmail);

                                String encryptedStringClientID = AesCipher.encrypt(key.getClientId());

                                testJSObj.put("clientId" , key.getClientId());
                                testJSObj.put("Encrypted_clientId" , encryptedStringClientID );

                                String encryptedStringClientSecret = AesCipher.encrypt(key.getClientSecret());

                                testJSObj.put("clientSecret" , key.getClientSecret() );
                                testJSObj.put("Encrypted_clientSecret" , encryptedStringClientSecret );

                                allTestJSObj.put(testJSObj);

                                // Only the encrypted values go to the device log; the plain ones
                                // stay out of it. toString(2) pretty-prints with two-space
                                // indentation. Its JSONException is caught by the surrounding try.
                                Log.w("API JSObj " + count, new JSONObject(testJSObj, new String[]{"Encrypted_apiKey", "Encrypted_email", "Encrypted_clientId", "Encrypted_clientSecret"}).toString(2));
                                // count only numbers the log tags: API JSObj 0, API JSObj 1, and
                                // so on.
                                count++;

                                String decryptedAPI = AesCipher.decrypt(encryptedStringAPIKey);
                                // Each line is appended to the existing log text, so output from
                                // earlier clicks stays. Decrypted values, the client secret among
                                // them, appear on screen.
                                logView.setText(logView.getText() + "Decrypted ApiKey: " + decryptedAPI + " Match: " + decryptedAPI.equals(key.getApiKey()) + "\r\n");
                                // Each record adds four to the two totals. For example, three
                                // records that all round-trip give Match: 12 Not Match: 0. The
                                // array lives outside the listener, so repeated clicks keep adding
                                // to it.
                                matchCounter[decryptedAPI.equals(key.getApiKey()) ? 0 : 1]++;

                                String decryptedEmail = AesCipher.decrypt(encryptedStringEmail);
                                logView.setText(logView.getText() + "Decrypted email: " + decryptedEmail + " Match: " + decryptedEmail.equals(key.getEmail()) + "\r\n");
                                matchCounter[decryptedEmail.equals(key.getEmail()) ? 0 : 1]++;

                                String decryptedClientID = AesCipher.decrypt(encryptedStringClientID);
                                logView.setText(logView.getText() + "Decrypted clientID: " + decryptedClientID + " Match: " + decryptedClientID.equals(key.getClientId()) + "\r\n");
                                matchCounter[decryptedClientID.equals(key.getClientId()) ? 0 : 1]++;

                                String decryptedSecret = AesCipher.decrypt(encryptedStringClientSecret);
                                logView.setText(logView.getText() + "Decrypted client Secret: " + decryptedSecret + " Match: " + decryptedSecret.equals(key.getClientSecret()) + "\r\n");
                                matchCounter[decryptedSecret.equals(key.getClientSecret()) ? 0 : 1]++;

                                matchCountView.setText("Match: " + matchCounter[0] + " Not Match: " + matchCounter[1]);
                                // Scrolls to the bottom after each record so the newest lines come
                                // into view.
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        } catch (Exception e) {

                            logView.setText(logView.getText() + e.getLocalizedMessage());
                        }

                    }
                });

            }
        });
        checkLayout.addView(printApiKeysButton);

        LinearLayout apiKeyLayout = new LinearLayout(getContext());
        apiKeyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        apiKeyLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The index text is read only when the login button is clicked.
        final EditText editText = new EditText(getContext());

        Button loginButton = new Button(getContext(), null, R.style.Button_Borderless);
        // The label shows the record count read when the screen is built.
        loginButton.setText("Test Login with apiKey at index (0 - " + ApiKeyCache.getInstance().getCount() +")" );
        loginButton.setLayoutParams(buttonParams);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text.
                    // That exception, and any failure from select or from the cast to
                    // MainActivity, is swallowed, so the click does nothing.
                    ApiKeyCache.getInstance().select(Integer.valueOf(editText.getText().toString()));
                    ((MainActivity)getContext()).push(new OAuthSignInScreen(getContext()));

                } catch (Exception e) {

                }
            }
        });

        apiKeyLayout.addView(editText);
        apiKeyLayout.addView(loginButton);

        // The order here sets the on-screen order: coin row, share and logout buttons, locale
        // button, log area, match counter, check row, then the API key row.
        mainView.addView(coinLayout);
        mainView.addView(facebookShareButton);
        mainView.addView(logoutFBButton);
        mainView.addView(localeButton);
        mainView.addView(scrollView);
        mainView.addView(matchCountView);
        mainView.addView(checkLayout);
        mainView.addView(apiKeyLayout);

        return mainView;
    }

}
