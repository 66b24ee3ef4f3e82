/*
 * Search screen with a text field in the toolbar, a result page beneath it, and a dimmed overlay
 * with up to five suggestions while the field has focus. Typing while focused clears the results,
 * hides the filter button and requests suggestions. A search can be submitted by the keyboard
 * search action, by the Enter key or by tapping a suggestion. Submitting trims the query and, if
 * it is non-empty, loads video results and shows the filter button; focus then moves to a hidden
 * field, which closes the keyboard and the suggestions. The filter button opens a SearchFilterPage
 * prefilled with the current settings, and the chosen filters are written back to the search page
 * before a single reload. onCreateContent and createSearchBar set the view fields that every
 * listener here relies on.
 */
package com.brasario.screens;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.brasario.R;
import com.brasario.feed.NetworkListScreen;
import com.brasario.feed.SearchFilterPage;
import com.brasario.feed.SearchPage;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.suggestions.SuggestionClient;
import com.brasario.network.web.SearchWebClient;
import com.brasario.util.ResourceUtils;
import com.brasario.util.ImageBuilder;
import com.brasario.views.widgets.ClearableEditText;

import java.util.List;

public class SearchFragment extends BaseContentFragment implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener, TextView.OnEditorActionListener {

    /**
     * Created and registered in onCreateContent.
     */
    private SearchPage searchController;
    private ClearableEditText searchInput;
    private TextInputEditText hiddenInput;
    private Space spacer;
    private ImageButton filterButton;
    private View overlay;
    private RecyclerView suggestionList;
    /**
     * The latest suggestion request; the previous one's listener is detached before a new request
     * starts.
     */
    private SuggestionClient suggestionRequest;
    /**
     * The most recently received suggestions, null until the first reply; the adapter shows at
     * most five of them.
     */
    private List<String> suggestions;

    public SearchPage getSearchController() {
        return searchController;
    }

