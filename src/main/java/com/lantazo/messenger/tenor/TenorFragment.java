/*
 * Shows a three-column grid of GIFs above a horizontal strip of search suggestions, filled by
 * AsyncTasks that call the Tenor v1 endpoints through HttpJson.get. performSearch decides what to
 * load: an empty key shows trending GIFs and trending terms, which are served from static caches
 * once loaded; a non-empty key fetches search results and suggestions. SearchTask either replaces
 * or appends a page and updates nextPos, searchKey and endReached on the main thread. The scroll
 * listener reads those fields, together with loading, to request the next page. onAttach must have
 * set activity before onCreate reads preferences.
 */
package com.lantazo.messenger.tenor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenorFragment extends Fragment {

    /**
     * Static, so the first trending page outlives a single fragment instance. It is filled only
     * while empty, by SearchTask, and copied into the grid by performSearch.
     */
    private static List<GifItem> trendingGifs = new ArrayList<>();
    /**
     * Static trending terms, filled only while empty, by a SuggestionTask with an empty query.
     */
    private static List<String> defaultSuggestions = new ArrayList<>();

    /**
     * Scratch values refreshed on each downward scroll to decide whether to prefetch.
     */
    private int totalItemCount;
    private int lastVisiblePosition;

    private RecyclerView searchRecyclerView, gifRecyclerView;

    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    private GifAdapter gifAdapter;

    private SuggestionAdapter suggestionAdapter;

    /**
     * Empty until read from preferences or fetched. While it is empty, request URLs are built
     * without an anon_id parameter.
     */
    private String anonymousId = "";
    /**
     * Set by both onAttach overloads and used for preferences and adapter construction, so it must
     * be set before onCreate.
     */
    private Activity activity;

    /**
     * The same list object is given to gifAdapter and only mutated in place, followed by
     * notifyDataSetChanged, so the adapter keeps seeing it.
     */
    private List<GifItem> gifs = new ArrayList<>();
    private List<String> suggestions = new ArrayList<>();

    /**
     * nextPos is the "next" cursor from the last page, where "" or "0" means no more pages.
     * trendingNextPos is the cursor saved with the cached trending page. searchKey is the query
     * whose results are currently shown.
     */
    private String nextPos = "0", trendingNextPos = "", searchKey = "";
    /**
     * loading is set in onPreExecute and cleared in onPostExecute, so the scroll listener starts
     * no second page request while one is running.
     */
    private boolean loading = false, endReached = false;
    /**
     * How close to the end the last visible item must be before the next page is requested.
     */
    private int prefetchThreshold = 1;

    public void doSearch(String text) {
        performSearch(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAnonymousId();
    }

    private void loadAnonymousId() {
        String appName = "messenger";
        // Uses the same preferences file and key that AnonIdTask writes, so an ID fetched once is
        // reused on later creations.
        SharedPreferences sharedPref = activity.getSharedPreferences(appName, Context.MODE_PRIVATE);
        String prefKey = "anonymousId";

        anonymousId = sharedPref.getString(prefKey, "");
        if (anonymousId.isEmpty()) {
            // The fetch is asynchronous. Searches started before it finishes go out without
            // anon_id.
            new AnonIdTask().execute();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.tenor_fragment, container, false);
        initUI(v);
        // Uses the current searchKey, which setSearchKey may have set before the view was created;
        // it starts out empty, which means trending.
        performSearch(searchKey);
        return v;
    }

    private void initUI(View v) {
        gifRecyclerView = (RecyclerView) v.findViewById(R.id.gifRecyclerView);
        searchRecyclerView = (RecyclerView) v.findViewById(R.id.searchRecyclerview);

        gifAdapter = new GifAdapter(this.gifs, activity);
        gridLayoutManager = new GridLayoutManager(activity, 3);
        gifRecyclerView.setAdapter(gifAdapter);
        gifRecyclerView.setLayoutManager(gridLayoutManager);

        suggestionAdapter = new SuggestionAdapter(this.suggestions, activity, new OnSearchItemClickListener() {
            @Override
            public void onSearchItemClick(View view, int position) {
                // Tapping a suggestion runs a fresh, non-appending search for that term. The
                // suggestion strip itself is not refetched.
                new SearchTask(false, suggestions.get(position), "").execute();
            }
        });
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        searchRecyclerView.setAdapter(suggestionAdapter);
        searchRecyclerView.setLayoutManager(linearLayoutManager);

        gifRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                    // Example: with 50 items loaded, the last visible position at 49 and a
                    // threshold of 1, 50 <= 50 holds, so the page at nextPos is fetched for the
                    // current searchKey and appended.
                    if (!loading && !endReached && (totalItemCount <= (lastVisiblePosition + prefetchThreshold))) {
                        new SearchTask(true, searchKey, nextPos).execute();
                    }
                }
            }
        });
    }

    private void performSearch(String searchKey) {
        if (searchKey.isEmpty()) {
            // Nothing is cached yet, so both trending requests go to the network; SearchTask and
            // SuggestionTask then fill the caches.
            if (trendingGifs.isEmpty()) {
                new SearchTask(false, searchKey, "").execute();
                new SuggestionTask("").execute();
            } else {
                // This reduces to "the key differs or the grid is empty". The grid is restored
                // from the caches with no network call.
                if (!searchKey.equals(this.searchKey) || (searchKey.equals(this.searchKey) && gifs.isEmpty())) {
                    gifs.clear();
                    gifs.addAll(trendingGifs);
                    gifAdapter.notifyDataSetChanged();
                    gridLayoutManager.scrollToPosition(0);

                    suggestions.clear();
                    suggestions.addAll(defaultSuggestions);
                    suggestionAdapter.notifyDataSetChanged();
                    linearLayoutManager.scrollToPosition(0);

                    this.searchKey = searchKey;
                    nextPos = trendingNextPos;
                    // Applies the same end-of-pages rule SearchTask uses, taken from the cached
                    // cursor.
                    endReached = trendingNextPos.isEmpty() || trendingNextPos.equals("0");
                }
            }
        } else {

            // A non-empty key equal to the one already shown is not fetched again unless the grid
            // is empty.
            if (!searchKey.equals(this.searchKey) || gifs.isEmpty()) {
                new SearchTask(false, searchKey, "").execute();
                new SuggestionTask(searchKey).execute();
            }
        }
    }

    /**
     * Only stores the key. onCreateView then searches for it, and performSearch compares later
     * keys against it.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private class AnonIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return fetchAnonymousId();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // result is "" when the fetch failed, and that "" is stored. loadAnonymousId sees it
            // as empty next time and fetches again.
            anonymousId = result;

            String appName = "messenger";
            String prefKey = "anonymousId";
            SharedPreferences sharedPref = activity.getSharedPreferences(appName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putString(prefKey, anonymousId);
            edit.apply();
        }

        private String fetchAnonymousId() {
            String apiKey = "YOUR_TENOR_API_KEY";
            String url = String.format("https://api.tenor.com/v1/anonid?key=%s", apiKey);

            try {
                JSONObject json = HttpJson.get(url);
                // A null response from HttpJson.get makes this call throw, and the catch turns
                // that into an empty ID.
                String anonId = json.getString("anon_id");
                return anonId;
            } catch (Exception e) {
                return "";
            }
        }
    }

    private class SearchTask extends AsyncTask<String, Void, JSONObject> {

        private String query, pos;
        private boolean append;

        SearchTask(boolean append, String query, String pos) {
            this.append = append;
            this.query = query;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, which closes the window in which the
            // scroll listener could start a duplicate task.
            loading = true;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Appending requests pass the pos cursor, while fresh requests ask for the first page.
            // Both encode the query with Uri.encode before it is placed in the URL.
            if (append) {
                if (query.isEmpty()) {
                    return fetchTrendingPage(pos);
                }
                return fetchSearchResults(Uri.encode(query), pos);
            } else {
                if (query.isEmpty()) {
                    return getTrendingGifs();
                }
                return getSearchResults(Uri.encode(query));
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // loading is cleared even when the request failed, so a later scroll can retry the
            // same page.
            loading = false;
            if (jsonObject != null) {
                super.onPostExecute(jsonObject);
                try {
                    // Items are parsed into a local list first, so a parse error partway through
                    // leaves the displayed grid untouched.
                    List<GifItem> gifs = new ArrayList<>();
                    JSONArray array = jsonObject.getJSONArray("results");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("id");
                        JSONArray media = object.getJSONArray("media");
                        // Only the first media entry is used: its tinygif URL serves as the
                        // thumbnail and its gif URL as the full image.
                        String tinyUrl = media.getJSONObject(0).getJSONObject("tinygif").getString("url");
                        String url = media.getJSONObject(0).getJSONObject("gif").getString("url");
                        GifItem gifItem = new GifItem();
                        gifItem.setId(id);
                        gifItem.setTinyUrl(tinyUrl);
                        gifItem.setOriginalUrl(url);
                        gifs.add(gifItem);
                    }

                    loading = false;
                    endReached = false;
                    // A response without a "next" field throws here, so none of the parsed items
                    // are shown.
                    nextPos = jsonObject.getString("next");

                    if (nextPos.isEmpty() || nextPos.equals("0")) {
                        endReached = true;
                    }

                    // A fresh search replaces the grid, while a page request appends to it.
                    if (!append) {
                        TenorFragment.this.gifs.clear();
                    }

                    TenorFragment.this.searchKey = query;
                    TenorFragment.this.gifs.addAll(gifs);
                    gifAdapter.notifyDataSetChanged();

                    if(!append){
                        gridLayoutManager.scrollToPosition(0);
                    }

                    // Only the first trending page is cached, and only while the cache is empty,
                    // together with its cursor for resuming paging.
                    if (query.isEmpty() && trendingGifs.isEmpty()) {
                        trendingGifs.addAll(gifs);
                        trendingNextPos = nextPos;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public JSONObject getSearchResults(String query) {
            String apiKey = "YOUR_TENOR_API_KEY";
            // Each page requests up to 50 results in the minimal media format for the fixed
            // locale.
            int limit = 50;
            String mediaFilter = "minimal";
            String locale = "BN_BD";
            String url = String.format("https://api.tenor.com/v1/search?q=%1$s&key=%2$s&limit=%3$s&media_filter=%4$s&locale=%5$s", query, apiKey, limit, mediaFilter, locale);

            // anon_id is added only once an ID is known.
            if (!anonymousId.isEmpty()) {
                url = url + "&anon_id=" + anonymousId;
            }

            try {
                return HttpJson.get(url);
            } catch (Exception e) {
                return null;
            }
        }

        public JSONObject getTrendingGifs() {
            String apiKey = "YOUR_TENOR_API_KEY";
            int limit = 50;
            String mediaFilter = "minimal";
            String locale = "BN_BD";

            String url = String.format("https://api.tenor.com/v1/trending?key=%1$s&limit=%2$s&media_filter=%3$s&locale=%4$s", apiKey, limit, mediaFilter, locale);

            if (!anonymousId.isEmpty()) {
                url = url + "&anon_id=" + anonymousId;
            }

            try {
                return HttpJson.get(url);
            } catch (Exception e) {
                return null;
            }
        }

        private JSONObject fetchSearchResults(String query, String pos) {
            String apiKey = "YOUR_TENOR_API_KEY";
            int limit = 50;
            String mediaFilter = "minimal";
            String locale = "BN_BD";
            String url = String.format("https://api.tenor.com/v1/search?q=%1$s&key=%2$s&limit=%3$s&media_filter=%4$s&locale=%5$s&pos=%6$s", query, apiKey, limit, mediaFilter, locale, pos);
            if (!anonymousId.isEmpty()) {
                url = url + "&anon_id=" + anonymousId;
            }
            try {
                return HttpJson.get(url);
            } catch (Exception e) {
                return null;
            }
        }

        private JSONObject fetchTrendingPage(String pos) {
            String apiKey = "YOUR_TENOR_API_KEY";
            int limit = 50;
            String mediaFilter = "minimal";
            String locale = "BN_BD";
            String url = String.format("https://api.tenor.com/v1/trending?key=%1$s&limit=%2$s&media_filter=%3$s&locale=%4$s&pos=%5$s", apiKey, limit, mediaFilter, locale, pos);
            if (!anonymousId.isEmpty()) {
                url = url + "&anon_id=" + anonymousId;
            }

            try {
                return HttpJson.get(url);
            } catch (Exception e) {
                return null;
            }
        }
    }


    private class SuggestionTask extends AsyncTask<String, Void, JSONObject> {

        private String query;

        SuggestionTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // An empty query asks for trending terms; any other query asks for suggestions about
            // that text.
            if (query.isEmpty()) {
                return fetchTrendingTerms();
            }

            return fetchSuggestions(Uri.encode(query));
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                super.onPostExecute(jsonObject);
                try {
                    JSONArray array = jsonObject.getJSONArray("results");
                    List<String> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(array.getString(i));
                    }

                    // Trending terms are cached once, so performSearch can restore them later
                    // without a request.
                    if (query.isEmpty() && defaultSuggestions.isEmpty()) {
                        defaultSuggestions.addAll(items);
                    }

                    suggestions.clear();
                    suggestions.addAll(items);
                    suggestionAdapter.notifyDataSetChanged();
                    // The strip returns to its start so the new first suggestion is visible.
                    searchRecyclerView.scrollToPosition(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private JSONObject fetchSuggestions(String query) {
            String apiKey = "YOUR_TENOR_API_KEY";
            int limit = 50;
            String url = String.format("https://api.tenor.com/v1/search_suggestions?key=%1$s&q=%2$s&limit=%3$s", apiKey, query, limit);

            if (!anonymousId.isEmpty()) {
                url = url + "&anon_id=" + anonymousId;
            }

            try {
                return HttpJson.get(url);
            } catch (Exception e) {
                return null;
            }
        }

        private JSONObject fetchTrendingTerms() {
            String apiKey = "YOUR_TENOR_API_KEY";
            // The trending-terms request sends no limit or locale, unlike the other requests.
            String url = String.format("https://api.tenor.com/v1/trending_terms?key=%1$s", apiKey);

            if (!anonymousId.isEmpty()) {
                url = url + "&anon_id=" + anonymousId;
            }

            try {
                return HttpJson.get(url);
            } catch (Exception e) {
                return null;
            }
        }
    }

}
