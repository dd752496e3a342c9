/*
 * A Dialog without a title bar that serves as the base for the app's popups, plus showMessage,
 * which builds a two-button message dialog. Callers construct it, give their inflated layout to
 * setDialogView, call show, and close it with cancel from their own listeners.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.garvivo.android.kinnikustamp.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, which is why this sits in the
        // constructor ahead of setDialogView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDialogView(View view) {
        setContentView(view);
    }

    // A message with yes and no; yes runs onYes, both close the dialog
    public static void showMessage(Activity activity, int messageId, final Runnable onYes) {
        // The layout must contain TextMessage, ButtonPositive and ButtonNegative, because they are
        // looked up and used without null checks.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_message_2button, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(view);
        ((TextView) view.findViewById(R.id.TextMessage)).setText(messageId);

        Button button = view.findViewById(R.id.ButtonPositive);
        button.setText(R.string.yes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onYes runs before cancel, so a null onYes throws here and leaves the dialog
                // open.
                onYes.run();
                dialog.cancel();
            }
        });

        button = view.findViewById(R.id.ButtonNegative);
        button.setText(R.string.no);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
