/*
 * Shows an alert dialog, titled with the offer's name, that asks the user to confirm opening the
 * offer, and opens its URL with an ACTION_VIEW intent on confirmation. The dialog type picks the
 * message. The message and button texts are looked up by resource name at run time, so those
 * string resources must exist in the activity's package.
 */
package com.velteno.liboffers.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velteno.liboffers.model.Offer;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;

/**
 * Asks whether to open the offer in the store or on its web page; its strings are found by name
 * in the activity's resource package.
 */
@EBean
public class OfferActivationHandlerImpl implements OfferActivationHandler {

    @Override
    public void displayActivationDialog(final Activity activity, DialogType dialogType, final Offer offer, HashMap<String, Object> activationData) {
        // Any type other than APP_STORE, null included, picks the web page message.
        String message = dialogType == DialogType.APP_STORE ? "velteno_offerActivationAppStore" : "velteno_offerActivationWebPage";
        new AlertDialog.Builder(activity)
                .setTitle(offer.getName())
                .setMessage(getString(activity, message, offer.getName()))
                .setPositiveButton(getString(activity, "velteno_offerActivationConfirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The offer's URL is parsed as is, and the intent starts only when the
                        // positive button is pressed.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getUrl())));
                    }
                })
                .setNegativeButton(getString(activity, "velteno_offerActivationCancel"), null)
                .show();
    }

    private static String getString(Activity activity, String name, Object... formatArgs) {
        // getIdentifier returns 0 for a name it cannot find, and getString then throws
        // Resources.NotFoundException. formatArgs fill the string's placeholders, such as the
        // offer name in the message.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()), formatArgs);
    }
}
