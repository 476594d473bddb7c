/*
 * Contract a host activity fulfils for UriLoaderFragment: loading URIs with a role, keeping
 * retained data by id, cart badge and state, order reporting, footer HTML and dialog results.
 */
package de.alrelix.ui.main;

import android.net.Uri;
import android.os.Bundle;

import de.alrelix.data.order.OrderInfo;

public interface UriActivity {
	enum UriRole {
		CORRECT, PUSH, REPLACE, RESET;

		/**
		 * Reads MobileAppUrlRole without regard to case, so "push" gives PUSH. An unknown value
		 * such as "foo" is reported as a non-fatal throwable and the default is returned.
		 */
		public static UriRole fromQueryParameter(Uri uri, UriRole defaultValue) {
			String mobileUrlRole = uri.getQueryParameter("MobileAppUrlRole");
			if (mobileUrlRole != null) {
				try {
					defaultValue = UriRole.valueOf(mobileUrlRole.toUpperCase());
				} catch (Exception exception) {
					MyApplication.trackThrowable(exception, false, uri);
				}
			}

			return defaultValue;
		}
	}

	abstract void destroyRetainedData(int id);

	abstract Destroyable getRetainedData(int id);

	abstract void increaseOrDecreaseCartBadge(Integer amount);

	abstract boolean isActiveFragment(UriLoaderFragment uriLoaderFragment);

	abstract boolean isChangingConfigurations();

	abstract void load(Uri uri);

	abstract void load(Uri uri, UriRole uriRole);

	abstract void reportOrder(OrderInfo orderInfo);

	abstract void setRetainedData(int id, Destroyable fragmentState);

	abstract void updateCartState();

	abstract boolean handleExternalUri(Uri uri);

	abstract String getFooterHtml();

	abstract void receiveContentDialogResult(int requestCode, Bundle arguments);
}
