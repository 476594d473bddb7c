/*
 * Checks that CircleIndicator keeps one child per ViewPager page and gives only the current page's
 * child the distinct background. It also checks that the indicator follows both page changes and
 * growth of the adapter. Pages is a minimal PagerAdapter with a mutable count, also used by
 * WrapContentViewPagerTest. assertSelected compares every child's background with the two
 * drawables captured while page 0 was current.
 */
package de.dordefen.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import de.alrelix.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class CircleIndicatorTest {

  /** A given number of empty pages. */
  static class Pages extends PagerAdapter {
    /**
     * The field is mutable so a test can change the page count. ViewPager throws an
     * IllegalStateException if the count changes without a following notifyDataSetChanged.
     */
    int count;

    Pages(int count) {
      this.count = count;
    }

    @Override
    public int getCount() {
      return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as the key, so identity is the match.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Each page is an empty View that is both added to the container and returned, as ViewPager
      // expects from instantiateItem.
      View page = new View(container.getContext());
      container.addView(page);
      return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }

  @Test
  public void showsOneIndicatorPerPageAndFollowsPageAndAdapterChanges() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    ViewPager pager = new ViewPager(activity);
    Pages pages = new Pages(3);
    pager.setAdapter(pages);
    CircleIndicator indicator = new CircleIndicator(activity);
    indicator.setViewPager(pager);
    // The test registers the indicator's observer itself, so the count change below reaches the
    // indicator.
    pages.registerDataSetObserver(indicator.getDataSetObserver());
    // With three pages and page 0 current, child 0 holds the selected background and child 1 the
    // unselected one. All later checks compare against these two objects.
    Drawable selected = indicator.getChildAt(0).getBackground();
    Drawable unselected = indicator.getChildAt(1).getBackground();
    // If both backgrounds were the same object, the selection checks below could not tell the
    // children apart.
    assertNotSame(selected, unselected);
    assertSelected(indicator, 3, 0, selected, unselected);

    pager.setCurrentItem(2);
    assertSelected(indicator, 3, 2, selected, unselected);

    // The count grows from 3 to 5 while page 2 stays current. The indicator must add two
    // unselected children and keep child 2 selected.
    pages.count = 5;
    pages.notifyDataSetChanged();
    assertSelected(indicator, 5, 2, selected, unselected);
    pager.setCurrentItem(4);
    assertSelected(indicator, 5, 4, selected, unselected);
  }

  private static void assertSelected(CircleIndicator indicator, int count, int current, Drawable selected,
      Drawable unselected) {
    assertEquals(count, indicator.getChildCount());
    for (int i = 0; i < count; i++) {
      // Drawable does not override equals, so each child must hold exactly one of the two captured
      // drawable objects.
      assertEquals("indicator " + i, i == current ? selected : unselected, indicator.getChildAt(i).getBackground());
    }
  }
}
