// Stand-in for the NotificationBadge widget (com.nex3z:notification-badge): a small red round badge showing its
// number in white; hidden while the number is 0.
package com.nex3z.notificationbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The badge is a single TextView styled in code, and setNumber ignores its animate flag, whereas
 * the library's badge can animate the change.
 */
public class NotificationBadge extends TextView {

    public NotificationBadge(Context context) {
        this(context, null);
    }

    public NotificationBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#E53935"));
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setNumber(0);
    }

    public void setNumber(int number) {
        setNumber(number, false);
    }

    public void setNumber(int number, boolean animate) {
        setText(String.valueOf(number));
        setVisibility(number == 0 ? GONE : VISIBLE);
    }
}
