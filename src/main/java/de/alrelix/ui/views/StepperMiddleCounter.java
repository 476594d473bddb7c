/*
 * Compound view that shows a counter between decrease and increase controls, inflated from a
 * layout. Clicks step the value by one through changeValue, which drops values outside
 * minValue..maxValue, updates the text, optionally pulses the counter, dims the control at a bound
 * and notifies the listener.
 */
package de.alrelix.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.alrelix.R;

public class StepperMiddleCounter extends RelativeLayout implements View.OnClickListener {
    private StepperListener listener;
    private TextView decreaseText;
    private TextView counterText;
    private TextView increaseText;
    private RelativeLayout decreaseLayout;
    private RelativeLayout increaseLayout;
    /**
     * Starts at 1 within the range 1..100. The fields are package-visible, and setting the bounds
     * directly does not refresh the fades until the next changeValue.
     */
    Integer value = 1;
    Integer minValue = 1;
    Integer maxValue = 100;

    public StepperMiddleCounter(Context context) {
        super(context);
        initViews();
    }

    public StepperMiddleCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StepperMiddleCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.stepper_middle_counter, this);

        this.decreaseText = (TextView) findViewById(R.id.txt_decrease);
        this.counterText = (TextView) findViewById(R.id.txt_counter);
        this.increaseText = (TextView) findViewById(R.id.txt_increase);

        this.decreaseLayout = (RelativeLayout) findViewById(R.id.rl_decrease);
        this.increaseLayout = (RelativeLayout) findViewById(R.id.rl_increase);

        this.decreaseLayout.setOnClickListener(this);
        this.increaseLayout.setOnClickListener(this);

        // Draws the initial value without animation; no listener is set yet, so no one is
        // notified.
        changeValue(1, false);
    }

    public void changeValue(Integer value) {
        changeValue(value, true);
    }

    public void changeValue(Integer value, Boolean animate) {
        // Out-of-range input is dropped silently: at 100, a click on increase asks for 101, and
        // nothing changes and the listener is not called.
        if (value <= maxValue && value >= minValue) {
            this.value = value;
            this.counterText.setText(value.toString());
            if (animate) changeValueAnimation();

            // At a bound the matching arrow fades to 30% opacity, otherwise back to full; if
            // minValue equals maxValue, both dim.
            if (value == maxValue) fadeView(this.increaseText, .3f);
            else fadeView(this.increaseText, 1f);
            if(value == minValue) fadeView(this.decreaseText, .3f);
            else fadeView(this.decreaseText, 1f);

            // The listener fires even when the value has not changed, e.g. on changeValue(5)
            // twice.
            if (listener != null) listener.changeValue(value);
        }
    }

    public void changeValueAnimation() {
        changeValueAnimation(200, 1.3f);
    }

    /**
     * Scales the text up over the duration, then back to 1 in the end listener, so with the
     * defaults the text grows to 1.3x over 200 ms before shrinking back.
     */
    public void changeValueAnimation(final Integer duration, final Float scale) {
        this.counterText.animate().setDuration(duration).scaleX(scale).scaleY(scale).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                StepperMiddleCounter.this.counterText.animate().setDuration(duration).scaleX(1f).scaleY(1f);
            }
        });
    }

    public void fadeView(View v, Float alpha) {
        fadeView(v, alpha, 500);
    }

    /**
     * The duration is in milliseconds, 500 by default.
     */
    public void fadeView(View v, Float alpha, Integer duration) {
        v.animate().setDuration(duration).alpha(alpha);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the two outer layouts step the value; both go through the range check in
        // changeValue.
        if (v == this.decreaseLayout) changeValue(value - 1);
        else if (v == this.increaseLayout) changeValue(value + 1);
    }

    public interface StepperListener {
        void changeValue(Integer newValue);
    }

    public void setStepperListener(StepperListener listener){
        this.listener = listener;
    }

    public Integer getValue() {
        return value;
    }
}
