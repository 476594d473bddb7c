/*
 * Pager adapter whose pages are a list of UniqueUri values, with FragmentMapping choosing each
 * page's fragment class from its uri. Live fragments are tracked by position as the pager
 * instantiates and destroys them, and the uri list is saved and restored together with the pager
 * state. Replacing or trimming the list calls notifyDataSetChanged. After that, getItemPosition
 * keeps a fragment only while its storage id is still in the list.
 */
package de.alrelix.ui.main;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import de.alrelix.ui.util.UniqueUri;
import de.alrelix.util.ArrayCast;

import java.util.Arrays;

public class FragmentAdapter extends FragmentStatePagerAdapter {

	private UniqueUri[] uris;

	/**
	 * Filled in instantiateItem and cleared in destroyItem, so a position whose page is not alive
	 * returns null.
	 */
	private SparseArray<UriLoaderFragment> fragments;


	public FragmentAdapter(FragmentManager fm) {
		super(fm);

		this.uris = new UniqueUri[0];

		this.fragments = new SparseArray<>();
	}


	public UriLoaderFragment accessItem(int position) {
		return this.fragments.get(position);
	}


	public UriLoaderFragment accessLastItem() {
		// With no uris this asks for position -1 and gets null.
		return accessItem(this.uris.length - 1);
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

		this.fragments.remove(position);
	}


	@Override
	public int getCount() {
		return this.uris.length;
	}


	@Override
	public Fragment getItem(int position) {
		try {
			UniqueUri uri = this.uris[position];

			FragmentMapping.Result result = FragmentMapping.getInstance().get(uri.getUri());

			// The mapped class needs a public no-argument constructor, and any failure here is
			// rethrown as an unchecked exception.
			UriLoaderFragment fragment = result.getFragmentClass().newInstance();
			fragment.setStorageId(uri.getId());
			fragment.setUri(result.getUri());

			return fragment;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	@Override
	public int getItemPosition(Object object) {
		UriLoaderFragment fragment = (UriLoaderFragment) object;

		for (UniqueUri uri : this.uris) {
			if (uri.getId() == fragment.getStorageId()) {
				return POSITION_UNCHANGED;
			}
		}

		return POSITION_NONE;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UriLoaderFragment fragment = (UriLoaderFragment) super.instantiateItem(container, position);

		this.fragments.put(position, fragment);

		return fragment;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return super.isViewFromObject(view, object);
	}


	public void removeAfterIndex(int index) {
		if (index + 1 < this.uris.length) {
			// Keeps positions 0 to index; for example, 5 uris with index 1 leave 2. Nothing
			// changes when index is already the last position or beyond it.
			this.uris = Arrays.copyOf(this.uris, index + 1);

			this.notifyDataSetChanged();
		}
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Lets the UniqueUri parcelables in the bundle be unmarshalled.
			bundle.setClassLoader(UniqueUri.class.getClassLoader());

			super.restoreState(bundle.getParcelable("superState"), UniqueUri.class.getClassLoader());

			this.uris = ArrayCast.execute(bundle.getParcelableArray("uris"), UniqueUri[].class);

			this.notifyDataSetChanged();
		}
	}


	@Override
	public Parcelable saveState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("superState", super.saveState());
		bundle.putParcelableArray("uris", this.uris);

		return bundle;
	}


	public boolean set(UniqueUri[] uris) {
		if (Arrays.deepEquals(this.uris, uris)) {
			return false;
		} else {
			// Only the array is copied, so later changes to the caller's array do not reach the
			// pager. When the contents are equal, the method returns false and skips the refresh.
			this.uris = Arrays.copyOf(uris, uris.length);

			this.notifyDataSetChanged();

			return true;
		}
	}
}
