/*
 * Stores the application context statically in onCreate and offers static helpers that send Google
 * Analytics hits for screens, events, exceptions and e-commerce orders. An order also produces an
 * AdWords conversion report. The Tracker is created lazily under the class lock. dumpTracker
 * discards it, so the next hit builds a new one with the tracking id Settings selects at that
 * moment. getAppContext is null until onCreate runs, so tracking works only after the application
 * has been created.
 */
package de.alrelix.ui.main;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.alrelix.data.order.OrderInfo;
import de.alrelix.data.order.OrderPosition;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.preferences.Settings;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyApplication extends Application {
	private static Context appContext;
	/**
	 * Captured when the class initialises, so fatal throwables can still be handed to the
	 * platform's handler after they are reported.
	 */
	private static Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

	private static Tracker tracker;
	public static Boolean start = false;

	/**
	 * Built on first use: hits are dispatched every 20 seconds and advertising id collection is
	 * enabled. Later calls reuse the same tracker until dumpTracker clears it.
	 */
	private static synchronized Tracker getTracker() {
		if (tracker == null) {
			// Get tracker.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getAppContext());
			analytics.setLocalDispatchPeriod(20);
			tracker = analytics.newTracker(getTrackingId());
			tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}

	/**
	 * Uses the currency of the first position for the whole transaction, or an empty string when
	 * the order has no positions.
	 */
	private static String getOrderCurrency(OrderInfo order) {
		OrderPosition[] positions = order.getPositions();
		return positions.length > 0 ? positions[0].getCurrency() : "";
	}

	/**
	 * The staging setting is read only when a tracker is created, so a change takes effect only
	 * after dumpTracker.
	 */
	private static String getTrackingId() {
		return Settings.getInstance().getAnalyticsStagingEnabled() ? "UA-0000000-6" : "UA-0000000-5";
	}

	public static synchronized void dumpTracker() {
		tracker = null;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void trackEvent(String category, String action, String label) {
		Tracker tracker = getTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * The running number becomes a shared transaction id that links the transaction hit to one
	 * item hit per position. The AdWords report sends the order total as a string.
	 */
	public static void trackOrder(OrderInfo order) {
		String transactionId = String.valueOf(order.getRunningNumber());

		Tracker tracker = getTracker();
		tracker.send(new HitBuilders.TransactionBuilder().setTransactionId(transactionId).setAffiliation(order.getAffiliate())
				.setRevenue(order.getTotal()).setShipping(order.getShipping()).setTax(order.getTax())
				.setCurrencyCode(getOrderCurrency(order)).build());
		for (OrderPosition position : order.getPositions()) {
			tracker.send(new HitBuilders.ItemBuilder().setTransactionId(transactionId).setName(position.getFullDescription())
					.setSku(String.valueOf(position.getArticleId())).setCategory(position.getFullPath())
					.setPrice(position.getPrice()).setQuantity(position.getAmount())
					.setCurrencyCode(position.getCurrency()).build());
		}

		AdWordsConversionReporter.reportWithConversionId(getAppContext(), "0000000000", "CONVERSION_LABEL",
				String.valueOf(order.getTotal()), true);
	}

	public static void trackScreen(String name) {
		Tracker tracker = getTracker();
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Logs locally when logging is enabled, then sends the stack trace, prefixed by the URI and a
	 * newline when a URI is given. A fatal throwable is passed on to the default handler only
	 * after the hit has been sent.
	 */
	public static void trackThrowable(Thread thread, Throwable throwable, boolean fatal, Uri uri) {
		if (Logs.isEnabled()) {
			Logs.logException(throwable, fatal);
		}

		Tracker tracker = getTracker();

		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));

		StringBuilder description = new StringBuilder();
		if (uri != null) {
			description.append(uri).append("\n");
		}
		description.append(writer.toString());

		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description.toString()).setFatal(fatal).build());

		if (fatal) {
			defaultExceptionHandler.uncaughtException(thread, throwable);
		}
	}

	public static void trackThrowable(Throwable throwable, boolean fatal, Uri uri) {
		trackThrowable(Thread.currentThread(), throwable, fatal, uri);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set to true once the application object exists.
		appContext = getApplicationContext();
		start = true;
	}
}