    /**
     * The spacer and the filter button swap places, so exactly one of them takes the slot in the
     * search bar.
     */
    private void showFilterButton(boolean show) {
        if (show) {
            spacer.setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);
        }
        else {
            spacer.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
        }
    }

    private ViewGroup createSearchBar() {
        // Inflated without a parent; onCreateContent places it in the toolbar's center view.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_bar_layout, null);

        searchInput = view.findViewById(R.id.textinput);
        searchInput.setSingleLine(true);
        // Removes the field's default background so it blends into the bar layout.
        searchInput.setBackgroundDrawable(null);
        // The fragment itself handles text changes, editor actions, focus changes and keys for the
        // field, through the callbacks below.
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnFocusChangeListener(this);
        searchInput.setOnKeyListener(this);
        searchInput.setFocusable(true);

        spacer = view.findViewById(R.id.spacer);
        filterButton = view.findViewById(R.id.filter_button);
        filterButton.setColorFilter(ResourceUtils.getColor(R.color.theme));

        filterButton.setImageDrawable(ImageBuilder.fromContextResource(getContext(), R.drawable.filters).scale(24, 24).toDrawable());

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilters();
            }
        });

        return view;
    }

    private void setSuggestionsVisible(boolean visible) {
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The list copies the overlay's visibility, so the two are shown and hidden together.
        suggestionList.setVisibility(overlay.getVisibility());
    }

    private void submitSearch() {
        // Trimming turns a query such as "  " into "", which loads nothing but still removes focus
        // at the end.
        String query = searchInput.getText().toString().trim();

        if (query.length() > 0) {
            // Swipe-to-refresh on the results is enabled once a real query has been submitted.
            searchController.getSwipeLayout().setEnabled(true);

            getSearchController().setContentType(NetworkListScreen.ContentKind.Video);
            getSearchController().setQuery(query);
            showFilterButton(true);
        }

        // Runs even for an empty query, so the keyboard and suggestions close either way.
        setSearchFocused(false);
    }

    private void setSearchFocused(boolean focused) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!focused) {
            searchInput.clearFocus();
            hiddenInput.requestFocus();

            // Flags of 0 hide the keyboard however it was shown; the search field's window token
            // identifies the window.
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        else {
            searchInput.requestFocus();
            // toggleSoftInput flips the keyboard's current state rather than only showing it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        setSuggestionsVisible(focused);
    }

    private void openFilters() {
        // Closes the keyboard and suggestions before the filter page is pushed over this screen.
        setSearchFocused(false);

        // The page opens on the current type, order, publish date and duration, so unchanged
        // choices carry over.
        SearchFilterPage filterPage = new SearchFilterPage(getContext(),
                searchController.getType(),
                searchController.getOrderBy(),
                searchController.getPublishDate(),
                searchController.getDuration());

        filterPage.setListener(new SearchFilterPage.FilterListener() {
            @Override public void onFiltersChosen(SearchWebClient.Type type, SearchWebClient.OrderBy orderBy, SearchWebClient.PublishDate publishDate, SearchWebClient.Duration duration) {
                searchController.setType(type);
                searchController.setOrderBy(orderBy);
                searchController.setPublishDate(publishDate);
                searchController.setDuration(duration);

                // All four filters are set before reload, so the search reruns once with the
                // full set.
                searchController.reload();
            }
        });
        getFragmentStackActivity().push(filterPage);
    }

    private void fetchSuggestions() {
        if (suggestionRequest != null) {
            // Detaching the old listener keeps a late reply to an older query from overwriting the
            // newer suggestions.
            suggestionRequest.setListener(null);
        }
        String query = searchInput.getText().toString().trim();
        // A request is made even when the trimmed query is empty, for example after the field is
        // cleared.
        suggestionRequest = new SuggestionClient(query);
        suggestionRequest.setListener(new NetworkClientListener<List<String>>() {
            @Override
            public void onSuccess(NetworkResponse<List<String>> response) {
                suggestions = response.getData();
                // The adapter rereads the suggestions field and caps the row count at five.
                suggestionList.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(Error e) {
            }

        });
        suggestionRequest.reload();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Text changes made while the field lacks focus leave the results, filter button and
        // suggestions untouched.
        if (searchInput.isFocused()) {
            getSearchController().clear();
            showFilterButton(false);
            fetchSuggestions();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.search);
    }

    @Override
    public View onCreateContent(LayoutInflater inflater, @Nullable ViewGroup container) {
        searchController = new SearchPage(getContext());
        addViewController(searchController);

        RelativeLayout root = new RelativeLayout(getContext());
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);

        root.addView(searchController.getView());

        // Invisible field that takes the focus away from the search bar
        hiddenInput = new TextInputEditText(getContext());
        // One pixel square and fully transparent, so it can hold focus without being seen.
        hiddenInput.setLayoutParams(new ViewGroup.LayoutParams(1,1));
        hiddenInput.setAlpha(0f);
        root.addView(hiddenInput);

        overlay = new View(inflater.getContext());
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Black at 0x99 alpha, about 60% opacity, dims the results behind the suggestions.
        overlay.setBackgroundColor(0x99000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the dimmed area outside the suggestions removes focus and closes them.
                setSearchFocused(false);
            }
        });
        root.addView(overlay);


        suggestionList = new RecyclerView(getContext());
        suggestionList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        suggestionList.setAdapter(new SuggestionAdapter());
        suggestionList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // Added after the overlay, so RelativeLayout draws the suggestions above it, sized to
        // their content at the top.
        root.addView(suggestionList);

        // Hidden until the search field gains focus.
        setSuggestionsVisible(false);

        getToolbar().setCenterView(createSearchBar());
        // Clearing the side views leaves the search bar alone in the toolbar.
        getToolbar().setLeftView(null);
        getToolbar().setRightView(null);

        return root;
    }

    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();

            // Consuming the search action stops further default handling; any other action returns
            // false and is handled normally.
            return true;
        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == searchInput) {
            setSuggestionsVisible(hasFocus);
            getBaseActivity().updateStatusBarStyle();
        }
    }

    @Override
    public boolean onKey(View view, int key, KeyEvent keyEvent) {
        // A hardware Enter key submits the same way as the keyboard's search action.
        if (view == searchInput && key == KeyEvent.KEYCODE_ENTER) {
            submitSearch();
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty field on resume gets focus and the keyboard, as on first display; a field that
        // already holds text is left as it is.
        if (searchInput.getText().length() == 0) {
            setSearchFocused(true);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    private class SuggestionAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // With eight suggestions only rows 0 to 4 are shown; with none received yet the list
            // is empty.
            return suggestions != null ? Math.min(suggestions.size(), 5) : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String suggestion = suggestions.get(position);

            ((SuggestionViewHolder)holder).suggestionText.setText(suggestion);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SuggestionViewHolder(ViewGroup.inflate(getContext(), R.layout.search_suggestion_list_item, null));
        }
    }

    private class SuggestionViewHolder extends RecyclerView.ViewHolder {
        private TextView suggestionText;
        private ImageButton addButton;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            suggestionText = itemView.findViewById(R.id.textview);
            addButton = itemView.findViewById(R.id.add_button);
            // The add icon is scaled to 10×10.
            addButton.setImageDrawable(ImageBuilder.fromContextResource(addButton.getContext(), R.drawable.add_small).scale(10, 10).toDrawable());

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills the field with the suggestion without searching, so the user can keep
                    // editing; because the field is focused, the change also fetches new
                    // suggestions.
                    searchInput.setText("");
                    searchInput.append(suggestions.get(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row itself fills the field and submits it as a search straight
                    // away.
                    searchInput.setText("");
                    searchInput.append(suggestions.get(getAdapterPosition()));
                    submitSearch();
                }
            });
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press fills the field like the add button, and returning true
                    // consumes the press.
                    searchInput.setText("");
                    searchInput.append(suggestions.get(getAdapterPosition()));

                    return true;
                }
            });
        }
    }
}
