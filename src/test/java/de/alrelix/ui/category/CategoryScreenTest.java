/*
 * Drives the category screen against Shop.start() the way a user would: tap a label, wait for the
 * grid, then read what the adapter holds. Every read of the current page goes through current,
 * which draws frames, so polling through waitFor also moves the pager on. Each wait idles the main
 * looper, where responses arrive. The tests cover paging, sorting, filtering, the line tree,
 * opening items, special-category trees built from JSON, and the cases that fall back to an HTML
 * page.
 */
package de.alrelix.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.data.category.Category;
import de.alrelix.data.category.CategoryItem;
import de.alrelix.data.category.TreeData;
import de.alrelix.data.meta.MetaData;
import de.alrelix.network.ApiJsonParser;
import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.main.ScreenPagerFragment;
import de.alrelix.ui.main.UriActivity;
import de.alrelix.ui.main.UriLoaderFragment;
import de.alrelix.ui.web.WebFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CategoryScreenTest {

  @Test
  public void menuCategoryPagesSortsFiltersAndOpensItem() {
    MainActivity activity = Launch.main().get();
    click(activity.findViewById(R.id.layout), "Drinks");
    CategoryFragment category = (CategoryFragment) waitFor(activity, CategoryFragment.class);
    View view = category.getView();
    // The first page holds three of the category's items.
    Wait.until(() -> items(view).size() == 3);
    assertEquals("Drinks", text(view, R.id.article_grid_title));
    View more = footer(view).findViewById(R.id.more_button);
    more.performClick();
    // The more button loads the fourth item and then hides, as no further page exists.
    Wait.until(() -> items(view).size() == 4);
    assertEquals(View.GONE, more.getVisibility());

    view.findViewById(R.id.button_sort).performClick();
    pick("Price ascending");
    // Sorting starts again from the first page: three items in price order, not the four that were
    // loaded.
    Wait.until(() -> items(view).equals(Arrays.asList("Sparkling lemon water", "Orange juice", "Apple juice, cloudy")));

    view.findViewById(R.id.button_filter).performClick();
    // The Carton value narrows the list to one item, and clicking its entry among the active
    // filters removes it and brings back three.
    click(view.findViewById(R.id.filter_layout), "Carton");
    Wait.until(() -> items(view).equals(Arrays.asList("Orange juice")));
    click(view.findViewById(R.id.active_filter_layout), "\u00D7 Carton");
    Wait.until(() -> items(view).size() == 3);
    click(view.findViewById(R.id.filter_layout), "Bottle");
    Wait.until(() -> find(view.findViewById(R.id.active_filter_layout), "\u00D7 Bottle") != null);
    // clear_filters resets the current URI to the category's own URI at once, before the reload
    // finishes.
    view.findViewById(R.id.clear_filters).performClick();
    assertEquals(category.getUri(), category.getCurrentUri());
    Wait.until(() -> items(view).size() == 3);

    // A line in the line tree narrows the list to its one product and shows the line's logo.
    click(view.findViewById(R.id.line_tree), "Natural");
    Wait.until(() -> items(view).equals(Arrays.asList("Still mineral water")));
    assertEquals(View.VISIBLE, view.findViewById(R.id.line_tree_logo).getVisibility());
    click(view.findViewById(R.id.article_grid_view), "Still mineral water");
    WebFragment page = (WebFragment) waitFor(activity, WebFragment.class);
    assertEquals("/product/1003", page.getUri().getPath());
    // Opening an item pushes its web page, so the pager stack holds two URIs, the category and the
    // product.
    assertEquals(2, MetaData.sharedMetaData.getContentPagerStack().getUris().length);

    View footer = footer(view);
    // The same footer view is polled until its recommendations grid shows Orange juice.
    Wait.until(() -> find(footer.findViewById(R.id.recommendations_grid), "Orange juice") != null);
    WebFragment boxes = (WebFragment) category.getChildFragmentManager().findFragmentByTag("footerWebView");
    // The footer's boxes come from a child WebFragment tagged footerWebView, whose HTML begins
    // with the category name as a heading.
    assertTrue(boxes.getHtml().startsWith("<h3>Drinks</h3>"));
    TextView links = (TextView) footer.findViewById(R.id.footer_html);
    URLSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
    // Clicking the first link span opens its page, so the pager's last page changes to the contact
    // path.
    spans[0].onClick(links);
    Wait.until(() -> "/Service/Contact".equals(current(activity).getUri().getPath()));
  }

  @Test
  public void secondCategoryAndSpecialFilterEntriesOpenTheirUris() {
    MainActivity activity = Launch.main().get();
    click(activity.findViewById(R.id.layout), "Drinks");
    CategoryFragment category = (CategoryFragment) waitFor(activity, CategoryFragment.class);
    View view = category.getView();
    Wait.until(() -> items(view).size() == 3);
    view.findViewById(R.id.button_filter).performClick();
    // The category entry opens a list dialog of subcategories; Juices switches the current URI to
    // the juice subcategory with its two products.
    click(view.findViewById(R.id.filter_layout), activity.getString(R.string.label_category));
    pick("Juices");
    Wait.until(() -> items(view).equals(Arrays.asList("Orange juice", "Apple juice, cloudy")));
    assertEquals("/category/drinks/juice", category.getCurrentUri().getPath());
    // The special entry then offers kinds for that subcategory, such as offers labelled with its
    // name, and leaves one product.
    click(view.findViewById(R.id.filter_layout), activity.getString(R.string.special_label));
    pick(activity.getString(R.string.special_label_offers, "Juices"));
    Wait.until(() -> items(view).equals(Arrays.asList("Apple juice, cloudy")));
  }

  @Test
  public void pagesAppendInOrderAndSortRestartsFromFirstPageWithItsOrderChecked() {
    MainActivity activity = Launch.main().get();
    // RESET makes this category listing the only page in the pager.
    activity.load(Uri.parse("https://en.shop.example/category?MobileAppScreen=Category"), UriActivity.UriRole.RESET);
    View view = waitFor(activity, CategoryFragment.class).getView();
    Wait.until(() -> items(view).size() == 3);
    footer(view).findViewById(R.id.more_button).performClick();
    CategoryGridView grid = (CategoryGridView) view.findViewById(R.id.article_grid_view);
    // Each round scrolls to the last row, which asks for the next page, until all twelve products
    // are there; current draws frames, which lets the scroll take effect.
    Wait.until(() -> {
      grid.setSelection(grid.getCount() - 1);
      return current(activity) != null && items(view).size() == 12;
    });
    List<String> all = new ArrayList<>();
    for (Shop.Product product : Shop.start().catalogue().products) {
      all.add(product.description);
    }
    // The loaded order equals the catalogue order, so pages were appended in the order they were
    // asked for.
    assertEquals(all, items(view));

    view.findViewById(R.id.button_sort).performClick();
    // pick returns the index checked before the choice: 0, the default, the first time, then 3 on
    // reopening. So Name is the fourth option and stays checked.
    assertEquals(0, pick("Name"));
    // Sorting by name starts over at three items from the first page.
    Wait.until(() -> items(view).equals(Arrays.asList("All-purpose cleaner", "Apple juice, cloudy", "Basmati rice")));
    // The more button shows again, as more pages follow the new first page.
    assertEquals(View.VISIBLE, footer(view).findViewById(R.id.more_button).getVisibility());
    view.findViewById(R.id.button_sort).performClick();
    assertEquals(3, pick("Name"));
  }

  @Test
  public void filterTagIndexesItsOwnFilterInTheDialogAnswer() {
    MainActivity activity = Launch.main().get();
    activity.load(Uri.parse("https://en.shop.example/category?MobileAppScreen=Category"), UriActivity.UriRole.RESET);
    View view = waitFor(activity, CategoryFragment.class).getView();
    Wait.until(() -> items(view).size() == 3);
    view.findViewById(R.id.button_filter).performClick();
    // Organic (No, Yes) shows check boxes; Packaging, the second filter, has five values and a dialog.
    click(view.findViewById(R.id.filter_layout), "Packaging");
    // Bar is one of Packaging's values; only the two chocolate bars remain.
    pick("Bar");
    Wait.until(() -> items(view).equals(Arrays.asList("Milk chocolate", "Dark chocolate 70 %")));
  }

  @Test
  public void specialTreeHeadsKindEntriesWithTheAllEntry() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // With All plus three kinds, the tree itself uses the All entry's URL, and the other three
    // become children in list order.
    TreeData tree = categoryWithSpecials("All", "Top10", "Offers", "Sale").getSpecialTree(context);
    assertEquals("Specials: Juices", tree.getText());
    assertEquals(Uri.parse("https://en.shop.example/j?Special=All"), tree.getUrl());
    List<String> children = new ArrayList<>();
    for (TreeData child : tree.getChildren()) {
      // Each child is written as its text and its Special parameter, e.g. "New: Juices Sale".
      children.add(child.getText() + " " + child.getUrl().getQueryParameter("Special"));
    }
    assertEquals(Arrays.asList("Top 10: Juices Top10", "Offers: Juices Offers", "New: Juices Sale"), children);
    // All alone, or kinds without All, give no tree: the All entry and at least one other kind are
    // both needed.
    assertNull(categoryWithSpecials("All").getSpecialTree(context));
    assertNull(categoryWithSpecials("Top10", "Offers").getSpecialTree(context));
  }

  @Test
  public void disabledScreenAndAnswerThatIsNoCategoryShowTheHtmlPage() {
    MainActivity activity = Launch.main().get();
    String disabled = activity.getString(R.string.pref_key_app_disabled_native_screens);
    // Listing Category among the disabled native screens makes the category link open as an HTML
    // page with MobileAppForceHTML=true.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putStringSet(disabled,
        Collections.singleton("Category")).commit();
    click(activity.findViewById(R.id.layout), "Drinks");
    UriLoaderFragment page = waitFor(activity, WebFragment.class);
    assertEquals("/category/drinks", page.getUri().getPath());
    assertEquals("true", page.getUri().getQueryParameter("MobileAppForceHTML"));

    // With the preference removed again, a URI asking for the Category screen whose answer is no
    // category still lands on a web page with the force flag, pushed as the second page.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(disabled).commit();
    activity.load(Uri.parse("https://en.shop.example/Service/Contact?MobileAppScreen=Category"),
        UriActivity.UriRole.PUSH);
    Wait.until(() -> current(activity) instanceof WebFragment
        && current(activity).getUri().getPath().equals("/Service/Contact"));
    page = current(activity);
    assertEquals("true", page.getUri().getQueryParameter("MobileAppForceHTML"));
    assertEquals(2, MetaData.sharedMetaData.getContentPagerStack().getUris().length);
  }

  /**
   * Builds Category JSON with one SpecialCategoryList entry per kind: text Juices, Text2 set to
   * the kind, and a URL whose Special parameter is the kind. E.g. "All", "Top10" gives two entries
   * separated by one comma.
   */
  private static Category categoryWithSpecials(String... kinds) throws Exception {
    StringBuilder list = new StringBuilder();
    for (String kind : kinds) {
      // The comma goes in front of every entry but the first, since the builder is still empty
      // then.
      list.append(list.length() > 0 ? "," : "").append("{\"Text\":\"Juices\",\"Text2\":\"").append(kind)
          .append("\",\"Url\":\"https://en.shop.example/j?Special=").append(kind).append("\"}");
    }
    String url = "https://en.shop.example/j";
    // Only the fields the tests need are given: page 1, no items, no sort options.
    return new ApiJsonParser(url).parse("{\"Name\":\"Juices\",\"CurrentPage\":1,\"TotalItemsCount\":0,"
        + "\"SortOrder\":0,\"SortOrderNameValues\":[],\"SortOrderParameterName\":\"Sort\","
        + "\"SpecialCategoryList\":[" + list + "]}", Category.class, url);
  }

  /**
   * The fragment of the content pager's last page, after drawing frames as the display would: the
   * pager scrolls (and drops pages behind its scroll target) only while it is drawn.
   */
  public static UriLoaderFragment current(MainActivity activity) {
    // Frames are drawn on every call, so each poll that goes through here also moves the pager on.
    Launch.frames(activity, 10);
    return ((ScreenPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("contentPagerFragment"))
        .accessLastItem();
  }

  public static UriLoaderFragment waitFor(MainActivity activity, Class<?> type) {
    // The page must also have a view, as callers read from it right after.
    Wait.until(() -> type.isInstance(current(activity)) && current(activity).getView() != null);
    return current(activity);
  }

  /** The descriptions of the items the grid's adapter holds (read without asking for the next page). */
  public static List<String> items(View view) {
    ListAdapter adapter = ((CategoryGridView) view.findViewById(R.id.article_grid_view)).getAdapter();
    // The grid's adapter wraps a CategoryItemAdapter in the field wrappedAdapter, reached by
    // reflection.
    CategoryItemAdapter items = ReflectionHelpers.getField(adapter, "wrappedAdapter");
    List<String> descriptions = new ArrayList<>();
    for (CategoryItem item : items.getData()) {
      descriptions.add(item.getArticleDescription());
    }
    return descriptions;
  }

  /** The grid's footer row (more button, recommendations, footer links), whether on screen or not. */
  static View footer(View view) {
    CategoryGridView grid = (CategoryGridView) view.findViewById(R.id.article_grid_view);
    // The footer is the adapter's last position, built with no view to reuse.
    return grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
  }

  /**
   * Picks label in the list dialog on screen (other dialogs, such as the package checksum message,
   * can be open too); returns the index that was checked before.
   */
  static int pick(String label) {
    // Waiting first lets a dialog appear whose opening click is still being handled on the looper.
    Wait.until(() -> listDialogWith(label) != null);
    AlertDialog dialog = listDialogWith(label);
    // Read before the click, e.g. 0 when the default option is still checked.
    int checked = dialog.getListView().getCheckedItemPosition();
    int index = 0;
    // listDialogWith already found the label in this list, so the loop stops inside it.
    while (!label.equals(dialog.getListView().getItemAtPosition(index).toString())) {
      index++;
    }
    shadowOf(dialog).clickOnItem(index);
    return checked;
  }

  private static AlertDialog listDialogWith(String label) {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // Dialogs without a list view, such as message dialogs, are skipped; the first shown dialog
      // holding the label wins.
      if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
        ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
          if (label.equals(list.getItemAtPosition(i).toString())) {
            return (AlertDialog) dialog;
          }
        }
      }
    }
    return null;
  }

  static String text(View view, int id) {
    // The id must name a TextView under view for the cast to hold.
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  public static void click(View root, String text) {
    // Waiting first gives views that appear only after a response time to show up.
    Wait.until(() -> find(root, text) != null);
    TextView view = find(root, text);
    View clickable = view;
    // The label must sit inside a view with a click listener; the climb stops at the first one,
    // which may be the TextView itself.
    while (!clickable.hasOnClickListeners()) {
      clickable = (View) clickable.getParent();
    }
    clickable.performClick();
  }

  public static TextView find(View view, String text) {
    // The search is depth-first and the first exact full-text match wins; hidden views are
    // searched too.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
