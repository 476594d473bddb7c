/*
 * A base fragment that loads its content from a URI as JSON of type T and passes the result to
 * subclasses. The request in flight and the subclass's own state live in a RetainedData object.
 * The fragment returns that object from onDestroyContentView and may get it back in
 * onCreateContentView, so a request survives view recreation and its result reaches whichever
 * fragment is linked at delivery. Parse errors reload the same URI forced to HTML. Other errors
 * are shown through displayError.
 */
package de.alrelix.network;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import de.alrelix.data.meta.TrackableObject;
import de.alrelix.ui.main.Destroyable;
import de.alrelix.ui.main.FragmentMapping;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.main.UriActivity;
import de.alrelix.ui.main.UriLoaderFragment;
import de.alrelix.util.LocalizedError;
import de.alrelix.util.ScriptUtil;

public abstract class VolleyFragment<T> extends UriLoaderFragment {

    private final Class<T> clazz;
    private final VolleySingleton volley = VolleySingleton.getInstance();
    /**
     * When a retained instance is passed back in onCreateContentView it replaces this one;
     * otherwise this fresh default is used.
     */
    private RetainedData<T> data = new RetainedData<>();

    protected VolleyFragment(Class<T> clazz) {
        this.clazz = clazz;
    }

    private void onErrorResponseInternal(VolleyError error, final String url) {
        if (error instanceof ParseError) {
            MyApplication.trackEvent("Api Problem", url, error.getLocalizedMessage());
            // A response that can't be parsed or validated is not shown as an error; the page is
            // loaded again in HTML form instead.
            Uri htmlUri = FragmentMapping.forceHtml(getUri());
            load(htmlUri, UriActivity.UriRole.CORRECT);
        } else {
            onErrorResponse(error, url);
        }
    }

    public void executeRequest(Uri uri) {
        // The request belongs to the retained data, so its response goes to the fragment linked at
        // delivery time, not necessarily this one.
        data.startRequest(clazz, uri.toString());
    }

    public ImageLoader getImageLoader() {
        return volley.getImageLoader();
    }

    protected abstract View onCreateChildContentView(LayoutInflater inflater, ViewGroup container, Destroyable retainedData);

    @SuppressWarnings("unchecked")
    @Override
    protected final View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, Destroyable retainedData) {
        if (retainedData instanceof RetainedData) {
            data = (RetainedData<T>) retainedData;
        }
        // Linking the fragment lets RetainedData deliver responses and errors to it.
        data.fragment = this;

        return onCreateChildContentView(inflater, container, data.childData);
    }

    protected abstract Destroyable onDestroyChildContentView();

    @Override
    protected final Destroyable onDestroyContentView() {
        // Unlinking before returning means a response that arrives while the view is gone is
        // dropped rather than delivered to a fragment without views.
        data.childData = onDestroyChildContentView();
        data.fragment = null;
        return data;
    }

    protected void onErrorResponse(VolleyError error, String url) {
        displayError(LocalizedError.fromVolley(error, url));
    }

    @Override
    public void onRetry() {
        // This re-queues the same request object, which is still held after an error because only
        // a successful delivery clears it.
        data.retryRequest();
    }

    protected abstract void onSuccessfulResponse(T result);

    private static class RetainedData<T> implements Response.ErrorListener, Destroyable {

        final VolleySingleton volley = VolleySingleton.getInstance();
        Destroyable childData;
        GsonRequest<T> request;
        VolleyFragment<T> fragment;

        void startRequest(Class<T> clazz, String uri) {
            // RetainedData is the error listener, so failures are routed to the fragment linked at
            // that moment, as successes are.
            request = new GsonRequest<T>(clazz, Request.Method.GET, uri, RetainedData.this) {
                @Override
                protected void deliverResponse(T result) {
                    // Release our reference to the finished request
                    request = null;
                    if (fragment != null) {
                        // A TrackableObject result is passed to ScriptUtil.loadScript with the
                        // fragment's activity before onSuccessfulResponse runs.
                        if (result instanceof TrackableObject) {
                            ScriptUtil.loadScript(fragment.getActivity(), (TrackableObject)result);
                        }
                        fragment.onSuccessfulResponse(result);
                    }
                }
            };
            // The start time is the tag destroy uses to cancel this request; requests started in
            // the same millisecond share a tag and would be cancelled together.
            request.setTag(System.currentTimeMillis());
            volley.add(request);
        }

        @Override
        public void destroy() {
            // This runs the child's cleanup and cancels any unfinished request; a delivered
            // request has already been set to null.
            if (childData != null) {
                childData.destroy();
            }
            if (request != null) {
                volley.cancelAll(request.getTag());
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (fragment != null) {
                // The request is still set here because only a successful delivery clears it, so
                // its URL names the failed call.
                fragment.onErrorResponseInternal(volleyError, request.getUrl());
            }
        }

        public void retryRequest() {
            volley.add(request);
        }
    }
}
