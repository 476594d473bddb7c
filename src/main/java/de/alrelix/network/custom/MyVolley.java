/*
 * One factory call builds, starts and returns a queue whose network layer is MyBasicNetwork
 * wrapped around the caller's HttpStack and whose cache lives on disk.
 */
package de.alrelix.network.custom;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import java.io.File;

/**
 * Like Volley.newRequestQueue, but on MyBasicNetwork, so every response is a MyNetworkResponse.
 */
public class MyVolley {

	/** Default on-disk cache directory. */
	private static final String DEFAULT_CACHE_DIR = "volley";

	/**
	 * Creates a started request queue with a disk cache in the app's cache directory.
	 */
	public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new MyBasicNetwork(stack));
		// start spins up the cache and network dispatchers, so requests run as soon as they are
		// added.
		queue.start();
		return queue;
	}
}
