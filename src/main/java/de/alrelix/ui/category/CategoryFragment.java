/*
 * Shows a paged category listing: it requests category pages for the current URI, merges each
 * response into one item list and renders title, manufacturer tree, filters, active-filter chips,
 * sorting, recommendations and a footer web view. Every state change goes through openUri or
 * resetAndReload, then requestNextPage and executeRequest; the response comes back through
 * onSuccessfulResponse and applyCategory, and each view is then rebuilt by refreshAll. All state
 * that must outlive view recreation sits in RetainedData. onDestroyChildContentView hands it out,
 * and onCreateChildContentView takes it back. Further pages load only after the "more" button has
 * been pressed once, and from then on each time the adapter is asked for its last item.
 */
package de.alrelix.ui.category;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wefika.flowlayout.FlowLayout;

import de.alrelix.R;
import de.alrelix.data.category.AttributeFilter;
import de.alrelix.data.category.AttributeFilterValue;
import de.alrelix.data.category.Category;
import de.alrelix.data.category.CategoryItem;
import de.alrelix.data.category.CategorySortOrderValue;
import de.alrelix.data.category.TreeData;
import de.alrelix.network.VolleyFragment;
import de.alrelix.ui.general.MultiSelectDialogFragment;
import de.alrelix.ui.general.SingleSelectDialogFragment;
import de.alrelix.ui.general.UriImageView;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.main.Destroyable;
import de.alrelix.ui.main.UriActivity;
import de.alrelix.ui.main.UriLoaderFragment;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.web.WebFragment;
import de.alrelix.util.CharSequences;
import de.alrelix.util.Mappers;
import de.alrelix.util.UriUtils;
import de.alrelix.util.Views;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the listener for its own sort, category and filter dialogs; onIndexSelected tells them
 * apart by the integer tag each dialog was created with.
 */
