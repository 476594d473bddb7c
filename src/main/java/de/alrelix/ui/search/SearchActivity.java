/*
 * Provides a full-screen search entry that shows live suggestions while typing and a history list
 * when the field is empty. Each text change cancels outstanding requests tagged "suggest", then
 * either shows a loading view and fetches a SuggestResult from the suggest URI given in the
 * intent, or builds the history view from Settings. Submitting a query, tapping a suggestion or
 * pressing scan finishes this activity and starts MainActivity with a search, view or barcode-scan
 * action. The scroll view holds at most one child, swapped by setScrollContent.
 */
package de.alrelix.ui.search;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.alrelix.R;
import de.alrelix.data.suggest.SuggestLine;
import de.alrelix.data.suggest.SuggestManufacturer;
import de.alrelix.data.suggest.SuggestProduct;
import de.alrelix.data.suggest.SuggestResult;
import de.alrelix.network.GsonRequest;
import de.alrelix.network.VolleySingleton;
import de.alrelix.ui.general.BaseActivity;
import de.alrelix.ui.general.UriImageView;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.scan.ScannerActivity;
import de.alrelix.util.Colors;
import de.alrelix.util.ScriptUtil;

import java.lang.reflect.Field;

public class SearchActivity extends BaseActivity {

    private LayoutInflater inflater;
    private VolleySingleton volley;
    private ScrollView scrollView;
    private SearchView searchView;

    /**
     * Both extras must be present for remote suggestions; without either one, typing leaves the
     * area empty.
     */
    public static final String EXTRA_SUGGEST_URI = "suggestUri";
    private Uri suggestUri;
    public static final String EXTRA_QUERY_PARAM_NAME = "queryParamName";
    private String queryParamName;


    private void setScrollContent(View view) {
        // ScrollView takes only one direct child, so the old content is removed first; null leaves
        // it empty.
        scrollView.removeAllViews();
        if (view != null) {
            scrollView.addView(view);
        }
    }

