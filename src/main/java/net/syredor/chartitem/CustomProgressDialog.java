/*
 * Shows a dialog with the given message next to an animated icon. Its button, when the layout has
 * one, calls Settings2.dataStore.purgeIndexDownload and closes the dialog.
 */
package net.syredor.chartitem;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.syredor.activities.R;
import net.syredor.chart.Settings2;

// a home made progress dialog
public class CustomProgressDialog extends Dialog {

    Context context;
    String message;
    Animation animation;
    Button button;
    TextView messageText;
    ImageView icon;

    public CustomProgressDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the lookups below, which search this layout.
        setContentView(R.layout.custom_progress_dialog);
        messageText = (TextView) findViewById(R.id.customprogressdialogtext);
        messageText.setText(message);
        icon = (ImageView) findViewById(R.id.customprogressdialogimage);
        button = (Button) findViewById(R.id.customprogressdialogbutton);
        // The animation is loaded from resources and started on the icon during onCreate.
        animation = AnimationUtils.loadAnimation(context, R.anim.custom_progress_dialog);
        icon.startAnimation(animation);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The purge runs before the dialog is dismissed, on the thread that handles
                    // the click.
                    Settings2.dataStore.purgeIndexDownload();
                    dismiss();
                }
            });
        }
    }
}
