/*
 * Volley network image view that fades from fully transparent to opaque over 300 ms whenever an
 * image is set through a drawable, a resource or a URI. It also accepts a Uri where Volley expects
 * a URL string.
 */
package de.alrelix.ui.general;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class UriImageView extends NetworkImageView {

	public UriImageView(Context context) {
		super(context);

		initAnimation();
	}

	public UriImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAnimation();
	}

	public UriImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAnimation();
	}


	/**
	 * One animation is shared by all three setters, and each call restarts it from transparent.
	 */
	private Animation fadeAnimation;


	private void initAnimation() {
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(300);
	}


	private void startFadeAnimation() {
		startAnimation(fadeAnimation);
	}


	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		startFadeAnimation();
	}


	@Override
	public void setImageResource(int resourceId) {
		super.setImageResource(resourceId);

		startFadeAnimation();
	}


	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);

		startFadeAnimation();
	}


	public void setImageUri(Uri url, ImageLoader loader) {
		// A null Uri is passed on as an empty string instead of being dereferenced.
		super.setImageUrl(url != null ? url.toString() : "", loader);
	}
}
