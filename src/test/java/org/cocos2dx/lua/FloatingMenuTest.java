/*
 * Tests the floating menu that the launched game activity attaches to its window's decor view.
 * They find the menu by its tag and replay touch sequences on its bubble. They click panel
 * buttons, write a menu.json into the activity's files directory to override links, and read the
 * URL that each started activity carries. Every helper flushes the main looper after acting, so
 * posted work has run before the assertions look.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaren.FloatingMenu;
import com.valsaren.LinkRouter;
import com.valsaren.MenuToggle;
import com.valsaren.OPMPatch;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FloatingMenuTest extends GameTestBase {

    /**
     * Searches the whole decor view, so this returns null once the menu root has been removed from
     * its parent.
     */
    private ViewGroup menu() {
        return (ViewGroup) activity.getWindow().getDecorView().findViewWithTag("cgc_opm_menu");
    }

    /**
     * Recursively counts tagged views in the subtree, so a second install of the menu would show
     * up as a count above one.
     */
    private static int tagged(View v, String tag) {
        int n = tag.equals(v.getTag()) ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += tagged(((ViewGroup) v).getChildAt(i), tag);
        return n;
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /**
     * Sends down at (100,100), then move and up shifted by dx on both axes; dx of 0 or 3 acts as a
     * tap, while 5000 or -5000 is a drag.
     */
    private static void tap(View v, float dx) {
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dx);
        touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dx);
    }

    private void menuJson(String text) throws Exception {
        Files.write(new File(activity.getFilesDir(), "menu.json").toPath(), text.getBytes("UTF-8"));
    }

    /**
     * The next-started-activity queue is consumed by each read, so every call sees only the
     * activity started by this click.
     */
    private String opened(View button) {
        button.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * The value is an Object so tests can pass both the string "0" and the integer 1.
     */
    private static HashMap<String, Object> show(Object v) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("show", v);
        return m;
    }

    @Test
    public void oneMenuWhoseBubbleTogglesThePanelAndDragsWithinTheScreen() throws Exception {
        launch();
        OPMPatch.installCredit(activity);
        // Install runs off the main thread after installCredit has already run, and the tag count
        // below expects one menu in total.
        Thread t = new Thread(() -> FloatingMenu.install(activity));
        t.start();
        t.join();
        idle();
        assertEquals(1, tagged(activity.getWindow().getDecorView(), "cgc_opm_menu"));
        ViewGroup root = menu();
        // Child 0 is the panel and child 1 the bubble.
        View panel = root.getChildAt(0);
        View bubble = root.getChildAt(1);
        assertTrue(bubble.getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, panel.getVisibility());
        // A 3-pixel wobble still counts as a tap and opens the panel.
        tap(bubble, 3);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(bubble, 0);
        assertEquals(View.GONE, panel.getVisibility());

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        assertTrue(root.getWidth() > bubble.getWidth());
        // Dragging by +5000 clamps the margins to root size minus bubble size, so the bubble stays
        // fully on screen, and a drag does not toggle the panel.
        tap(bubble, 5000);
        assertEquals(root.getWidth() - bubble.getWidth(), lp.leftMargin);
        assertEquals(root.getHeight() - bubble.getHeight(), lp.topMargin);
        assertEquals(View.GONE, panel.getVisibility());
        // The finger goes far away and then returns within 1 pixel of the start; the gesture still
        // counts as a drag and leaves the panel closed.
        touch(bubble, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bubble, MotionEvent.ACTION_MOVE, -5000, -5000);
        touch(bubble, MotionEvent.ACTION_MOVE, 101, 101);
        touch(bubble, MotionEvent.ACTION_UP, 101, 101);
        assertEquals(View.GONE, panel.getVisibility());
        // Dragging by -5000 clamps both margins at 0.
        tap(bubble, -5000);
        assertEquals(0, lp.leftMargin);
        assertEquals(0, lp.topMargin);
    }

    @Test
    public void panelButtonsOpenMenuJsonLinksAndCollapseHidesIt() throws Exception {
        launch();
        // Drops any activities started during launch so that opened reads only clicks made here.
        shadowOf(activity).clearNextStartedActivities();
        LinearLayout panel = (LinearLayout) menu().getChildAt(0);
        menu().getChildAt(1).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With no menu.json, the register button falls back to the default example.com link.
        assertEquals("https://example.com/register", opened(panel.getChildAt(1)));
        // The file starts with a BOM and a "menu =" prefix before the JSON. The blank topup value
        // and the missing fanpage key both fall back to the defaults.
        menuJson("\uFEFFmenu = {\"register\":\"https://reg.test/r\",\"topup\":\"  \"}");
        assertEquals("https://reg.test/r", opened(panel.getChildAt(1)));
        assertEquals("https://example.com/topup", opened(panel.getChildAt(2)));
        assertEquals("https://example.com/fanpage", opened(panel.getChildAt(3)));
        // The last panel child collapses the panel.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void setVisibleHidesOnZeroWaitingForTheMenuAndAddsOneHideRow() throws Exception {
        launch();
        ViewGroup first = menu();
        ((ViewGroup) first.getParent()).removeView(first);
        MenuToggle.setVisible(show("0"));
        idle();
        OPMPatch.installCredit(activity);
        idle();
        ViewGroup m = menu();
        assertEquals(View.VISIBLE, m.getVisibility());
        // The new menu first shows and is hidden only after a delay of up to 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, m.getVisibility());

        MenuToggle.setVisible(show(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, m.getVisibility());
        // After showing again there is exactly one hide row, and it sits second to last, just
        // before the collapse button.
        assertEquals(1, tagged(m, "cgc_opm_hide"));
        LinearLayout panel = (LinearLayout) m.getChildAt(0);
        TextView hide = (TextView) panel.getChildAt(panel.getChildCount() - 2);
        assertEquals("Ẩn đi", hide.getText().toString());
        hide.performClick();
        assertEquals(View.GONE, m.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Đã ẩn Menu"));
    }

    @Test
    public void linkRouterResolvesKeysHostsAndBareText() throws Exception {
        launch();
        // Without menu.json, blank input gives the home default, a "menu:" key gives the matching
        // example.com default, and a full URL passes through unchanged.
        assertEquals("https://example.com/home", LinkRouter.resolve(activity, " "));
        assertEquals("https://example.com/x", LinkRouter.resolve(activity, "menu:x"));
        assertEquals("https://fb.com/p", LinkRouter.resolve(activity, "https://fb.com/p"));
        menuJson("\uFEFFlinks: {\"home\":\"H\",\"x\":\"X\",\"youtube\":\"Y\",\"discord\":\"D\",\"fanpage\":\"F\"}");
        assertEquals("X", LinkRouter.resolve(activity, "MENU: x"));
        assertEquals("X", LinkRouter.resolve(activity, "x"));
        assertEquals("Y", LinkRouter.resolve(activity, "https://youtu.be/abc"));
        assertEquals("D", LinkRouter.resolve(activity, "https://discord.gg/abc"));
        assertEquals("F", LinkRouter.resolve(activity, "https://www.facebook.com/page"));
        assertEquals("H", LinkRouter.resolve(activity, ""));
        assertEquals("https://game.test/a", LinkRouter.resolve(activity, "game.test/a"));
        assertEquals("mailto:a@b.c", LinkRouter.resolve(activity, "mailto:a@b.c"));
    }
}
