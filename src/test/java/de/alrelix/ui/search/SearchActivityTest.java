/*
 * Exercises the ways out of SearchActivity. Stored history entries can be deleted or tapped, and
 * typing shows live suggestions grouped under product, manufacturer and line headers. Submitting a
 * query finishes the screen, and MainActivity then shows a category screen of results. Tapping a
 * product suggestion opens its web page. Both submitting and tapping a suggestion move the typed
 * text to the front of the stored history. openSearch is shared with other tests that need the
 * search screen.
 */
package de.alrelix.ui.search;

import static de.alrelix.ui.category.CategoryScreenTest.click;
import static de.alrelix.ui.category.CategoryScreenTest.find;
import static de.alrelix.ui.category.CategoryScreenTest.items;
import static de.alrelix.ui.category.CategoryScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.R;
import de.alrelix.Wait;
import de.alrelix.ui.category.CategoryFragment;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.web.WebFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchActivityTest {

  @Test
  public void historySuggestionsSubmitAndSuggestionOpenTheirScreens() {
    ActivityController<MainActivity> main = Launch.main();
    MainActivity activity = main.get();
    // History is seeded before the screen opens, so both entries are listed.
    Settings.getInstance().addToSuggestHistoryItems("water");
    Settings.getInstance().addToSuggestHistoryItems("juice");
    SearchActivity search = openSearch(activity);
    ViewGroup scroll = (ViewGroup) search.findViewById(R.id.scroll);
    ((View) find(scroll, "water").getParent()).findViewById(R.id.clear).performClick();
    assertNull(find(scroll, "water"));
    // Deleting from the list also removes the entry from the stored history.
    assertArrayEquals(new String[] {"juice"}, Settings.getInstance().getSuggestHistoryItems());
    // Tapping a history entry puts it into the search field and loads suggestions for it.
    click(scroll, "juice");
    SearchView searchView = (SearchView) search.findViewById(R.id.search);
    assertEquals("juice", searchView.getQuery().toString());
    Wait.until(() -> find(scroll, "Apple juice, cloudy") != null);

    // Passing false only types the query without submitting it, so the screen stays open and shows
    // suggestions.
    searchView.setQuery("co", false);
    Wait.until(() -> find(scroll, "Choco Mondo") != null);
    for (int group : new int[] {R.id.products_header, R.id.manufacturers_header, R.id.lines_header}) {
      assertEquals(View.VISIBLE, scroll.findViewById(group).getVisibility());
    }
    assertTrue(find(scroll, "Casa Verde Classico") != null && find(scroll, "Orange juice") != null);
    searchView.setQuery("xyz", false);
    // A query with no matches empties the list, including the group headers.
    Wait.until(() -> scroll.getChildCount() == 0);

    // Passing true submits the query, which finishes the search screen and starts MainActivity
    // with it.
    searchView.setQuery("juice", true);
    assertTrue(search.isFinishing());
    main.newIntent(shadowOf(search).getNextStartedActivity());
    CategoryFragment results = (CategoryFragment) waitFor(activity, CategoryFragment.class);
    View view = results.getView();
    // The results keep the order the shop returns, which need not match the order of the
    // suggestions.
    Wait.until(() -> items(view).equals(Arrays.asList("Orange juice", "Apple juice, cloudy")));
    assertEquals("Search results for \u201Cjuice\u201D",
        ((TextView) view.findViewById(R.id.article_grid_title)).getText().toString());
    assertEquals("juice", Settings.getInstance().getSuggestHistoryItems()[0]);

    search = openSearch(activity);
    ((SearchView) search.findViewById(R.id.search)).setQuery("choco", false);
    ViewGroup suggestions = (ViewGroup) search.findViewById(R.id.scroll);
    // Tapping a product suggestion opens the product's page, and the typed text still becomes the
    // newest history entry even though it was never submitted.
    click(suggestions, "Dark chocolate 70 %");
    main.newIntent(shadowOf(search).getNextStartedActivity());
    WebFragment page = (WebFragment) waitFor(activity, WebFragment.class);
    assertEquals("/product/1008", page.getUri().getPath());
    assertEquals("choco", Settings.getInstance().getSuggestHistoryItems()[0]);
  }

  /** Opens the search screen with the action bar's search button, as MainActivity starts it. */
  public static SearchActivity openSearch(MainActivity activity) {
    // The button starts SearchActivity, and the started intent is used to build it as the
    // framework would.
    activity.findViewById(R.id.search).performClick();
    return Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
  }
}
