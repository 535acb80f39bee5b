// Stand-in for the SweetAlertDialog fork (com.ontbee.legacyforks.cn.pedant.SweetAlert): a Dialog showing a
// progress spinner (PROGRESS_TYPE) above its title.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog builds its layout in code, and changeAlertType only shows or hides the spinner; the
 * library's dialog also swaps icons and buttons for its other alert types.
 */
public class SweetAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int PROGRESS_TYPE = 5;

    private final ProgressBar progressBar;
    private final TextView titleText;

    public SweetAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        layout.addView(progressBar);
        layout.addView(titleText);
        setContentView(layout);
        changeAlertType(NORMAL_TYPE);
        setTitleText(null);
    }

    public void changeAlertType(int alertType) {
        progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText.setText(text);
        titleText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }
}
