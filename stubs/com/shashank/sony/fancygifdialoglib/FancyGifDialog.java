// Stand-in for the FancyGifDialog library: a plain AlertDialog with the title, the message and the
// positive button; the gif is not shown.
package com.shashank.sony.fancygifdialoglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.Button;

/**
 * The builder only collects settings; build shows an AlertDialog, runs the listener on the
 * positive button if one is set, and colours that button once it is shown when a background was
 * given.
 */
public final class FancyGifDialog {
    private FancyGifDialog() {
    }

    public static final class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private String positiveBtnText;
        private String positiveBtnBackground;
        private boolean cancellable = true;
        private FancyGifDialogListener positiveListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveBtnText = text;
            return this;
        }

        /** A colour such as "#2A2A36"; the button's text turns white on it. */
        public Builder setPositiveBtnBackground(String colour) {
            positiveBtnBackground = colour;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        /** Shows the dialog and returns it. */
        public AlertDialog build() {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancellable)
                    .setPositiveButton(positiveBtnText, (d, which) -> {
                        if (positiveListener != null) {
                            positiveListener.OnClick();
                        }
                    })
                    .show();
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positive != null && positiveBtnBackground != null) {
                positive.setBackgroundColor(Color.parseColor(positiveBtnBackground));
                positive.setTextColor(Color.WHITE);
            }
            return dialog;
        }
    }
}
