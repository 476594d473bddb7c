package de.alrelix.ui.general;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/* Listener for long press.
 * Long pressed event is triggered after a given delay has been passed, while short pressed event
 * is triggered before the given delay has been passed */
public abstract class CustomLongPressListener implements View.OnTouchListener {

    private final Handler handler;
	private final Runnable longPressRunnable;
    private final int delayMillis;
    private boolean pressed;

    public CustomLongPressListener(int delayMillis) {
        super();

        // Bound to the constructing thread's Looper, so it must be created on a thread that has
        // one, such as the UI thread.
        handler = new Handler();
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing pressed keeps the following ACTION_UP from also firing a short press.
                pressed = false;
                onLongPress();
            }
        };
        this.delayMillis = delayMillis;
    }

    protected abstract void onShortPress();
    protected abstract void onLongPress();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                pressed = true;
                handler.postDelayed(longPressRunnable, delayMillis);
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pending long press and fires no short press.
                handler.removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    onShortPress();
                }
                // Cancel execution of supposed to be long pressed
                handler.removeCallbacks(longPressRunnable);
                break;
            default:
                break;
        }

        // Consumes every event, so the view's own click handling never runs.
        return true;
    }
}
