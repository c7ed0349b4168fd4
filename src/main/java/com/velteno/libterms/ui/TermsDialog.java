/*
 * A themed Dialog showing a text and an optional close button. It inflates its layout and finds
 * its views by identifiers looked up in the given package, not by compiled ids. The constructor
 * hides the button and applies the label colour and the accept-button colour and background from
 * TermsUIConfig when they are set. setButtonText shows the button only for text that is not blank.
 */
package com.velteno.libterms.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.utils.GraphicsUtils;
import com.velteno.libterms.utils.StringUtils;

/**
 * A message with an optional button that closes it. Its layout "terms_dialog" and views are found
 * by name in the resource package.
 */
public class TermsDialog extends Dialog {

    private final TextView description;
    private final Button button;

    public TermsDialog(Context context, int theme, TermsUIConfig uiConfig, String packageName) {
        super(context, theme);
        Resources resources = context.getResources();
        // A name missing from packageName yields id 0, and then setContentView throws or a view
        // lookup returns null, so the package must contain the layout and both ids.
        setContentView(resources.getIdentifier("terms_dialog", "layout", packageName));
        description = (TextView) findViewById(resources.getIdentifier("velteno_dialogDescription", "id", packageName));
        button = (Button) findViewById(resources.getIdentifier("velteno_dialogButton", "id", packageName));
        // No button until it is given a text
        button.setVisibility(View.GONE);
        // Pressing the button only dismisses the dialog; no other action is attached here.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        if (uiConfig != null) {
            if (uiConfig.labelColor != null) {
                description.setTextColor(uiConfig.labelColor.intValue());
            }
            if (uiConfig.acceptButtonTextColor != null) {
                button.setTextColor(uiConfig.acceptButtonTextColor.intValue());
            }
            if (uiConfig.acceptButtonBackgroundImage != null) {
                // With a single button, only the accept-button colour and image are used, and the
                // decline settings are left aside.
                GraphicsUtils.setBackground(button, GraphicsUtils.createStateListDrawableForButtonUsingResource(context, uiConfig.acceptButtonBackgroundImage));
            }
        }
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setButtonText(String text) {
        button.setText(text);
        // Text that StringUtils.isBlank reports as blank hides the button again, and any other
        // text shows it.
        button.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }
}
