package com.lantevo.base.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.lantevo.base.R;

/**
 * Shows the companion banner of the ad playing.
 */
public class AdswizzCompanionBannerDialog extends Dialog {

    public AdswizzCompanionBannerDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_adswizz_companion_banner);
    }
}
