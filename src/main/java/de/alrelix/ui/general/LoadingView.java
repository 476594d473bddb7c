/*
 * Shows a loading overlay with a progress bar while content loads, or an error message with a
 * retry button when loading fails, and hides itself when done. Callers move it through
 * startLoading, advanceProgressInPercent, displayError and finishLoading. The retry button first
 * returns the view to the loading state and then notifies the registered listener. Visibility,
 * error text and progress are saved to a Bundle and restored from it, and a non-empty error text
 * marks the error state.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.alrelix.R;
import de.alrelix.util.LocalizedError;

public class LoadingView extends FrameLayout {
    private ProgressBar progressBar;
    /**
     * Container of the progress display; it is hidden in the error state, while progressBar itself
     * holds the value.
     */
    private View progressIndicator;

    private View errorLayout;
    private TextView messageText;

    /**
     * Until this is set, the retry button does nothing.
     */
    private OnRetryListener retryListener;

    public LoadingView(Context context) {
        super(context);
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this view, so the layout's views become children of this FrameLayout and
        // the findViewById lookups below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_loading, this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Progress runs from 0 to MAX (100), so values passed to advanceProgressInPercent are
        // percentages.
        progressBar.setMax(MAX);
        progressIndicator = findViewById(R.id.progress_indicator);

        findViewById(R.id.button_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startLoading runs before the listener is called, so the error layout is already
                // hidden when the new load begins.
                if (retryListener != null) {
                    startLoading();
                    retryListener.onRetry();
                }
            }
        });

        messageText = (TextView) findViewById(R.id.text_message);
        errorLayout = findViewById(R.id.layout_error);
    }

    /**
     * Keeps the overlay visible and swaps the progress indicator for the error layout. The message
     * text set here is what onSaveInstanceState stores as the error marker.
     */
    private void showError(String errorMessage) {
        setVisibility(VISIBLE);
        progressIndicator.setVisibility(INVISIBLE);
        errorLayout.setVisibility(VISIBLE);
        messageText.setText(errorMessage);
    }

    public static final int MAX = 100;

    public void advanceProgressInPercent(int progress) {
        // Progress only moves forward until startLoading resets it. For example, at 40 a call with
        // 25 leaves it at 40, and a call with 60 moves it to 60.
        progress = Math.max(progress, progressBar.getProgress());
        progressBar.setProgress(progress);
    }

    public void displayError(LocalizedError localizedError) {
        showError(localizedError.toString());
    }

    public void finishLoading() {
        // Hides the whole overlay but leaves the inner state as it is. On restore, visibility is
        // checked first, so a leftover error text is ignored.
        setVisibility(INVISIBLE);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = null;
        // Only a Bundle is unpacked here; any other state skips the restore of this view's own
        // fields.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            superState = bundle.getParcelable("superState");
            boolean visible = bundle.getBoolean("visible");
            String errorMessage = bundle.getString("errorMessage");
            int progress = bundle.getInt("progress");

            // Hidden wins over error, and error wins over loading. With visible=true, errorMessage
            // "x" and progress 30, only the error is shown. With visible=true, an empty message
            // and progress 30, loading resumes at 30.
            if (!visible) {
                finishLoading();
            } else if (!errorMessage.isEmpty()) {
                showError(errorMessage);
            } else {
                startLoading();
                // Applied after startLoading, because startLoading resets the progress to 0.
                advanceProgressInPercent(progress);
            }
        }
        super.onRestoreInstanceState(superState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", superState);
        // Stored as a boolean, so INVISIBLE and GONE both come back as hidden through
        // finishLoading.
        bundle.putBoolean("visible", getVisibility() == VISIBLE);
        // startLoading clears this text, so an empty string means the view was not in the error
        // state.
        bundle.putString("errorMessage", messageText.getText().toString());
        bundle.putInt("progress", progressBar.getProgress());
        return bundle;
    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(0);
        progressIndicator.setVisibility(VISIBLE);
        errorLayout.setVisibility(INVISIBLE);
        // Clearing the message keeps a later saved state from being read back as an error.
        messageText.setText("");
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
