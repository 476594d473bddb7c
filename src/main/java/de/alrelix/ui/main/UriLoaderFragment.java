/*
 * Abstract base for pages that load a URI. It wraps the subclass's content view together with a
 * LoadingView for progress, errors and retry, and forwards navigation, cart and order calls to the
 * host activity as a UriActivity. The uri, storage id and progress flag live in the arguments.
 * State returned from onDestroyContentView goes into RetainedData, which is registered with the
 * host under the storage id. That lets the state survive view and activity recreation, and it is
 * handed back to onCreateContentView. RetainedData also records the starting time, request count
 * and received bytes used for the statistics sent on the first finish.
 */
package de.alrelix.ui.main;

import android.app.Activity;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.alrelix.R;
import de.alrelix.data.order.OrderInfo;
import de.alrelix.ui.general.LoadingView;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.util.RequestCounter;
import de.alrelix.util.LocalizedError;

public abstract class UriLoaderFragment extends Fragment implements LoadingView.OnRetryListener {
	private static final String KEY_PROGRESS_ENABLED = "progressEnabled";
	private static final String KEY_STORAGE_ID = "storageId";
	private static final String KEY_URI = "uri";

	private FrameLayout contentLayout;
	private LoadingView loadingView;

	private UriActivity uriActivity;
	private RetainedData retainedData = new RetainedData();

	/**
	 * A storage id of 0 or less keeps data only in this instance. A record found at the host
	 * replaces the local one, so the original start time and finished flag carry over.
	 */
	private Destroyable getRetainedData() {
		RetainedData storedData = null;
		int storageId = getStorageId();
		if (storageId > 0) {
			storedData = (RetainedData) uriActivity.getRetainedData(storageId);
		}
		if (storedData != null) {
			retainedData = storedData;
		}

		return retainedData.content;
	}

	/**
	 * The whole record is registered at the host, not only its content, so its statistics baseline
	 * is kept too.
	 */
	private void setRetainedData(Destroyable data) {
		retainedData.content = data;
		int storageId = getStorageId();
		if (storageId > 0) {
			uriActivity.setRetainedData(storageId, retainedData);
		}
	}

