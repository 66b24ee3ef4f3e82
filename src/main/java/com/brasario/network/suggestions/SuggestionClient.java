/*
 * Fetches search suggestions for one query on a background thread and reports them as a list of
 * strings through the inherited success and error handlers. reload starts work only when the base
 * class's reload agrees, and a null or empty query yields an empty list without any request. The
 * reply is an array wrapped in a callback call. Its element 1 holds the entries, and the first
 * string of each entry is one suggestion.
 */
package com.brasario.network.suggestions;

import com.brasario.application.BaseApplication;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class SuggestionClient extends NetworkClient<List<String>> {
    private String query;

    public SuggestionClient(String query) {
        this.query = query;
    }

    @Override
    public boolean reload() {
        // Stays false when super.reload refuses, and then no background work is queued.
        boolean result = false;

        if (super.reload()) {
            result = true;

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (query != null && query.length() > 0) {
                        try {
                            // The endpoint comes from the shared preference "url_suggestions" when
                            // set, else the default. The query is URL-encoded as UTF-8 and hl is
                            // the device language code, such as "en".
                            String url = BaseApplication.getInstance().getSharedPreferences().getString("url_suggestions", "https://suggestqueries.google.com/complete/search") + "?client=youtube&ds=yt&q=" + URLEncoder.encode(query, "utf-8") + "&hl=" + Locale.getDefault().getLanguage();

                            OkHttpClient client = new OkHttpClient.Builder()
                                    .build();

                            Request request = new Request.Builder()
                                    .url(url)
                                    .build();

                            Response response = client.newCall(request)
                                    .execute();

                            // The body is never read on this path, so the response is closed here
                            // before the error is reported.
                            if (!response.isSuccessful()) {
                                response.close();
                                handleError(new Error(response.message()));
                            } else {

                                String responseStr = response.body().string();

                                // strip the JSONP callback wrapper around the array
                                int start = responseStr.indexOf('(');
                                // For "cb([...])" the '(' is at index 2, so the text from index 3
                                // is "[...])" and the next line drops the trailing ')'. Without a
                                // '(', indexOf gives -1, the whole text is kept and only its last
                                // character is cut.
                                String jsonStr = responseStr.substring(start + 1);
                                jsonStr = jsonStr.substring(0, jsonStr.length() - 1);

                                JSONArray jsonArray = new JSONArray(jsonStr);

                                // Each element of this inner array is itself an array whose
                                // element 0 is the suggestion text; the loop below keeps them in
                                // response order.
                                jsonArray = jsonArray.getJSONArray(1);

                                List<String> suggestions = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    suggestions.add(jsonArray.getJSONArray(i).getString(0));
                                }

                                handleSuccess(new NetworkResponse<List<String>>(suggestions));
                            }
                        } catch (Exception e) {
                            // Any failure in the request, a malformed JSON text or an array too
                            // short for the indexes above ends here, with the exception's message.
                            handleError(new Error(e.getLocalizedMessage()));
                        }
                    } else {
                        // A null or empty query counts as success with no suggestions.
                        handleSuccess(new NetworkResponse<List<String>>(new ArrayList<String>()));
                    }
                }
            });
        }

        return result;
    }
}
