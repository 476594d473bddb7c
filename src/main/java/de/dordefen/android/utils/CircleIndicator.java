/*
 * Shows one small View per ViewPager page in a LinearLayout and marks the current page with its
 * own drawable and animation. setViewPager builds the indicators from the adapter's count and
 * registers a page listener. On each page change, that listener swaps the backgrounds of the
 * previous and new child and runs the selection animators. Sizes, drawables and animators come
 * from XML attributes or configureIndicator, with defaults filled in by initialize. Rebuilding on
 * a change in adapter count happens only if the caller registers getDataSetObserver() on the
 * adapter.
 */
package de.dordefen.android.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AnimatorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import me.relex.circleindicator.R;

public class CircleIndicator extends LinearLayout {

    /**
     * -1 means unset; initialize replaces any negative size or margin with 5dp.
     */
    private int margin = -1;
    private int width = -1;
    private int height = -1;

    /**
     * Zero also counts as unset and is restored to this default in initialize.
     */
    @AnimatorRes
    private int animatorRes =  R.animator.scale_with_alpha;

    /**
     * Zero means no reverse resource, so the forward animator is played backwards instead.
     */
    @AnimatorRes
    private int reverseAnimatorRes = 0;

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    /**
     * Each animator is a single instance that is retargeted on each use, so it animates one
     * indicator at a time.
     */
    private Animator selectedAnimator;
    private Animator unselectedAnimator;
    /**
     * Their duration is forced to 0, so indicators built in createIndicators jump straight to
     * their end state.
     */
    private Animator selectedNoDurationAnimator;
    private Animator unselectedNoDurationAnimator;

    private ViewPager viewPager;

    /**
     * Index of the child that last got the selected drawable; -1 makes onPageSelected skip the
     * deselect step.
     */
    private int lastPosition = -1;

    public CircleIndicator(Context context) {
        super(context);
        setup(context,null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context,attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context,attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context,attrs);
    }

    /**
     * Attributes are read first so that initialize fills in only what the XML left unset.
     */
    private void setup(Context context,AttributeSet attrs) {
        readAttributes(context,attrs);
        initialize(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Views built in code pass null attrs and keep the field defaults.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

            width = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width,-1);
            height = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            margin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin,-1);

            animatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
            reverseAnimatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse,0);

            selectedDrawable = ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable,R.drawable.white_radius));
            unselectedDrawable = ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected,R.drawable.white_radius));

            // Any value other than VERTICAL, including the -1 used when the attribute is absent,
            // gives HORIZONTAL.
            int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
            setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

            int gravity = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
            // A negative or absent gravity falls back to CENTER.
            setGravity(gravity >= 0 ? gravity : Gravity.CENTER);

            typedArray.recycle();
        }
    }

    /**
     * Runs at construction and again from configureIndicator. It recreates all four animators from
     * the current resource ids but does not resize indicators that already exist.
     */
    private void initialize(Context context){
        // Example: at density 2.0, dip2px(5) gives 10 px.
        width = width < 0 ? dip2px(5) : width;
        height = height < 0 ? dip2px(5) : height;
        margin = margin < 0 ? dip2px(5) : margin;

        animatorRes = animatorRes == 0 ? R.animator.scale_with_alpha : animatorRes;

        selectedAnimator = createAnimator(context);
        selectedNoDurationAnimator = createAnimator(context);
        // The duration is set on a separate instance, so the animated selectedAnimator keeps its
        // resource duration.
        selectedNoDurationAnimator.setDuration(0);

        unselectedAnimator = createReverseAnimator(context);
        unselectedNoDurationAnimator = createReverseAnimator(context);
        unselectedNoDurationAnimator.setDuration(0);

        if (this.selectedDrawable == null){
            // mutate() gives this view its own drawable state, so a color filter set here does not
            // change other users of the same resource.
            selectedDrawable = ContextCompat.getDrawable(getContext(),R.drawable.white_radius).mutate();
        }
        if (this.unselectedDrawable == null){
            unselectedDrawable = ContextCompat.getDrawable(getContext(),R.drawable.white_radius).mutate();
        }
    }

    private Animator createAnimator(Context context){
        return AnimatorInflater.loadAnimator(context, animatorRes);
    }

    /**
     * With no reverse resource, ReverseInterpolator maps progress t to |1 − t|, so the forward
     * animation runs from its end back to its start.
     */
    private Animator createReverseAnimator(Context context){
        Animator animator;
        if(reverseAnimatorRes == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorRes);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, reverseAnimatorRes);
        }

        return animator;
    }

    /**
     * Requires viewPager and its adapter to be non-null, which the callers check. With a count of
     * 0, the layout is left empty.
     */
    private void createIndicators(){
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();

        // Example: 4 pages with current item 1 give unselected, selected, unselected, unselected,
        // each shown at once in its end state.
        for(int i=0; i < count; i++){
            if(currentItem == i){
                addIndicator(selectedDrawable, selectedNoDurationAnimator);
            }else{
                addIndicator(unselectedDrawable, unselectedNoDurationAnimator);
            }
        }
    }

    private void addIndicator(Drawable backgroundDrawable, Animator animator) {
        // The same animator is shared by every indicator in the loop, so a running one is stopped
        // before it is retargeted to the new view.
        if(animator.isRunning()){
            animator.end();
            animator.cancel();
        }

        View indicator = new View(getContext());
        // setBackground exists from API 16; older versions use setBackgroundDrawable. All
        // indicators in the same state share one Drawable instance, so a color filter changes them
        // all.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            indicator.setBackground(backgroundDrawable);
        } else {
            indicator.setBackgroundDrawable(backgroundDrawable);
        }
        // Only the left and right margins are set, so horizontal dots are 2 × margin apart, and
        // vertical dots get no gap between them.
        addView(indicator, width, height);
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        indicator.setLayoutParams(lp);
        animator.setTarget(indicator);
        animator.start();
    }

    public int dip2px(float dip) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5dp at density 1.5 is 7.5 + 0.5 = 8.0, which
        // gives 8 px.
        return (int) (dip * scale + 0.5f);
    }

    public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin) {

        // Null drawables make initialize reload white_radius for both states.
        configureIndicator(indicatorWidth, indicatorHeight, indicatorMargin,R.animator.scale_with_alpha, 0, null, null);
    }

    /**
     * Sizes are in pixels, and negative values fall back to 5dp. Existing children keep their old
     * size until createIndicators runs again.
     */
    public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin,
                                   @AnimatorRes int animatorId, @AnimatorRes int animatorReverseId,
                                   Drawable drawableSelected, Drawable drawableUnselected
    ) {

        width = indicatorWidth;
        height = indicatorHeight;
        margin = indicatorMargin;

        animatorRes  = animatorId;
        reverseAnimatorRes = animatorReverseId;

        selectedDrawable = drawableSelected;
        unselectedDrawable = drawableUnselected;

        initialize(getContext());
    }

    /**
     * The caller must register this observer on the adapter; otherwise, changes in page count
     * never rebuild the indicators.
     */
    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    public void setIndicatorColor(int color) {
        // MULTIPLY multiplies the drawable's colors by the given color. Because the drawable is
        // shared, every selected indicator changes, including ones already shown.
        selectedDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // The pager must be set first. Removing the listener before adding it keeps repeated calls
        // from registering it twice.
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void setUnselectedIndicatorColor(int color) {
        unselectedDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void setViewPager(ViewPager viewPager) {
        // A null pager or adapter only stores the reference and builds no indicators.
        this.viewPager = viewPager;
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            // Reset first so that the manual onPageSelected below does not try to deselect a stale
            // child.
            lastPosition = -1;
            createIndicators();
            // Removing before adding keeps repeated setViewPager calls from stacking duplicate
            // listeners.
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            // Called by hand so the current item gets its selected animation right away, not only
            // after the first swipe.
            pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if(viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0){
                return;
            }

            // end() jumps a running animation to its final values before the animator is
            // retargeted below.
            if (unselectedAnimator.isRunning()) {
                unselectedAnimator.end();
                unselectedAnimator.cancel();
            }
            if (selectedAnimator.isRunning()) {
                selectedAnimator.end();
                selectedAnimator.cancel();
            }

            // getChildAt returns null when lastPosition is past the current children, for example
            // after the count shrinks.
            if (lastPosition >= 0 && getChildAt(lastPosition) != null) {
                View currentIndicator = getChildAt(lastPosition);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    currentIndicator.setBackground(unselectedDrawable);
                } else {
                    currentIndicator.setBackgroundDrawable(unselectedDrawable);
                }

                unselectedAnimator.setTarget(currentIndicator);
                unselectedAnimator.start();
            }

            // An out-of-range position gives null, so no indicator is highlighted.
            View selectedIndicator = getChildAt(position);
            if (selectedIndicator!=null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    selectedIndicator.setBackground(selectedDrawable);
                } else {
                    selectedIndicator.setBackgroundDrawable(selectedDrawable);
                }

                selectedAnimator.setTarget(selectedIndicator);
                selectedAnimator.start();
            }

            // Updated even when no child matched, so the next call may skip the deselect step.
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Assumes the adapter is non-null once a pager is set. Only a change in count
                // rebuilds; content changes at the same count are ignored.
                if(viewPager == null) {
                    return;
                }

                int newCount = viewPager.getAdapter().getCount();
                int currentCount = getChildCount();
                if (newCount != currentCount) {
                    // Example: the count goes from 5 to 3. With lastPosition 4, it resets to -1;
                    // with lastPosition 1, it takes the pager's current item.
                    if(lastPosition < newCount){
                        lastPosition = viewPager.getCurrentItem();
                    } else{
                        lastPosition = -1;
                    }

                    createIndicators();
                }
            }
        };

    private class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float value) {
            // Example: at 0.25 of the elapsed time, it returns 0.75.
            return Math.abs(1.0f - value);
        }
    }
}
