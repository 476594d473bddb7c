/*
 * Measures a WrapContentViewPager with two empty pages under an exact width of 400 and a height of
 * at most 600. It expects a 400 by 400 square, the smaller of the two sides.
 */
package de.dordefen.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View.MeasureSpec;

import de.alrelix.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class WrapContentViewPagerTest {

  @Test
  public void measuresASquareOfTheSmallerSide() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    WrapContentViewPager pager = new WrapContentViewPager(activity);
    pager.setAdapter(new CircleIndicatorTest.Pages(2));
    // Setting the pager as the content view attaches it to the activity's window before it is
    // measured.
    activity.setContentView(pager);
    int width = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
    // AT_MOST 600 lets the height grow up to 600. The expected height of 400 is min(400, 600), the
    // width.
    int height = MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST);
    // The first pass lays out the pages, the next one measures the first page.
    pager.measure(width, height);
    pager.measure(width, height);
    assertEquals(400, pager.getMeasuredWidth());
    assertEquals(400, pager.getMeasuredHeight());
  }
}