    // Sets the cursor drawable through TextView's private field via reflection
    private void tintCursor(EditText editText) {
        // Any failure, such as the field not existing on a platform version, is ignored and the
        // default cursor stays.
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(editText, R.drawable.cursor);
        } catch (Exception ignore) {
        }
    }

    private void addSeparator(LinearLayout linearLayout) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.list_separator);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showSuggestions(SuggestResult suggestResult) {
        SuggestProduct[] products = suggestResult.getProducts();
        SuggestManufacturer[] manufacturers = suggestResult.getManufacturers();
        SuggestLine[] lines = suggestResult.getLines();

        // When all three lists are empty, the area is cleared instead of showing a view whose
        // headers would all be hidden.
        if (products.length == 0 && manufacturers.length == 0 && lines.length == 0) {
            setScrollContent(null);
            return;
        }

        View view = inflater.inflate(R.layout.view_suggest, scrollView, false);

        LinearLayout linearLayoutProducts = (LinearLayout) view.findViewById(R.id.products);
        LinearLayout linearLayoutManufacturers = (LinearLayout) view.findViewById(R.id.manufacturers);
        LinearLayout linearLayoutLines = (LinearLayout) view.findViewById(R.id.lines);
        ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

        TextView productsHeaderTextView = (TextView) view.findViewById(R.id.products_header);
        // Each section hides its header when its list is empty.
        if (products.length == 0) {
            productsHeaderTextView.setVisibility(View.GONE);
        } else {
            for (SuggestProduct item : products) {
                // Products get a separator before each teaser, while manufacturers and lines get
                // one separator before the whole list.
                addSeparator(linearLayoutProducts);

                View articleTeaserView = inflater.inflate(R.layout.view_article_teaser, linearLayoutProducts, false);

                UriImageView pictureImageView = (UriImageView) articleTeaserView.findViewById(R.id.picture);
                pictureImageView.setImageUri(item.getImageUrl(), imageLoader);

                TextView manufacturerView = (TextView) articleTeaserView.findViewById(R.id.manufacturer);
                manufacturerView.setText(item.getManufacturer());

                TextView lineView = (TextView) articleTeaserView.findViewById(R.id.line);
                lineView.setText(item.getLine());

                TextView descriptionView = (TextView) articleTeaserView.findViewById(R.id.description);
                descriptionView.setText(item.getDescription());

                // Tapping a suggestion opens its link through SuggestOnClickListener, which also
                // stores the typed query in history.
                articleTeaserView.setOnClickListener(new SuggestOnClickListener(item.getLink()));

                linearLayoutProducts.addView(articleTeaserView);
            }
        }

        TextView manufacturersHeaderTextView = (TextView) view.findViewById(R.id.manufacturers_header);
        if (manufacturers.length == 0) {
            manufacturersHeaderTextView.setVisibility(View.GONE);
        } else {
            addSeparator(linearLayoutManufacturers);
            for (SuggestManufacturer item : manufacturers) {
                TextView textView = (TextView) inflater.inflate(R.layout.view_text_suggest_item, linearLayoutManufacturers, false);
                textView.setText(item.getText());
                textView.setOnClickListener(new SuggestOnClickListener(item.getUrl()));
                linearLayoutManufacturers.addView(textView);
            }
        }

        TextView linesHeaderTextView = (TextView) view.findViewById(R.id.lines_header);
        if (lines.length == 0) {
            linesHeaderTextView.setVisibility(View.GONE);
        } else {
            addSeparator(linearLayoutLines);
            for (SuggestLine item : lines) {
                TextView textView = (TextView) inflater.inflate(R.layout.view_text_suggest_item, linearLayoutLines, false);
                textView.setText(item.getText());
                textView.setOnClickListener(new SuggestOnClickListener(item.getUrl()));
                linearLayoutLines.addView(textView);
            }
        }

        setScrollContent(view);
    }

    private void updateSuggestions(String query) {
        // Cancels requests for earlier text, so a slow reply cannot replace the suggestions for
        // the current query.
        volley.cancelAll("suggest");
        View view;

        // Non-empty text goes to the server; empty text shows the history and the scan button.
        if (query.length() > 0) {
            view = createRemoteSuggestView(query);
        } else {
            view = createHistoryView();
        }

        setScrollContent(view);
    }

    private View createRemoteSuggestView(String query) {
        View view = null;

        if (suggestUri != null && queryParamName != null) {
            // Appends the typed text as a query parameter to the suggest URI; for example, a
            // parameter name q and text "abc" add q=abc.
            final String requestUrl = suggestUri.buildUpon().appendQueryParameter(queryParamName, query).toString();
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the loading view is removed and the error is reported with the
                    // request URL.
                    setScrollContent(null);
                    MyApplication.trackThrowable(error, false, Uri.parse(requestUrl));
                }
            };

            Response.Listener<SuggestResult> listener = new Response.Listener<SuggestResult>() {
                @Override
                public void onResponse(SuggestResult response) {
                    // The response is passed to ScriptUtil.loadScript before the suggestions are
                    // drawn.
                    ScriptUtil.loadScript(SearchActivity.this, response);
                    showSuggestions(response);
                }
            };

            GsonRequest<SuggestResult> suggestResultRequest = new GsonRequest<>(SuggestResult.class, Request.Method.GET, requestUrl, listener, errorListener);
            suggestResultRequest.setTag("suggest");
            volley.add(suggestResultRequest);

            // The loading view is returned at once and is replaced by showSuggestions, or cleared
            // by the error listener, when the request completes.
            view = inflater.inflate(R.layout.view_suggest_loading, scrollView, false);
        }

        return view;
    }

    private View createHistoryView() {
        View view = inflater.inflate(R.layout.view_suggest_empty, scrollView, false);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);

        view.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(ScannerActivity.ACTION_BARCODE_SCAN, null, null);
            }
        });

        // Entries come newest first, in the order Settings stores them.
        for (final String item : Settings.getInstance().getSuggestHistoryItems()) {
            final View rowView = inflater.inflate(R.layout.view_suggest_history_item, linearLayout, false);

            TextView textView = (TextView) rowView.findViewById(R.id.suggest);
            textView.setText(item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the field without submitting it; the text change then fetches
                    // suggestions for the chosen entry.
                    searchView.setQuery(item, false);
                }
            });

            rowView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row at once and deletes the entry from stored history; the rest
                    // of the view is not rebuilt.
                    linearLayout.removeView(rowView);
                    Settings.getInstance().removeFromSuggestHistoryItems(item);
                }
            });

            linearLayout.addView(rowView);
        }

        return view;
    }

    protected void launchActivity(String action, Uri data, String query) {
        // This activity finishes before MainActivity starts, so it is not left on the back stack.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(action);
        if (data != null) {
            intent.setData(data);
        }
        if (query != null) {
            intent.putExtra(SearchManager.QUERY, query);
        }
        startActivity(intent);
    }


    @Override
    public void finish() {
        // Every exit, including back, hides the keyboard and replaces the default close animation
        // with a fade-out.
        super.finish();
        hideSoftKeyboard(searchView);
        overridePendingTransition(0, R.anim.abc_fade_out);
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search view's window token, so onCreate must have assigned searchView before
        // this runs.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Colors.setMainColor(this);

        // The fields below must be set before updateSuggestions, which uses scrollView, volley and
        // inflater.
        setContentView(R.layout.activity_search);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        volley = VolleySingleton.getInstance();
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        suggestUri = intent.getParcelableExtra(EXTRA_SUGGEST_URI);
        queryParamName = intent.getStringExtra(EXTRA_QUERY_PARAM_NAME);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        showCustomViewInActionBar(R.layout.view_action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setIconifiedByDefault(false);
        // Submissions are routed to MainActivity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(getPackageName(), MainActivity.class.getName())));
        // Adds the search action key and keeps the keyboard from switching to a full-screen
        // extract editor, for example in landscape.
        final int imeOptions = searchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        searchView.setImeOptions(imeOptions);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);


        // Clears the backgrounds of the search and submit areas where those views exist; missing
        // IDs are skipped.
        int[] searchPlateIds = {R.id.search_plate, R.id.submit_area};
        for (int id : searchPlateIds) {
            View searchPlateView = searchView.findViewById(id);
            if (searchPlateView != null) {
                searchPlateView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        View searchMag = searchView.findViewById(R.id.search_mag_icon);
        if (searchMag != null) {
            // Zero size hides the magnifier icon while keeping it in the layout.
            searchMag.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }

        String query = searchView.getQuery().toString();
        // Shows the history, or suggestions for any preset text, before the listener is attached.
        updateSuggestions(query);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                updateSuggestions(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                final Settings settings = Settings.getInstance();
                // The submitted text goes to the front of the stored history before MainActivity
                // receives it as the search query.
                settings.addToSuggestHistoryItems(query);
                launchActivity(Intent.ACTION_SEARCH, null, query);
                return true;
            }
        });

        View searchText = findViewById(R.id.search_src_text);
        if (searchText instanceof EditText) {
            tintCursor((EditText) searchText);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending suggestion requests, so no response callback runs after the activity is
        // gone.
        volley.cancelAll("suggest");
    }

    /**
     * Click handler for a single suggestion; holds the link it opens.
     */
    class SuggestOnClickListener implements View.OnClickListener {

        final Uri url;

        public SuggestOnClickListener(Uri url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            final Settings settings = Settings.getInstance();
            // Stores what the user typed, not the suggestion text, in history.
            settings.addToSuggestHistoryItems(searchView.getQuery().toString());
            launchActivity(Intent.ACTION_VIEW, url, null);
        }
    }
}
