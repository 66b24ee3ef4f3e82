/*
 * Builds a scripted search request. The base client evaluates the shared scripts plus the search
 * script. This class then places the query, the result type and any chosen filters into the script
 * scope, and a returned feed array becomes a list of video, channel or playlist models according
 * to the type. The nested enums give each option a stable integer code, and the three filters also
 * have a token string that the script receives. Filters are set through setters after
 * construction, and because the scope is rebuilt on every load, a setter takes effect on the next
 * reload or loadMore.
 */
package com.brasario.network.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.brasario.models.web.SearchWebChannel;
import com.brasario.models.web.SearchWebPlaylist;
import com.brasario.models.web.SearchWebVideo;

import java.io.IOException;
import java.util.List;

public class SearchWebClient extends WebClient {

    /**
     * Result kind. Its integer code, not a string, is what the script receives as type.
     */
    public static enum Type {
        Video, Channel, Playlist;

        /**
         * Maps a stored code back to a constant and is the inverse of getIntValue, so Channel
         * gives 1 and getValueOf(1) gives Channel. Any code outside 0 to 2 yields null, which
         * callers must handle.
         */
        public static Type getValueOf(int intValue) {
            switch (intValue) {
                case 0:
                    return Video;
                case 1:
                    return Channel;
                case 2:
                    return Playlist;
                default:
                    return null;
            }
        }

        public int getIntValue() {
            switch (this) {
                case Video:
                    return 0;
                case Channel:
                    return 1;
                case Playlist:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    /**
     * Sort order. The integer code round-trips through getValueOf and getIntValue (for example
     * ViewCount and 2), while toString supplies the token for the script.
     */
    public static enum OrderBy {
        Relevance, PublishDate, ViewCount, Rating;

        /**
         * Codes 0 to 3 map in declaration order, and any other code yields null.
         */
        public static OrderBy getValueOf(int intValue) {
            switch (intValue) {
                case 0:
                    return Relevance;
                case 1:
                    return PublishDate;
                case 2:
                    return ViewCount;
                case 3:
                    return Rating;
                default:
                    return null;
            }
        }

        public int getIntValue() {
            switch (this) {
                case Relevance:
                    return 0;
                case PublishDate:
                    return 1;
                case ViewCount:
                    return 2;
                case Rating:
                    return 3;
                default:
                    return -1;
            }
        }

        /**
         * This is the token sent to the script, not the constant name. createRhinoContext passes
         * this value as is.
         */
        @Override
        public String toString() {
            switch (this) {
                case Relevance:
                    return "relevance";
                case PublishDate:
                    return "video_date_uploaded";
                case ViewCount:
                    return "video_view_count";
                case Rating:
                    return "video_avg_rating";
                default:
                    return null;
            }
        }
    }

    /**
     * Upload-date window, with codes 0 to 4 running from Hour to Year. toString gives the
     * lowercase token the script receives, so Week becomes week.
     */
    public static enum PublishDate {
        Hour, Today, Week, Month, Year;

        /**
         * Out-of-range codes such as 5 or -1 yield null.
         */
        public static PublishDate getValueOf(int intValue) {
            switch (intValue) {
                case 0:
                    return Hour;
                case 1:
                    return Today;
                case 2:
                    return Week;
                case 3:
                    return Month;
                case 4:
                    return Year;
                default:
                    return null;
            }
        }

        public int getIntValue() {
            switch (this) {
                case Hour:
                    return 0;
                case Today:
                    return 1;
                case Week:
                    return 2;
                case Month:
                    return 3;
                case Year:
                    return 4;
                default:
                    return -1;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case Hour:
                    return "hour";
                case Today:
                    return "today";
                case Week:
                    return "week";
                case Month:
                    return "month";
                case Year:
                    return "year";
                default:
                    return null;
            }
        }
    }

    /**
     * Length filter with code 0 for Short and 1 for Long. toString gives short or long for the
     * script.
     */
    public static enum Duration {
        Short, Long;

        public static Duration getValueOf(int intValue) {
            switch (intValue) {
                case 0:
                    return Short;
                case 1:
                    return Long;
                default:
                    return null;
            }
        }

        public int getIntValue() {
            switch (this) {
                case Short:
                    return 0;
                case Long:
                    return 1;
                default:
                    return -1;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case Short:
                    return "short";
                case Long:
                    return "long";
                default:
                    return null;
            }
        }
    }

    /**
     * Optional filters. A null filter is not put into the script scope at all.
     */
    private OrderBy orderby;
    private Duration duration;
    private PublishDate publishdate;
    private Type type;
    private String query;

    /**
     * The type must not be null, because createRhinoContext reads its code and parseJsonArray
     * switches on it.
     */
    public SearchWebClient(String query, Type type) {
        this.query = query;
        this.type = type;
    }

    @Override
    protected void createRhinoContext() throws IOException {
        // The base call enters the context and evaluates the scripts first. These values therefore
        // exist only by the time a script function is called, not during top-level script
        // evaluation.
        super.createRhinoContext();

        // A Channel search for "cats", for example, puts type 1 and query "cats" into the scope.
        getScope().put("type", getScope(), type.getIntValue());
        getScope().put("query", getScope(), query);
        // Each filter that is set goes in as its token, so an orderby of ViewCount becomes
        // video_view_count. Unset filters are skipped.
        if (orderby != null) {
            getScope().put("orderby", getScope(), orderby.toString());
        }
        if (publishdate != null) {
            getScope().put("publishdate", getScope(), publishdate.toString());
        }
        if (duration != null) {
            getScope().put("duration", getScope(), duration.toString());
        }
    }

    @Override
    protected List<String> javascriptPaths() {
        List<String> list = super.javascriptPaths();
        // Appended after the base names utils and network, so the search script is combined with
        // the shared ones.
        list.add("search");
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List parseJsonArray(JsonArray jsonArray) {
        Gson gson = new Gson();
        TypeToken typeToken = null;
        // Chooses the element model from the same type that was sent to the script, so a Video
        // search decodes each array element as SearchWebVideo. The anonymous TypeToken subclasses
        // keep the generic list type available to Gson.
        switch (type) {
            case Video:
                typeToken = new TypeToken<List<SearchWebVideo>>() {
                };
                break;
            case Channel:
                typeToken = new TypeToken<List<SearchWebChannel>>() {
                };
                break;
            case Playlist:
                typeToken = new TypeToken<List<SearchWebPlaylist>>() {
                };
                break;
        }
        return gson.fromJson(jsonArray, typeToken.getType());
    }

    /**
     * These setters only change fields. The new value reaches the script on the next load, because
     * createRhinoContext rebuilds the scope each time.
     */
    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setOrderby(OrderBy orderby) {
        this.orderby = orderby;
    }

    public void setPublishdate(PublishDate publishdate) {
        this.publishdate = publishdate;
    }
}