	/**
	 * The event label is the whole number of seconds; 2600 ms gives 2.6, which rounds to "3". The
	 * performance log needs an attached activity, the preference turned on, logging enabled and at
	 * least one counted request. Kilobytes are truncated by integer division.
	 */
	private void showStatistics() {
		long timeDifference = System.currentTimeMillis() - retainedData.startTime;
		double seconds = timeDifference / 1000d;
		MyApplication.trackEvent("Page Speed", String.valueOf(Math.round(seconds)), getUri()
				.toString());

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
				getString(R.string.pref_key_show_loading_times), false)) {
			return;
		}

		int count = RequestCounter.getValue() - retainedData.startRequestCount;
		if (Logs.isEnabled() && count > 0) {
			int uid = android.os.Process.myUid();
			int kilobytes = (int) ((TrafficStats.getUidRxBytes(uid) - retainedData.startRxBytes) / 1024);
			Logs.logPerformance(String
					.format(getString(R.string.time_elapsed), count, kilobytes, seconds));
		}
	}

	public void advanceProgressInPercent(int progress) {
		if (getProgressEnabled()) {
			loadingView.advanceProgressInPercent(progress);
		}
	}

	public void displayError(LocalizedError error) {
		loadingView.displayError(error);
	}

	/**
	 * The finished flag lives in the retained record, so statistics are sent once per record even
	 * if loading finishes again after recreation.
	 */
	public void finishLoading() {
		loadingView.finishLoading();

		if (!retainedData.finished) {
			retainedData.finished = true;
			showStatistics();
		}
	}

	public final String getFooterHtml() {
		return uriActivity.getFooterHtml();
	}

	/**
	 * Creates the arguments on demand so the setters work on a new instance before it is added.
	 */
	protected Bundle getOrCreateArguments() {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
			setArguments(args);
		}
		return args;
	}

	/**
	 * Progress display defaults to on when the flag was never set.
	 */
	public boolean getProgressEnabled() {
		return getArguments().getBoolean(KEY_PROGRESS_ENABLED, true);
	}

	/**
	 * Returns 0 when no id was set, and 0 means no storage at the host.
	 */
	public int getStorageId() {
		return getArguments().getInt(KEY_STORAGE_ID);
	}

	public Uri getUri() {
		return getArguments().getParcelable(KEY_URI);
	}

	public boolean handleExternalUri(Uri uri) {
		return uriActivity.handleExternalUri(uri);
	}

	public final void increaseOrDecreaseCartBadge(Integer quantity) {
		uriActivity.increaseOrDecreaseCartBadge(quantity);
	}

	public boolean isActiveFragment() {
		return uriActivity.isActiveFragment(this);
	}

	public boolean isFragment(UriLoaderFragment uriLoaderFragment) {
		return this == uriLoaderFragment;
	}

	public final void load(Uri uri) {
		uriActivity.load(uri);
	}

	public final void load(Uri uri, UriActivity.UriRole uriRole) {
		uriActivity.load(uri, uriRole);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		uriActivity = (UriActivity) activity;
	}

	protected abstract View onCreateContentView(LayoutInflater inflater,
			@Nullable ViewGroup container, Destroyable data);

	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_uri, container, false);

		contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		loadingView.setOnRetryListener(this);

		// On first creation the data passed is null unless the host already holds a record for
		// this storage id.
		View child = onCreateContentView(inflater, contentLayout, getRetainedData());
		contentLayout.addView(child, 0);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Retained data is destroyed only when the activity is really finishing, not during a
		// configuration change.
		if (!uriActivity.isChangingConfigurations()) {
			int storageId = getStorageId();
			if (storageId > 0) {
				uriActivity.destroyRetainedData(storageId);
			}
		}
	}

	protected Destroyable onDestroyContentView() {
		return null;
	}

	@Override
	public final void onDestroyView() {
		// The layout transition is removed first so the content view at index 0 is taken away
		// without animation.
		contentLayout.setLayoutTransition(null);
		contentLayout.removeViewAt(0);
		// Whatever the subclass returns is stored so it can be restored in the next
		// onCreateContentView.
		setRetainedData(onDestroyContentView());

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		uriActivity = null;
	}

	public boolean onNavigateBack() {
		return false;
	}

	public void receiveDialogResult(int requestCode, Bundle arguments) {
	}

	public final void reportOrder(OrderInfo orderInfo) {
		uriActivity.reportOrder(orderInfo);
	}

	@Override
	public void setInitialSavedState(SavedState state) {
		// Any saved state passed in is discarded, so the fragment always starts from its
		// arguments.
		super.setInitialSavedState(null);
	}

	public void setProgressEnabled(boolean progressEnabled) {
		getOrCreateArguments().putBoolean(KEY_PROGRESS_ENABLED, progressEnabled);
	}

	public void setStorageId(int storageId) {
		getOrCreateArguments().putInt(KEY_STORAGE_ID, storageId);
	}

	public void setUri(Uri uri) {
		getOrCreateArguments().putParcelable(KEY_URI, uri);
	}

	public void startLoading() {
		loadingView.startLoading();
	}

	/**
	 * Hides the loading view like finishLoading but does not mark the record finished or send
	 * statistics.
	 */
	public void stopLoading() {
		loadingView.finishLoading();
	}

	public final void updateCartState() {
		uriActivity.updateCartState();
	}

	/**
	 * The baseline values are taken when the record is constructed. destroy releases only the
	 * subclass content.
	 */
	private static class RetainedData implements Destroyable {
		long startTime = System.currentTimeMillis();
		int startRequestCount = RequestCounter.getValue();
		long startRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
		Destroyable content;
		boolean finished = false;

		@Override
		public void destroy() {
			if (content != null) {
				content.destroy();
			}
		}
	}
}
