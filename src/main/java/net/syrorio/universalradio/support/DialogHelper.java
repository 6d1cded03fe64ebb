/*
 * Builds and shows one custom dialog from a DialogInfo. The info supplies the icon, title, message
 * and cancelable flag. Its type string decides what the positive button does: start an update,
 * exit the app through the given RadioService, or nothing. The negative button always just
 * dismisses. The window size settings are copied before show and applied after it.
 */
package net.syrorio.universalradio.support;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldedex.R;

import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.constants.Defaults;
import net.syrorio.universalradio.model.DialogInfo;

/**
 * Utility class for creating and showing a dialog
 */
public class DialogHelper implements Defaults {

    public static void showDialog(final Activity activity, final DialogInfo info, final RadioService service) {
        final Dialog dialog = new Dialog(activity);
        // Must come before setContentView. Requesting a window feature after content is set throws
        // an exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_interface);
        dialog.setCancelable(info.isCancelable());
        // A transparent window background lets the layout's own background and shape show at the
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog's current window attributes are copied, and only width and height are
        // changed. The copy is applied after show on the last line.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView iconView = dialog.findViewById(R.id.dialog_icon);
        TextView titleView = dialog.findViewById(R.id.dialog_title);
        TextView msgView = dialog.findViewById(R.id.dialog_msg);
        Button positiveBtn = dialog.findViewById(R.id.btnYes);
        Button negativeBtn = dialog.findViewById(R.id.btnNo);

        // Valid resource ids are positive, so an icon value of 0 means there is no icon and the
        // view is removed from the layout.
        if (info.getIconRes() >= 1) iconView.setImageResource(info.getIconRes());
        else iconView.setVisibility(View.GONE);

        titleView.setText(info.getTitle());
        msgView.setText(info.getMessage());

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (info.getType()) {
                    // An update starts the update flow and then closes the dialog.
                    case "dialog_type_update":
                        AppIdentity.startUpdate(activity);
                        dialog.dismiss();
                        break;
                    case "dialog_type_exit":
                        // The exit case does not dismiss the dialog here. It relies on
                        // AppIdentity.exitApp.
                        AppIdentity.exitApp(activity, service);
                        break;
                    // Any other type leaves the positive button without effect, and the dialog
                    // stays open.
                    default:
                        break;
                }
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dismisses the dialog even when it is not cancelable. The cancelable flag
                // only governs back-press and outside touches.
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
