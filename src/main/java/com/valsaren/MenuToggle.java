package com.valsaren;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Cho phep menu hien/an, va them nut "An di" ben trong menu.
 *
 * Nguyen tac: chi dung view cua chinh menu (FloatingMenu) trong decorView.
 * Khong loai bo view khac.
 *
 * Gia mac dinh: HIEN.
 */
public final class MenuToggle {

    private MenuToggle() {}

    /**
     * volatile because it is written on the caller's thread and read on the UI thread inside
     * apply.
     */
    private static volatile boolean hidden = false;

    public static void setVisible(HashMap info) {
        Object show = info == null ? null : info.get("show");
        // Only a "show" whose string form is exactly "0" hides the menu. A null map, a missing key
        // or any other value shows it.
        hidden = (show != null && "0".equals(String.valueOf(show)));
        // With no Activity, only the flag is updated; nothing is applied until a later call finds
        // one.
        final Activity activity = activity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() { apply(activity, 0); }
        });
    }

    /** Tim view menu; menu co the duoc them sau -> thu lai toi 10 lan. */
    static void apply(final Activity activity, final int tries) {
        try {
            View decor = activity.getWindow().getDecorView();
            View menu = decor.findViewWithTag("cgc_opm_menu");
            if (menu != null) {
                addHideRow(activity, menu);
                // While hidden, GONE is re-applied on each retry.
                menu.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
            // chi retry khi dang an hoac chua tim thay menu
            if ((hidden || menu == null) && tries < 10) {
                // Retries every 500 ms for tries 0 to 9, so at most 11 calls over about 5 s. A
                // visible menu that is already found stops at once.
                decor.postDelayed(new Runnable() {
                    @Override public void run() { apply(activity, tries + 1); }
                }, 500L);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Them nut "An di" ben trong panel menu (chi them neu chua co). panel la con
     * dau tien cua menu root; nut insert o index childCount-1 (tren "Thu gon").
     */
    private static void addHideRow(final Activity activity, final View menu) {
        try {
            // The tag check means repeated apply calls add only one row.
            if (menu.findViewWithTag("cgc_opm_hide") != null) return; // idempotent
            if (!(menu instanceof ViewGroup)) return;
            ViewGroup root = (ViewGroup) menu;
            // Relies on FloatingMenu adding the panel as root child 0.
            if (root.getChildCount() == 0 || !(root.getChildAt(0) instanceof LinearLayout)) return;
            final LinearLayout panel = (LinearLayout) root.getChildAt(0);
            int count = panel.getChildCount();
            // Needs at least the title and the collapse button.
            if (count < 2) return;

            TextView hide = new TextView(activity);
            hide.setTag("cgc_opm_hide");
            hide.setText("Ẩn đi");
            hide.setTextSize(11);
            hide.setTextColor(0xFFE7F6F8);
            hide.setGravity(Gravity.CENTER);
            hide.setPadding(dp(activity, 7), dp(activity, 6), dp(activity, 7), dp(activity, 6));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFF354652);
            // 24 px matches roundRect(..., 8, ...) in FloatingMenu, which gives 8 times 3.
            bg.setCornerRadius(24f);
            bg.setStroke(1, 0x335C7080);
            hide.setBackground(bg);
            hide.setClickable(true);
            hide.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    panel.setVisibility(View.GONE);
                    // Hides the whole root, bubble included, but leaves the flag untouched, so a
                    // later setVisible without "0" shows it again.
                    menu.setVisibility(View.GONE);
                    try {
                        Toast.makeText(activity,
                                "Đã ẩn Menu. Menu sẽ hiện lại ở lần đăng nhập sau.",
                                Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {}
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(activity, 5);
            // count-1 places the row just before the last child, the collapse button.
            panel.addView(hide, count - 1, lp); // chen tren "Thu gon"
        } catch (Throwable ignored) {}
    }

    private static int dp(Activity activity, int v) {
        return Math.round(v * activity.getResources().getDisplayMetrics().density);
    }

    private static Activity activity() {
        try {
            // Uses the static getContext of the cocos2d-x activity class. Returns null if the
            // class is absent or the context is not an Activity.
            Class<?> cls = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Object ctx = cls.getMethod("getContext").invoke(null);
            return ctx instanceof Activity ? (Activity) ctx : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
