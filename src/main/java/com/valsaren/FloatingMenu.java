/*
 * Builds a draggable floating menu on top of an Activity's content. A full-window, non-clickable
 * FrameLayout holds two children: a hidden panel of link buttons and a 48dp bubble that shows or
 * hides the panel. install schedules build on the UI thread, and it skips building when a view
 * carrying the menu tag is already in the decor view. Each link button calls open, which gets a
 * URL for its key from menu.json in filesDir through readUrl, falls back to a default URL built
 * from the key, and starts an ACTION_VIEW intent.
 */
package com.valsaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Menu ONE PUNCH MAN noi tren cua so.
 *
 * Gan truc tiep vao decorView cua Activity (Activity.addContentView).
 * Link doc tu menu.json trong filesDir, neu khong co thi dung URL mac dinh.
 */
public final class FloatingMenu {

    private FloatingMenu() {}

    public static void install(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The check runs inside the posted Runnable, after any earlier posted build has
                // added its tagged root, so repeated install calls on one Activity add the menu
                // only once.
                if (activity.getWindow().getDecorView().findViewWithTag("cgc_opm_menu") != null) {
                    return; // chong trung lap
                }
                build(activity);
            }
        });
    }

    private static void build(final Activity activity) {
        final FrameLayout root = new FrameLayout(activity);
        // install and MenuToggle both find the menu by this tag, so it must stay the same in each
        // place.
        root.setTag("cgc_opm_menu");
        // The root spans the whole window but does not consume touches, so taps outside the panel
        // and bubble still reach the content underneath.
        root.setClickable(false);
        root.setFocusable(false);
        activity.addContentView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(activity, 13), dp(activity, 10), dp(activity, 13), dp(activity, 10));
        panel.setBackground(roundRect(0xEF15202B, 16, 0x6678EAF2));
        panel.setElevation(dp(activity, 12));
        // The panel starts hidden. A bubble click toggles it, and the "Thu gọn" row hides it
        // again.
        panel.setVisibility(View.GONE);
        // Making the panel clickable consumes taps on its padding and background so they do not
        // fall through to the game view below.
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(
                dp(activity, 315), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView title = label(activity, "ONE PUNCH MAN", 16, 0xFFFFFFFF, true);
        title.setGravity(Gravity.CENTER);
        panel.addView(title, rowParams(activity, 10));

        panel.addView(action(activity, "Đăng Ký Tài Khoản", "register"), rowParams(activity, 5));
        panel.addView(action(activity, "Nạp Xu", "topup"), rowParams(activity, 5));
        panel.addView(action(activity, "Liên Hệ fanpage", "fanpage"), rowParams(activity, 7));

        TextView collapse = smallAction(activity, "Thu gọn");
        collapse.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { panel.setVisibility(View.GONE); }
        });
        panel.addView(collapse, rowParams(activity, 0));

        final TextView bubble = label(activity, "", 12, 0xFFFFFFFF, true);
        bubble.setGravity(Gravity.CENTER);
        bubble.setBackground(bubbleBg(activity));
        bubble.setAlpha(1f);
        bubble.setClickable(true);
        // The bubble's position lives only in these margins from the top-left corner. The touch
        // listener edits this same params object while dragging.
        final FrameLayout.LayoutParams bubbleParams = new FrameLayout.LayoutParams(
                dp(activity, 48), dp(activity, 48), Gravity.TOP | Gravity.START);
        bubbleParams.leftMargin = dp(activity, 10);
        bubbleParams.topMargin = dp(activity, 90);
        root.addView(bubble, bubbleParams);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The panel is raised first and the bubble second, so the bubble stays drawn above
                // the panel where the two overlap.
                panel.bringToFront();
                bubble.bringToFront();
            }
        });
        bubble.setOnTouchListener(new View.OnTouchListener() {
            // These fields hold the gesture's starting finger position and margins, and
            // ACTION_DOWN resets them for each new touch.
            private float downX;
            private float downY;
            private int startLeft;
            private int startTop;
            private boolean moved;

            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startLeft = bubbleParams.leftMargin;
                    startTop = bubbleParams.topMargin;
                    moved = false;
                    bubble.setAlpha(1f);
                    // Returning true on DOWN makes the later MOVE and UP events of the gesture
                    // come to this listener. Because the listener consumes them, the click
                    // listener fires only through performClick below.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = Math.round(event.getRawX() - downX);
                    int dy = Math.round(event.getRawY() - downY);
                    // moved is set once the finger travels more than 5dp on either axis, for
                    // example 15px at density 3. Smaller moves still shift the bubble, but the
                    // release then counts as a tap.
                    if (Math.abs(dx) > dp(activity, 5) || Math.abs(dy) > dp(activity, 5)) moved = true;
                    // The upper bound is the root width minus the bubble width, floored at 0 while
                    // the root is unmeasured. For example, root 1080px, bubble 144px, startLeft 30
                    // and dx -50 gives -20, which clamps to 0.
                    bubbleParams.leftMargin = clamp(startLeft + dx, 0, Math.max(0, root.getWidth() - bubble.getWidth()));
                    bubbleParams.topMargin = clamp(startTop + dy, 0, Math.max(0, root.getHeight() - bubble.getHeight()));
                    bubble.setLayoutParams(bubbleParams);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // After a release the bubble dims to 0.9 alpha, and the next ACTION_DOWN
                    // restores it to full opacity.
                    bubble.setAlpha(0.9f);
                    // A cancelled gesture never clicks. Only an UP that did not pass the movement
                    // threshold toggles the panel.
                    if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) bubble.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The captured kind is passed to open, so it selects both the menu.json field and the path of
     * the fallback URL.
     */
    private static TextView action(final Activity activity, String text, final String kind) {
        TextView button = label(activity, text, 12, 0xFFFFFFFF, true);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(activity, 7), dp(activity, 7), dp(activity, 7), dp(activity, 7));
        button.setBackground(roundRect(0xFF087F8C, 9, 0x6678EAF2));
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FloatingMenu.open(activity, kind);
            }
        });
        return button;
    }

    /**
     * The returned button has no listener, so the caller must attach one.
     */
    private static TextView smallAction(Activity activity, String text) {
        TextView button = label(activity, text, 11, 0xFFE7F6F8, false);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(activity, 7), dp(activity, 6), dp(activity, 7), dp(activity, 6));
        button.setBackground(roundRect(0xFF354652, 8, 0x335C7080));
        return button;
    }

    /**
     * readUrl returns a URL on every path and never throws. A failed startActivity, such as having
     * no app that handles the URI, is caught and shown as a toast instead.
     */
    private static void open(Activity activity, String kind) {
        String url = readUrl(activity, kind);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable t) {
            Toast.makeText(activity, "Không thể mở liên kết này", Toast.LENGTH_SHORT).show();
        }
    }

    private static TextView label(Activity activity, String text, int sp, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    private static LinearLayout.LayoutParams rowParams(Activity activity, int bottomDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(activity, bottomDp);
        return params;
    }

    /**
     * The corner radius is scaled by a fixed 3.0 rather than the display density, so radius 16 is
     * 48px on every screen. The stroke is 1px.
     */
    private static GradientDrawable roundRect(int fill, int radiusDp, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(radiusDp * 3.0f);
        drawable.setStroke(1, stroke);
        return drawable;
    }

    /**
     * Converts dp to pixels with rounding. For example, 48dp at density 2.75 is 132px.
     */
    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses the asset bitmap when it opens and decodes. If the asset is missing or the decode
     * returns null, it falls back to a filled shape whose radius of 99*3px turns the 48dp square
     * into a near-circle.
     */
    private static Drawable bubbleBg(Activity activity) {
        try {
            InputStream input = activity.getAssets().open("cgc/menu_bubble.png");
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            if (bitmap != null) return new BitmapDrawable(activity.getResources(), bitmap);
        } catch (Throwable ignored) {}
        return roundRect(0xDD007F73, 99, 0x9978EAF2);
    }

    /**
     * Reads the whole file as UTF-8 and parses it as a JSON object, then returns the trimmed
     * string for kind. A missing file, a read or parse error, or a missing or blank value all
     * return the fallback.
     */
    private static String readUrl(Activity activity, String kind) {
        String fallback = "https://example.com/" + kind;
        try {
            File source = new File(activity.getFilesDir(), "menu.json");
            if (!source.isFile()) return fallback;
            FileInputStream input = new FileInputStream(source);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) >= 0) output.write(buffer, 0, read);
            input.close();
            String text = new String(output.toByteArray(), "UTF-8");
            int start = text.indexOf('{');
            // Anything before the first '{' is cut off. At index 0 there is nothing to cut. With
            // no brace at all, the text stays as it is, JSONObject throws, and the catch returns
            // the fallback.
            if (start > 0) text = text.substring(start);
            String value = new JSONObject(text).optString(kind, "").trim();
            return value.length() > 0 ? value : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
