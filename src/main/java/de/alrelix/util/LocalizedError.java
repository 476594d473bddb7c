/*
 * Produces a user-readable error message from a Volley failure, a WebView error code or a plain
 * string. The factories first record an analytics event, then pick one of six string resources,
 * each formatted with the caller's name. They append an additional-info line holding the error's
 * string form or the numeric code. The message is fixed at construction and returned by toString.
 */
package de.alrelix.util;

import android.content.res.Resources;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import de.alrelix.R;
import de.alrelix.ui.main.MyApplication;

public final class LocalizedError {
    /**
     * The complete text shown to the user; it never changes after construction.
     */
    private final String message;

    /**
     * Resources come from the application context, so this works without a caller-supplied
     * Context.
     */
    private LocalizedError(Object additionalInfo, int id, Object... formatArgs) {
        Resources res = MyApplication.getAppContext().getResources();
        String mainMessage = res.getString(id, formatArgs);
        String additionalInfoMessage;
        
        if (additionalInfo != null) {
            // Appends two line breaks, the info label, a space and the info's string form; a null
            // info adds nothing.
            additionalInfoMessage = "\n\n" + res.getString(R.string.error_additional_info) + " " + additionalInfo;
        } else {
            additionalInfoMessage = "";
        }

        message = mainMessage + additionalInfoMessage;
    }

    /**
     * Uses the given text unchanged, with no tracking and no additional info.
     */
    private LocalizedError(String message) {
        this.message = message;
    }
    
    /**
     * Each helper below only binds one message resource, and name fills its format argument.
     */
    private static LocalizedError ioError(Object info, String name) {
        return new LocalizedError(info, R.string.error_io, name);
    }
    
    private static LocalizedError connectError(Object info, String name) {
        return new LocalizedError(info, R.string.error_connect, name);
    }
    
    private static LocalizedError hostLookupError(Object info, String name) {
        return new LocalizedError(info, R.string.error_host_lookup, name);
    }
    
    private static LocalizedError generalError(Object info, String name) {
        return new LocalizedError(info, R.string.error_general, name);
    }
    
    private static LocalizedError parsingError(Object info, String name) {
        return new LocalizedError(info, R.string.error_parsing, name);
    }
    
    private static LocalizedError timeoutError(Object info, String name) {
        return new LocalizedError(info, R.string.error_timeout, name);
    }
    
    public static LocalizedError fromString(String message) {
        return new LocalizedError(message);
    }

    public static LocalizedError fromVolley(VolleyError error, String name) {
        // Event label example: a NoConnectionError caused by UnknownHostException is tracked as
        // NoConnectionError (UnknownHostException).
        String eventName = error.getClass().getSimpleName();
        Throwable cause = error.getCause();
        
        if (cause != null) {
            eventName += " (" + cause.getClass().getSimpleName() + ")";
        }
        
        MyApplication.trackEvent("Error", eventName, name);
        
        try {
            // Rethrowing lets the catch clauses dispatch on the runtime type, and the first
            // matching clause wins. NoConnectionError, a NetworkError subclass in Volley, must
            // therefore stay above NetworkError.
            throw error;
        } catch (TimeoutError e) {
            return timeoutError(error, name);
        } catch (ServerError e) {
            return generalError(error, name);
        } catch (ParseError e) {
            return parsingError(e, name);
        } catch (NoConnectionError e) {
            return connectError(e, name);
        } catch (NetworkError e) {
            return ioError(e, name);
        } catch (AuthFailureError e) {
            // Authentication, server and any other Volley errors share the general message.
            return generalError(e, name);
        } catch (VolleyError e) {
            return generalError(e, name);
        }
    }
    
    /**
     * Only the connect, timeout, I/O and host-lookup codes get their own messages. Every other
     * code, including unknown ones, gets the general message with the code as additional info.
     */
    public static LocalizedError fromWeb(int errorCode, String extra, String name) {
        MyApplication.trackEvent("Error", "Code = " + errorCode, name);
        
        switch (errorCode) {
        case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_BAD_URL:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_TOO_MANY_REQUESTS:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_REDIRECT_LOOP:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
        case WebViewClient.ERROR_FILE_NOT_FOUND:
        case WebViewClient.ERROR_UNKNOWN:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_FILE:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_CONNECT:
            return connectError(errorCode, name);
        case WebViewClient.ERROR_TIMEOUT:
            return timeoutError(errorCode, name);
        case WebViewClient.ERROR_IO:
            return ioError(errorCode, name);
        case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
            return generalError(errorCode, name);
        case WebViewClient.ERROR_HOST_LOOKUP:
            return hostLookupError(errorCode, name);
        case WebViewClient.ERROR_AUTHENTICATION:
            return generalError(errorCode, name);
        default:
            return generalError(errorCode, name);
        }
    }

    @Override
    public String toString() {
        return message;
    }
}
