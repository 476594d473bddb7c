/*
 * Cart icon with a count badge. The count comes either from a cart cookie, whose name is set
 * through setCookieName and whose value is Base64-encoded JSON read into a CartState, or from
 * adding a delta to the number already shown. A count of zero hides the badge.
 */
package de.alrelix.ui.main;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.alrelix.R;
import de.alrelix.data.cart.CartState;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.util.Objects;
import de.alrelix.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CartView extends FrameLayout {

	/**
	 * Upper-camel-case naming maps a field such as fooBar to the JSON key FooBar.
	 */
	private final Gson gson = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
			.create();

	private Pattern cookiePattern;

	private TextView countView;

	public CartView(Context context) {
		super(context);

		init(context);
	}

	public CartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public CartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}


	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_cart, this);

		countView = (TextView) findViewById(R.id.cart_count);
	}


	private void setBadgeCount(TextView countView, int count) {
		// The badge is made INVISIBLE rather than GONE, so it keeps its space in the layout.
		countView.setVisibility(count == 0 ? INVISIBLE : VISIBLE);
		countView.setText(String.valueOf(count));
	}

	public void increaseOrDecreaseCartBadge(Uri uri, Integer quantity){
		// only adjust when the badge currently shows a number
		if (!StringUtil.isNumeric(countView.getText().toString()) ) return;
		// For example, a badge showing 3 with a quantity of -1 becomes 2, and a result of 0 hides
		// the badge.
		Integer count = Integer.parseInt(countView.getText().toString());
		setBadgeCount(countView, count + quantity);
	}

	public void setCookieName(String cookieName, Uri uri) {
		Pattern previous = this.cookiePattern;
		// The name goes into the regex unescaped, and the group captures the value up to the next
		// semicolon.
		this.cookiePattern = (cookieName != null ? Pattern.compile(cookieName + "=([^;]*);?") : null);

		if (!Objects.equals(this.cookiePattern, previous)) {
			update(uri);
		}
	}


	public void update(Uri uri) {
		if (this.cookiePattern == null) {
			setBadgeCount(countView, 0);
		} else {
			// Cookies are read for the configured base URL, not for uri; uri is used only when
			// reporting errors.
			String cookies = CookieManager.getInstance().getCookie(Settings.getInstance().getBaseUrl().toString());

			// no cookies stored for the base url yet
			if (cookies == null) {
				return;
			}

			Matcher matcher = cookiePattern.matcher(cookies);

			if (matcher.find()) {
				String cookie = matcher.group(1);

				try {
					// A bad Base64 value raises IllegalArgumentException and bad JSON raises
					// JsonSyntaxException. Both are reported as non-fatal and leave the badge
					// unchanged, as does a cookie string with no match.
					String json = new String(Base64.decode(cookie, Base64.DEFAULT), "UTF-8");
					CartState cartState = gson.fromJson(json, CartState.class);

					// An empty cookie parses to no state and leaves the badge as it is.
					if (cartState != null) {
						setBadgeCount(countView, cartState.getPositionCount());
					}
				} catch (UnsupportedEncodingException | IllegalArgumentException | JsonSyntaxException e) {
					MyApplication.trackThrowable(e, false, uri);
				}
			}
		}
	}


}
