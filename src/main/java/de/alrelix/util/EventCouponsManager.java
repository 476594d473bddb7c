/*
 * Drives two coupon-related dialogs for a given context. checkLocation asks CouponsProvider to
 * check a location and shows any non-empty returned message in a dialog. showRequest asks once
 * whether localized coupons may be used, only when the shared meta data enables the coupons
 * action, and reports the answer through ShowRequestCallbacks. On every later call, or when the
 * action is off, it reports false without asking.
 */
package de.alrelix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import de.alrelix.R;
import de.alrelix.api.providers.CouponsProvider;
import de.alrelix.data.meta.MetaData;

/**
 * Class provides functions for the event coupons management - Show the location selection dialog and provide
 * checkLocation functionality
 *
 */
public class EventCouponsManager {

    /**
     * Hosts the dialogs and supplies the preferences; AlertDialog needs an Activity context here.
     */
    private Context context;

    public EventCouponsManager(Context c){ this.context = c;}

    public interface CheckLocationCallbacks{
        public void onCheckLocation(String message);
    }

    /**
     * Checks the location and shows the returned message in a dialog
     * @param location
     * @param callbacks
     */
    public void checkLocation(Location location, final CheckLocationCallbacks callbacks){
        final CouponsProvider couponsProvider = new CouponsProvider(new CouponsProvider.ProviderCallbacks() {
            @Override
            public void onCheckLocationLoaded(String message) {
                // Only a non-empty message opens a dialog, and its OK button just dismisses it.
                if(!message.equals("")){
                    new AlertDialog.Builder(context)
                            .setMessage(message)
                            .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

            }

            // A failed check shows nothing.
            @Override
            public void onCheckLocationFailed(Throwable error, int code) {

            }
        });
        //call checkLocation function
        couponsProvider.checkLocation(location);
    }

    public interface ShowRequestCallbacks{
        public void onAcceptLocalizedCoupons(Boolean activeCouponsSwitch);
    }

    /**
     * Function generate the permission dialog and provide callbacks for ShowRequestCallbacks interface
     * @param callbacks
     */
    public void showRequest(final ShowRequestCallbacks callbacks){
        //load preferences
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stays false when no meta data is loaded, which skips the dialog.
        Boolean activeCouponsAction = false;

        //check if event coupons are in the meta data
        if(MetaData.sharedMetaData != null){
            activeCouponsAction = MetaData.sharedMetaData.getActiveCouponsAction();
        }

        // The flag makes the question one-time: once it is set, the callback gets false without a
        // dialog.
        if ((preferences.getBoolean("PREFERENCE_INITIAL_STARTED", false)) || !activeCouponsAction) {
            callbacks.onAcceptLocalizedCoupons(false);
        } else {
            //deactivate and save initial load parameter
            preferences.edit().putBoolean("PREFERENCE_INITIAL_STARTED", true).commit();
            // The flag is committed before the dialog appears, so a dialog that is dismissed or
            // never answered is not shown again.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_NEGATIVE:
                            callbacks.onAcceptLocalizedCoupons(false);
                            break;
                        // Every button other than No, here only Yes, reports acceptance.
                        default:
                            callbacks.onAcceptLocalizedCoupons(true);
                            break;
                    }
                }
            };
            // Back or an outside tap can cancel this dialog without calling either listener, so
            // the callback may never fire.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.coupons_permission_request_message))
                .setPositiveButton(context.getString(R.string.yes), dialogClickListener)
                .setNegativeButton(context.getString(R.string.no), dialogClickListener).show();
        }
    }
}
