/*
 * Shows a stack of UriLoaderFragment pages in a ViewPager, either embedded or as a dialog whose
 * frame and animation come from a MobileAppFlow. newInstance stores the uris and the enum ordinals
 * in the arguments, and onCreateView builds the adapter and fills it from them only on first
 * creation. When scrolling settles, every page after the current one is removed, so moving back
 * acts like popping a stack. The host activity must implement OnScreenPagerDialogCloseListener to
 * handle the close button.
 */
package de.alrelix.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.alrelix.R;
import de.alrelix.data.flow.FlowScreen;
import de.alrelix.data.flow.FlowTransition;
import de.alrelix.data.flow.MobileAppFlow;
import de.alrelix.ui.general.BaseDialogFragment;
import de.alrelix.ui.util.UniqueUri;
import de.alrelix.util.ArrayCast;

public class ScreenPagerFragment extends BaseDialogFragment {
	interface OnScreenPagerDialogCloseListener {
		void onScreenPagerDialogClose();
	}

	private ViewPager pager;
	private FragmentAdapter adapter;

	/**
	 * Does nothing until onCreateView has set up the pager; otherwise it scrolls smoothly to the
	 * page and records a screen view.
	 */
	private void showPage(int position) {
		if (pager == null) {
			return;
		}
		pager.setCurrentItem(position, true);
		trackPageView(position);
	}

	private void trackPageView(int position) {
		// The adapter can return null for a page that does not exist, in which case no screen view
		// is sent.
		UriLoaderFragment fragment = adapter.accessItem(position);
		if (fragment != null) {
			MyApplication.trackScreen(fragment.getUri().toString());
		}
	}

	/**
	 * Bundles cannot hold enums directly, so screen and transition are stored as ordinals. With a
	 * null flow, no transition is stored and the dialog opens without a custom animation.
	 */
	public static ScreenPagerFragment newInstance(UniqueUri[] uris, MobileAppFlow flow) {
		ScreenPagerFragment screenPagerFragment = new ScreenPagerFragment();

		Bundle arguments = new Bundle();
		arguments.putParcelableArray("extraUris", uris);
		if (flow != null) {
			FlowScreen screen = flow.getScreen();
			screenPagerFragment.setFullScreen(screen == FlowScreen.FULLSCREEN);
			arguments.putInt("extraScreen", screen.ordinal());
			arguments.putInt("extraTransition", flow.getTransition().ordinal());
		}
		screenPagerFragment.setArguments(arguments);
		screenPagerFragment.setCancelable(true);

		return screenPagerFragment;
	}

	private void notifyDialogClose() {
		// Throws ClassCastException if the activity does not implement the listener; the null
		// check covers the fragment being detached.
		OnScreenPagerDialogCloseListener listener = (OnScreenPagerDialogCloseListener) getActivity();
		if (listener != null) {
			listener.onScreenPagerDialogClose();
		}
	}

	/**
	 * Runs whenever scrolling becomes idle. After going from page 3 back to page 2 with popUri,
	 * page 3 is discarded.
	 */
	private void removeItemsAfterCurrent() {
		int currentItem = pager.getCurrentItem();
		adapter.removeAfterIndex(currentItem);
	}

	public UriLoaderFragment accessLastItem() {
		return adapter.accessLastItem();
	}

	public boolean navigateBack() {
		UriLoaderFragment lastFragment = accessLastItem();
		// Back handling goes to the last page in the adapter, not the current one, and false means
		// the page did not consume it.
		return lastFragment != null && lastFragment.onNavigateBack();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getDialog() != null) {
			// A value of -1 means newInstance received no flow.
			int transitionIndex = getArguments().getInt("extraTransition", -1);
			if (transitionIndex != -1) {
				FlowTransition transition = FlowTransition.values()[transitionIndex];
				// Transitions not listed in the switch pass 0 to setWindowAnimations.
				int animationsRes = 0;
				switch (transition) {
				case CART:
					animationsRes = R.style.CartDialogAnimation;
					break;
				case SLIDE_BOTTOM:
					animationsRes = R.style.SlideBottomDialogAnimation;
					break;
				case ZOOM:
					animationsRes = R.style.ZoomDialogAnimation;
					break;
				}
				setWindowAnimations(animationsRes);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is non-null only when the fragment is shown as a dialog, which selects the
		// layout with a close button.
		int layout = getDialog() != null ? R.layout.fragment_screen_pager_dialog : R.layout.fragment_screen_pager;
		View view = inflater.inflate(layout, container, false);

		adapter = new FragmentAdapter(getChildFragmentManager());
		pager = (ViewPager) view.findViewById(R.id.pager);
		// Keeps up to four pages on each side of the current one alive, so their loaded content
		// survives swiping.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					removeItemsAfterCurrent();
				}
			}
		});

		// After recreation the uris are not applied again from the arguments.
		if (savedInstanceState == null) {
			UniqueUri[] uris = ArrayCast.execute(getArguments().getParcelableArray("extraUris"), UniqueUri[].class);
			setUris(uris);
		}

		if (getDialog() != null) {
			view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					notifyDialogClose();
				}
			});
			// Only the DIALOG screen wraps the pager view inside dialog_frame; other screens
			// return the pager layout directly.
			int screen = getArguments().getInt("extraScreen");
			if (screen == FlowScreen.DIALOG.ordinal()) {
				View dialog = inflater.inflate(R.layout.dialog_frame, null, false);
				((FrameLayout) dialog.findViewById(R.id.layout)).addView(view);
				view = dialog;
			}
		}

		return view;
	}

	/**
	 * Returns false on the first page so the caller can handle back itself. For example, current
	 * item 2 shows item 1, and item 2 is removed once scrolling stops.
	 */
	public boolean popUri() {
		int currentItem = pager.getCurrentItem();
		if (currentItem < 1) {
			return false;
		}
		showPage(currentItem - 1);
		return true;
	}

	/**
	 * Jumps to the last uri only when adapter.set reports that the pages were applied; before
	 * onCreateView the adapter is null and the call is ignored.
	 */
	public void setUris(UniqueUri[] uris) {
		if (adapter != null && adapter.set(uris)) {
			showPage(uris.length - 1);
		}
	}
}