public class CategoryFragment extends VolleyFragment implements MultiSelectDialogFragment.Listener,
        SingleSelectDialogFragment.Listener {
    /**
     * Dialog tags are negative so they can never collide with attribute filter tags, which
     * applyCategory numbers from 0 upward; onIndexSelected treats any other tag as an attribute
     * filter index.
     */
    public static final int POSITION_SORT = -1;
    public static final int POSITION_CATEGORY = -2;
    public static final int POSITION_SPECIAL = -3;

    /**
     * Replaced by the instance passed to onCreateChildContentView when one is restored, so fields
     * set before that call may be discarded.
     */
    private RetainedData retainedData = new RetainedData();
    private CategoryItemAdapter adapter;
    private View filterHeading;
    private CategoryTree categoryTree;
    private SpecialTree specialTree;
    private View sortButton;
    private CategoryGridView articleGrid;
    private OnUriSelectedListener uriSelectedListener;
    private OnCategoryItemClickListener categoryItemClickListener;
    private TextView titleView;
    private LineTree lineTree;
    private UriImageView lineTreeLogo;
    private TextView lineTreeHeader;
    private View lineTreeLogoLayout;
    private View buttonFilter;
    private FlowLayout activeFilterLayout;
    private View activeFilterLayoutWrapper;
    private View filterExpandLayout;
    private View backgroundDimmerLayout;
    private CategoryFilterGridView filterLayout;
    private View footerView;
    private View moreButton;
    private View moreLoadingView;
    private View articleGridLoader;
    private View lineTreeButton;
    private CategoryItemGridLayout recommendationsGrid;
    private View recommendationsGridTitle;
    private View fakeScroll;
    /**
     * Offset tracking for the fake scroll overlay: the first visible position and its child's top
     * from the previous onScroll call.
     */
    private int lastFirstVisibleItem;
    private int lastTop;
    /**
     * Set when the line tree button starts a smooth scroll to the top; onScrollStateChanged clears
     * it once scrolling goes idle.
     */
    private boolean scrollingToTop;
    /**
     * The container holds the footer WebFragment outside the list, while the frame is a
     * placeholder inside the list footer whose size and visibility mirror the container.
     */
    private FrameLayout webViewContainer;
    private FrameLayout webViewFrame;

    public CategoryFragment() {
        super(Category.class);
    }

    /**
     * With the expandable panel layout (dimmer present), the panel, its expand layout and the
     * dimmer all follow filtersExpanded; otherwise the filter grid is always shown. refreshAll
     * runs this after updateFilters, so for filterLayout this result replaces the one set there.
     */
    private void updateFilterVisibility() {
        if (backgroundDimmerLayout != null) {
            int visibility = retainedData.filtersExpanded ? View.VISIBLE : View.GONE;
            filterExpandLayout.setVisibility(visibility);
            filterLayout.setVisibility(visibility);
            backgroundDimmerLayout.setVisibility(visibility);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Items are appended incrementally: only entries of retainedData.items beyond the adapter's
     * current count are added, so repeated refreshAll calls never duplicate rows. Example: adapter
     * holds 20, retained items hold 40, so entries 20 to 39 are added.
     */
    private void updateTitleAndItems() {
        // Title
        String title = retainedData.category.getName();
        if (title != null) {
            //noinspection deprecation
            titleView.setText(Html.fromHtml(title));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Items
        CategoryItem[] items = retainedData.items;
        int adapterCount = adapter.getCount();
        int itemCount = items.length;
        if (adapterCount < itemCount) {
            adapter.addAll(Arrays.copyOfRange(items, adapterCount, itemCount));
        }

        // Sorting
        sortButton.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * On layouts with a line tree button, the inline tree is shown only when the current URI
     * matches the tree's URL in scheme, host and path; without the button the tree is always
     * shown. A picture replaces the text header when present, and tapping the logo area reloads
     * this fragment with the tree's URL.
     */
    private void updateManufacturerTree() {
        final TreeData manufacturerTree = retainedData.category.getManufacturerTree();
        int visibility;
        if (manufacturerTree != null) {
            lineTree.setTopLevelItems(manufacturerTree.getChildren());
            if (lineTreeButton != null && !UriUtils.hasEqualHostAndSchemeAndPath(manufacturerTree.getUrl(), getCurrentUri())) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            lineTree.setVisibility(visibility);
            setVisibilityIfPresent(lineTreeButton, View.VISIBLE);
            Uri picture = manufacturerTree.getPicture();
            if (picture != null) {
                lineTreeLogo.setImageUri(picture, getImageLoader());
                lineTreeLogo.setVisibility(View.VISIBLE);
                lineTreeHeader.setVisibility(View.GONE);
            } else {
                lineTreeHeader.setText(manufacturerTree.getText());
                lineTreeLogo.setVisibility(View.GONE);
                lineTreeHeader.setVisibility(View.VISIBLE);
            }
            lineTreeLogoLayout.setVisibility(View.VISIBLE);
            lineTreeLogoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri url = manufacturerTree.getUrl();
                    if (url != null) {
                        openUri(url);
                    }
                }
            });
        } else {
            lineTree.setVisibility(View.GONE);
            setVisibilityIfPresent(lineTreeButton, View.GONE);
            lineTreeLogoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The second-category and special trees become filter entries only when the layout has no
     * dedicated view for them (bindTree returns true) and at least one attribute filter exists;
     * attribute filters always follow. The renderer is rebuilt on each call so it carries the
     * current URI.
     */
    private void updateFilters() {
        ArrayList<FilterItem> filters = new ArrayList<FilterItem>();
        TreeData secondCategoryTree = retainedData.category.getSecondCategoryTree();
        boolean hasAdditionalFilters = retainedData.category.getAttributeFilters().length > 0;
        if (bindTree(secondCategoryTree, categoryTree) && hasAdditionalFilters) {
            filters.add(new SecondCategoryFilter(secondCategoryTree));
        }
        TreeData specialTree = retainedData.category.getSpecialTree(getActivity());
        if (bindTree(specialTree, this.specialTree) && hasAdditionalFilters) {
            filters.add(new SpecialFilter(specialTree));
        }
        filters.addAll(Arrays.asList(retainedData.category.getAttributeFilters()));
        CategoryFilterRenderer renderer = new CategoryFilterRenderer(getActivity(), getCurrentUri());
        renderer.setTargetFragment(this);
        renderer.setOnUriSelectedListener(uriSelectedListener);
        filterLayout.setItemRenderer(renderer);
        filterLayout.setItems(filters.toArray(new FilterItem[filters.size()]));
        // With no filter entries, the filter button, heading and panels are all hidden.
        setFilterVisibility(filters.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private static void setVisibilityIfPresent(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * Shows or hides the tree view to match the data and binds it to the current URI. Returns true
     * only when tree data exists but the layout has no view for it, which tells updateFilters to
     * list it as a filter entry instead.
     */
    private boolean bindTree(TreeData treeData, CategoryTree categoryTree) {
        boolean needsFilterEntry = false;
        setVisibilityIfPresent(categoryTree, treeData != null ? View.VISIBLE : View.GONE);
        if (treeData != null) {
            if (categoryTree != null) {
                categoryTree.setTargetFragment(this);
                categoryTree.setTreeAndUri(treeData, getCurrentUri());
            } else {
                needsFilterEntry = true;
            }
        }
        return needsFilterEntry;
    }

    /**
     * The more button appears only on the first page, while nothing is loading, before it was ever
     * pressed and while items remain. After one press moreRequested stays true, and later pages
     * load automatically through the adapter. The grid loader uses INVISIBLE, not GONE, so it
     * keeps its layout space.
     */
    private void updateMoreButton() {
        moreButton.setVisibility(retainedData.category.getCurrentPage() == 1
                && !retainedData.loadingMore && !retainedData.moreRequested
                && hasMoreItems()
                ? View.VISIBLE
                : View.GONE);
        moreLoadingView.setVisibility(retainedData.loadingMore ? View.VISIBLE : View.GONE);
        articleGridLoader.setVisibility(retainedData.loading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Compares the merged item count with the server's total. Example: 40 items held of 120 total
     * gives true.
     */
    private boolean hasMoreItems() {
        return retainedData.items.length < retainedData.category.getTotalItemsCount();
    }

    /**
     * Chips are rebuilt from scratch on each call from every selected value of every attribute
     * filter. Tapping a chip reloads with that value's URL.
     */
    private void updateActiveFilters() {
        ArrayList<AttributeFilterValue> activeFilters = new ArrayList<AttributeFilterValue>();
        for (AttributeFilter filter : retainedData.category.getAttributeFilters()) {
            for (AttributeFilterValue value : filter.getValues()) {
                if (value.isSelected()) {
                    activeFilters.add(value);
                }
            }
        }
        activeFilterLayout.removeAllViews();
        if (activeFilters.size() > 0) {
            activeFilterLayoutWrapper.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final AttributeFilterValue selectedValue : activeFilters) {
                View view = inflater.inflate(R.layout.article_preview_active_filter, activeFilterLayout, false);
                Button button = (Button) view.findViewById(R.id.button_filter);
                button.setText("\u00D7 " + selectedValue.getCaption());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUri(selectedValue.getUrl());
                    }
                });
                activeFilterLayout.addView(view);
            }
        } else {
            activeFilterLayoutWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The child WebFragment tagged "footerWebView" is replaced only when the boxes HTML differs
     * from what it already shows, which avoids reloading on every refresh. commitAllowingStateLoss
     * lets this run after the fragment's state was saved without throwing. The footer position is
     * refreshed even when there is no boxes HTML.
     */
    private void updateFooterWebView() {
        String boxesHtml = retainedData.category.getBoxesHtml();
        if (boxesHtml != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            WebFragment webFragment = (WebFragment) fragmentManager.findFragmentByTag("footerWebView");
            if (webFragment == null || !boxesHtml.equals(webFragment.getHtml())) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (webFragment != null) {
                    ft.remove(webFragment);
                }
                webFragment = new WebFragment();
                webFragment.setFixLayout(true);
                webFragment.setHideFooter(true);
                webFragment.setProgressEnabled(false);
                webFragment.setUri(getCurrentUri());
                webFragment.setHtml(boxesHtml);
                // The child's storage id is this fragment's id plus a fixed offset, so it never
                // equals this fragment's own id.
                webFragment.setStorageId(getStorageId() + 10000);
                ft.add(R.id.web_view_container, webFragment, "footerWebView")
                        .commitAllowingStateLoss();
            }
        }
        refreshFooterPosition();
    }

    /**
     * The title and grid are hidden together when the category has no recommendations.
     */
    private void updateRecommendations() {
        CategoryItem[] items = retainedData.category.getRecommendations();
        if (items.length > 0) {
            recommendationsGridTitle.setVisibility(View.VISIBLE);
            CategoryItemRenderer renderer = new CategoryItemRenderer(getActivity());
            renderer.setOnCategoryItemClickListener(categoryItemClickListener);
            recommendationsGrid.setItemRenderer(renderer);
            recommendationsGrid.setItems(items);
            recommendationsGrid.setVisibility(View.VISIBLE);
        } else {
            recommendationsGridTitle.setVisibility(View.GONE);
            recommendationsGrid.setVisibility(View.GONE);
        }
    }

    /**
     * loadingMore is set before the request goes out, so the many getItem calls during one load
     * send only a single request; applyCategory clears it when the page arrives.
     */
    private void loadNextPageIfNeeded() {
        if (!retainedData.loadingMore && retainedData.moreRequested && hasMoreItems()) {
            retainedData.loadingMore = true;
            requestNextPage();
        }
    }

    /**
     * Before any category has loaded, the current URI is requested unchanged. Afterwards the page
     * and sort parameters are stripped and appended again, with page = current page + 1 and the
     * current sort order. Example: after resetAndReload sets page 0, the request asks for page 1.
     * refreshAll runs before the request so the loading flags show at once.
     */
    private void requestNextPage() {
        Uri uri = getCurrentUri();
        if (retainedData.category != null) {
            String pageParameterName = retainedData.category.getPageParameterName();
            String sortOrderParameterName = retainedData.category.getSortOrderParameterName();
            Uri.Builder builder = UriUtils.removeQueryParameters(uri, sortOrderParameterName, pageParameterName);
            if (pageParameterName != null) {
                builder.appendQueryParameter(pageParameterName, String.valueOf(retainedData.category.getCurrentPage() + 1));
            }
            builder.appendQueryParameter(sortOrderParameterName, String.valueOf(retainedData.category.getSortOrder()));
            uri = builder.build();
            refreshAll();
        }
        if (Logs.isEnabled() && retainedData.category != null && Settings.getInstance().getShowUriLog()) {
            Logs.logUri(uri.toString());
        }
        executeRequest(uri);
    }

    /**
     * Empties both the adapter and the merged items, resets the page to 0 and brings the more
     * button back. Requires a loaded category, which it dereferences.
     */
    private void resetAndReload() {
        adapter.clear();
        retainedData.items = new CategoryItem[0];
        retainedData.moreRequested = false;
        retainedData.category.setCurrentPage(0);
        retainedData.loading = true;
        requestNextPage();
    }

    /**
     * finishLoading is called only on the very first response. The two fixed parameter names plus
     * the category's page and sort parameter names are registered with UriUtils for its equality
     * checks. New items are appended: the array grows by the new count and the page is copied into
     * the tail. Example: 20 held plus 20 new gives length 40, with the new items at 20 to 39.
     */
    protected void applyCategory(Category category) {
        if (retainedData.category == null) {
            finishLoading();
        }
        UriUtils.setIgnoredParametersForEquals("MobileAppForceHTML", "MobileAppScreen",
                category.getPageParameterName(), category.getSortOrderParameterName());
        retainedData.category = category;
        retainedData.loadingMore = false;
        retainedData.loading = false;
        CategoryItem[] items = category.getItems();
        retainedData.items = Arrays.copyOf(retainedData.items, retainedData.items.length + items.length);
        System.arraycopy(items, 0, retainedData.items, retainedData.items.length - items.length, items.length);

        // Each attribute filter is tagged with its array index, which onIndexSelected later uses
        // to find the filter again.
        int filterCount = 0;
        for (AttributeFilter filter : retainedData.category.getAttributeFilters()) {
            filter.setTag(filterCount);
            filterCount++;
        }

        refreshAll();
    }

    public Uri getCurrentUri() {
        return retainedData.uri;
    }

    /**
     * Also claims the footer WebFragment as this fragment, besides whatever the superclass
     * accepts.
     */
    @Override
    public boolean isFragment(UriLoaderFragment uriLoaderFragment) {
        return super.isFragment(uriLoaderFragment)
                || (uriLoaderFragment == getChildFragmentManager().findFragmentByTag("footerWebView"));
    }

    /**
     * The listeners are created once per fragment instance, so they survive view recreation. A URI
     * selected in trees or filters reloads in place, while an item click pushes a new screen.
     * Footer HTML is fetched only on first creation, not after a state restore.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uriSelectedListener = new OnUriSelectedListener() {
            @Override
            public void onUriSelected(Uri uri) {
                openUri(uri);
            }
        };
        categoryItemClickListener = new OnCategoryItemClickListener() {
            @Override
            public void onCategoryItemClick(CategoryItem categoryItem) {
                Uri uri = categoryItem.getLink();
                load(uri, UriActivity.UriRole.PUSH);
            }
        };
        if (savedInstanceState == null) {
            retainedData.footerHtml = getFooterHtml();
        }
    }

    /**
     * Keeps this fragment and reloads it from page 1 with the new URI; a null URI leaves the
     * previous URI in place but still reloads.
     */
    private void openUri(Uri uri) {
        setCurrentUri(uri);
        resetAndReload();
    }

    /**
     * Restores the retained state if one was kept; otherwise starts from the fragment's own URI.
     * Then it wires every view, and finally either re-renders the retained category or starts the
     * first request.
     */
    @Override
    protected View onCreateChildContentView(LayoutInflater inflater, ViewGroup container, Destroyable destroyable) {
        if (destroyable instanceof RetainedData) {
            retainedData = (RetainedData) destroyable;
        } else {
            retainedData.uri = getUri();
        }
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        webViewContainer = (FrameLayout) view.findViewById(R.id.web_view_container);
        // Keeps the placeholder frame in the list footer the same size and visibility as the web
        // view container, so the list reserves room for the overlaid web view. Layout params are
        // set only on a real size change, because each set triggers another layout pass.
        webViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                webViewFrame.setVisibility(webViewContainer.getVisibility());
                ViewGroup.LayoutParams layoutParams = webViewFrame.getLayoutParams();
                int width = webViewContainer.getWidth();
                int height = webViewContainer.getHeight();
                if (layoutParams.width != width || layoutParams.height != height) {
                    layoutParams.width = width;
                    layoutParams.height = height;
                    webViewFrame.setLayoutParams(layoutParams);
                }
            }
        });
        articleGrid = (CategoryGridView) view.findViewById(R.id.article_grid_view);
        articleGridLoader = view.findViewById(R.id.article_grid_loader);
        // The header is inflated with the grid as parent only for its layout params; it is
        // attached later through setAdapterWithHeaderAndFooter.
        final View headerView = inflater.inflate(R.layout.view_category_header, articleGrid, false);
        titleView = (TextView) headerView.findViewById(R.id.article_grid_title);
        lineTreeLogo = (UriImageView) view.findViewById(R.id.line_tree_logo);
        lineTreeHeader = (TextView) view.findViewById(R.id.line_tree_header);
        lineTreeLogoLayout = view.findViewById(R.id.line_tree_logo_layout);
        lineTreeButton = view.findViewById(R.id.line_tree_button);
        if (lineTreeButton != null) {
            lineTreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list counts as at the very top when position 0 is visible and its first
                    // child sits exactly at the top padding. In that case the line tree is
                    // toggled. Otherwise the list scrolls to the top and the tree is shown.
                    if (articleGrid.getFirstVisiblePosition() == 0 &&
                            articleGrid.getChildCount() > 0 && articleGrid.getChildAt(0).getTop() == articleGrid.getPaddingTop()) {
                        lineTree.setVisibility(lineTree.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                    } else {
                        scrollingToTop = true;
                        articleGrid.smoothScrollToPosition(0);
                        lineTree.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        buttonFilter = view.findViewById(R.id.button_filter);
        if (buttonFilter != null) {
            buttonFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilterExpansion();
                }
            });
        }
        filterHeading = view.findViewById(R.id.filter_heading);
        sortButton = Views.findViewById(R.id.button_sort, view, headerView);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog from the sort values' names and preselects the index whose int
                // value matches the current sort order, falling back to 0; the POSITION_SORT tag
                // routes the choice back to onIndexSelected.
                SingleSelectDialogFragment.newInstance(getString(R.string.button_sort),
                        Mappers.mapAll(retainedData.category.getSortOrderNameValues(),
                                new Mappers.Mapper<CategorySortOrderValue, String>() {
                                    @Override
                                    public String map(CategorySortOrderValue categorySortOrderValue) {
                                        return categorySortOrderValue.getName();
                                    }
                                }, String.class),
                        Mappers.findFirst(retainedData.category.getSortOrder(),
                                retainedData.category.getSortOrderNameValues(),
                                new Mappers.Mapper<CategorySortOrderValue, Integer>() {
                                    @Override
                                    public Integer map(CategorySortOrderValue categorySortOrderValue) {
                                        return categorySortOrderValue.getIntValue();
                                    }
                                }, 0),
                        POSITION_SORT)
                        .show(getChildFragmentManager(), null);
            }
        });
        lineTree = (LineTree) Views.findViewById(R.id.line_tree, headerView, view);
        lineTree.setOnUriSelectedListener(uriSelectedListener);
        categoryTree = (CategoryTree) view.findViewById(R.id.category_tree);
        if (categoryTree != null) {
            categoryTree.setOnUriSelectedListener(uriSelectedListener);
        }
        specialTree = (SpecialTree) view.findViewById(R.id.special_tree);
        if (specialTree != null) {
            specialTree.setOnUriSelectedListener(uriSelectedListener);
        }
        activeFilterLayoutWrapper = view.findViewById(R.id.active_filter_layout_wrapper);
        activeFilterLayout = (FlowLayout) view.findViewById(R.id.active_filter_layout);
        // Clearing filters returns to the fragment's initial URI rather than removing parameters
        // one by one.
        view.findViewById(R.id.clear_filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters();
            }
        });
        filterExpandLayout = view.findViewById(R.id.filter_expand_layout);
        filterLayout = (CategoryFilterGridView) view.findViewById(R.id.filter_layout);
        backgroundDimmerLayout = view.findViewById(R.id.background_dimmer_layout);
        if (backgroundDimmerLayout != null) {
            // The dimmer consumes every touch so nothing beneath it reacts; only a touch down
            // collapses the panel.
            backgroundDimmerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        toggleFilterExpansion();
                    }
                    return true;
                }
            });
        }
        footerView = inflater.inflate(R.layout.view_category_footer, articleGrid, false);
        moreButton = footerView.findViewById(R.id.more_button);
        // The first press only marks more as requested; loadNextPageIfNeeded still checks the
        // loading flag and the remaining item count.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retainedData.moreRequested = true;
                loadNextPageIfNeeded();
            }
        });
        moreLoadingView = footerView.findViewById(R.id.more_loading_view);
        webViewFrame = (FrameLayout) footerView.findViewById(R.id.web_view_frame);
        // Touches on the in-list placeholder are forwarded to the real container, so the web view
        // overlaid above it receives them.
        webViewFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return webViewContainer.dispatchTouchEvent(event);
            }
        });
        recommendationsGrid = (CategoryItemGridLayout) footerView.findViewById(R.id.recommendations_grid);
        recommendationsGridTitle = footerView.findViewById(R.id.recommendations_grid_title);
        TextView footerHtmlView = (TextView) footerView.findViewById(R.id.footer_html);
        footerHtmlView.setMovementMethod(LinkMovementMethod.getInstance());
        if (retainedData.footerHtml != null) {
            footerHtmlView.setVisibility(View.VISIBLE);
            // Every link span is swapped for one that resolves its URL against this fragment's URI
            // with java.net.URI and pushes the result as a new screen without underline. A
            // relative link is resolved against the path of the fragment's URI. The old span is
            // removed after its replacement is placed on the same range with the same flags.
            SpannableStringBuilder sb = SpannableStringBuilder.valueOf(Html.fromHtml(retainedData.footerHtml));
            for (URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
                int start = sb.getSpanStart(span);
                int end = sb.getSpanEnd(span);
                int flags = sb.getSpanFlags(span);
                sb.setSpan(new URLSpan(span.getURL()) {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Uri uri = Uri.parse(URI.create(getUri().toString()).resolve(getURL()).toString());
                        load(uri, UriActivity.UriRole.PUSH);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, start, end, flags);
                sb.removeSpan(span);
            }
            footerHtmlView.setText(CharSequences.trim(sb));
        } else {
            footerHtmlView.setVisibility(View.GONE);
        }

        // Being asked for the last item means the list is rendering its end, which is the trigger
        // for loading the next page once more was requested.
        adapter = new CategoryItemAdapter(getActivity()) {
            @Override
            public CategoryItem getItem(int position) {
                CategoryItem item = super.getItem(position);
                if (position >= getCount() - 1) {
                    loadNextPageIfNeeded();
                }
                return item;
            }
        };
        articleGrid.setAdapterWithHeaderAndFooter(adapter, headerView, footerView);
        articleGrid.setOnCategoryItemClickListener(categoryItemClickListener);
        articleGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Moves the overlay opposite to the scroll delta, clamped between its negative height
            // and 0, so it slides fully out and back. Example: height 100 at -30, dY 50 gives -80;
            // dY 90 would give -120, clamped to -100.
            private void adjustFakeScroll(int dY) {
                float value = fakeScroll.getTranslationY();
                value += -dY;
                if (value > 0) {
                    value = 0;
                } else if (value < -fakeScroll.getHeight()) {
                    value = -fakeScroll.getHeight();
                }
                fakeScroll.setTranslationY(value);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateFooterPosition(firstVisibleItem, visibleItemCount, totalItemCount, 0);

                if (fakeScroll != null) {
                    if (visibleItemCount > 0) {
                        int top = view.getChildAt(0).getTop();
                        // Tops are comparable only while the same item stays first. When the first
                        // item changes, this call just records the new item and applies no delta.
                        if (lastFirstVisibleItem == firstVisibleItem) {
                            int dY = lastTop - top;
                            adjustFakeScroll(dY);
                        } else {
                            lastFirstVisibleItem = firstVisibleItem;
                        }
                        lastTop = top;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // After a smooth scroll to the top ends, setSelection snaps exactly to position 0
                // and the overlay is fully revealed.
                if (scrollState == SCROLL_STATE_IDLE && scrollingToTop) {
                    scrollingToTop = false;
                    articleGrid.setSelection(0);
                    fakeScroll.setTranslationY(0);
                }
            }
        });
        articleGrid.setOnOverScrollListener(new CategoryGridView.OnOverScrollListener() {
            @Override
            public void onOverScroll(int deltaY) {
                updateFooterOnOverScroll(deltaY);
            }
        });
        // The header's top padding is enlarged by the overlay's height so list content starts
        // below it. paddingTop is read once, outside the listener, so repeated layouts never stack
        // padding. An overlay with no height beyond its own padding is hidden and the original
        // padding restored.
        fakeScroll = view.findViewById(R.id.fake_scroll);
        if (fakeScroll != null) {
            final View fakeScrollContent = view.findViewById(R.id.fake_scroll_content);
            final int paddingTop = headerView.getPaddingTop();
            fakeScrollContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = fakeScrollContent.getHeight();
                    int left = headerView.getPaddingLeft();
                    int right = headerView.getPaddingRight();
                    int bottom = headerView.getPaddingBottom();
                    if (height <= fakeScrollContent.getPaddingTop() + fakeScrollContent.getPaddingBottom()) {
                        fakeScroll.setVisibility(View.GONE);
                        headerView.setPadding(left, paddingTop, right, bottom);
                        articleGrid.setScrollBarOffset(0);
                    } else {
                        fakeScroll.setVisibility(View.VISIBLE);
                        headerView.setPadding(left, paddingTop + height, right, bottom);
                        articleGrid.setScrollBarOffset(height);
                    }
                }
            });
        }
        // A restored category is simply re-rendered. A request starts only if none is already
        // loading, so a view recreated during loading does not send a second one.
        if (retainedData.category != null) {
            refreshAll();
        } else if (!retainedData.loading) {
            retainedData.loading = true;
            requestNextPage();
        }
        return view;
    }

    /**
     * While the last row (the footer) is off screen, the web view container is hidden. Otherwise
     * it is aligned with the placeholder: the frame's tops are summed up its parent chain to the
     * footer, plus the footer's top. This expects webViewFrame to sit inside footerView. Example:
     * footer top 500, frame 40 inside it, over-scroll 10, so the translation is 530.
     */
    private void updateFooterPosition(int firstVisibleItem, int visibleItemCount, int totalItemCount, int translation) {
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            webViewContainer.setVisibility(View.GONE);
        } else {
            if (retainedData.category != null && retainedData.category.getBoxesHtml() != null) {
                webViewContainer.setVisibility(View.VISIBLE);
            }
            int top = footerView.getTop();
            View currentView = webViewFrame;
            while (currentView != footerView) {
                top += currentView.getTop();
                currentView = (View) currentView.getParent();
            }
            webViewContainer.setTranslationY(top - translation);
        }
    }

    /**
     * Visible count is derived from first and last positions. Example: positions 10 to 14 give 5.
     */
    private void updateFooterOnOverScroll(int deltaY) {
        int firstVisibleItem = articleGrid.getFirstVisiblePosition();
        int visibleItemCount = articleGrid.getLastVisiblePosition() - firstVisibleItem + 1;
        updateFooterPosition(firstVisibleItem, visibleItemCount, articleGrid.getCount(), deltaY);
    }

    /**
     * Hands the retained state out so the next onCreateChildContentView can restore it.
     */
    @Override
    protected Destroyable onDestroyChildContentView() {
        return retainedData;
    }

    /**
     * Sorting stores the chosen value and reloads. Category and special choices rebuild the same
     * option list the dialog showed, with the "all" entry, and open the URI at that index. Any
     * other tag is the attribute filter index assigned in applyCategory.
     */
    @Override
    public void onIndexSelected(int index, int tag) {
        if (tag == POSITION_SORT) {
            retainedData.category.setSortOrder(retainedData.category.getSortOrderNameValues()[index].getIntValue());
            resetAndReload();
        } else if (tag == POSITION_CATEGORY) {
            Uri currentUri = getCurrentUri();
            CategoryList categoryList = CategoryList.createFromSecondCategory(
                    retainedData.category.getSecondCategoryTree(), currentUri,
                    getString(R.string.all));
            openUri(categoryList.getUris()[index]);
        } else if (tag == POSITION_SPECIAL) {
            Uri currentUri = getCurrentUri();
            CategoryList categoryList = CategoryList.createFromSpecial(
                    retainedData.category.getSpecialTree(getActivity()), currentUri,
                    getString(R.string.all));
            openUri(categoryList.getUris()[index]);
        } else {
            openUri(retainedData.category.getAttributeFilters()[tag].getValues()[index].getUrl());
        }
    }

    private void clearFilters() {
        setCurrentUri(getUri());
        resetAndReload();
    }

    /**
     * Goes through refreshAll, not just visibility, so the filter views are rebuilt as well.
     */
    private void toggleFilterExpansion() {
        retainedData.filtersExpanded = !retainedData.filtersExpanded;
        refreshAll();
    }

    /**
     * Back first collapses an open filter panel and consumes the event; only a collapsed panel
     * passes back navigation on.
     */
    @Override
    public boolean onNavigateBack() {
        if (retainedData.filtersExpanded) {
            toggleFilterExpansion();
            return true;
        } else {
            return super.onNavigateBack();
        }
    }

    /**
     * The button, heading and expand layout are optional in some layouts; the filter grid is
     * always present.
     */
    private void setFilterVisibility(int visibility) {
        setVisibilityIfPresent(buttonFilter, visibility);
        setVisibilityIfPresent(filterHeading, visibility);
        setVisibilityIfPresent(filterExpandLayout, visibility);
        filterLayout.setVisibility(visibility);
    }

    /**
     * Re-aligns the footer web view with no over-scroll offset.
     */
    private void refreshFooterPosition() {
        updateFooterOnOverScroll(0);
    }

    /**
     * Every successful response is taken as a Category page and merged through applyCategory.
     */
    @Override
    protected void onSuccessfulResponse(Object result) {
        applyCategory((Category) result);
    }

    /**
     * The order matters: updateFilterVisibility must follow updateFilters to get the final say on
     * the filter views.
     */
    private void refreshAll() {
        updateTitleAndItems();
        updateManufacturerTree();
        updateFilters();
        updateMoreButton();
        updateActiveFilters();
        updateFilterVisibility();
        updateFooterWebView();
        updateRecommendations();
    }

    /**
     * Null is ignored, so the current URI is never cleared.
     */
    public void setCurrentUri(Uri uri) {
        if (uri != null) {
            retainedData.uri = uri;
        }
    }

    /**
     * Holds everything that must outlive view recreation; destroy releases nothing.
     */
    private static class RetainedData implements Destroyable {
        Category category;
        CategoryItem[] items = new CategoryItem[0];
        boolean moreRequested;
        boolean loadingMore;
        boolean loading;
        boolean filtersExpanded;
        String footerHtml;
        Uri uri;

        @Override
        public void destroy() {
        }
    }
}
