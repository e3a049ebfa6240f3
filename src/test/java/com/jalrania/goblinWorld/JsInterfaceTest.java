/*
 * Robolectric tests that drive the "control" bridge object the activity puts on its static
 * WebView, and read results back through that WebView's shadow. Save slots round-trip through
 * files in the folder that oldPath reports. Bridge calls that touch the WebView take effect only
 * once the main looper is drained.
 */
package com.jalrania.goblinWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Never call exit(), nor rootBack() twice: System.exit would end the test JVM.
@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {

    private MainActivity activity;
    private MainActivity.JsInterface control;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        control = (MainActivity.JsInterface) shadowOf(MainActivity.webview).getJavascriptInterface("control");
    }

    private String lastUrl() {
        return shadowOf(MainActivity.webview).getLastLoadedUrl();
    }

    // The page calls the bridge on a thread of its own; WebView calls must reach the UI thread.
    private void fromBridgeThread(Runnable call) throws InterruptedException {
        // join makes the bridge call finish before the test goes on, but anything it posted to the
        // UI thread still waits until the main looper is idled.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
    }

    @Test
    public void savesLoadsAndDeletesSlot() {
        // Save input has the form "name###---###content"; load returns the content, and the file
        // is the name plus ".saved".
        assertEquals("保存成功", control.save("slot1###---###hello"));
        assertEquals("hello", control.load("slot1"));
        assertTrue(new File(control.oldPath(), "slot1.saved").isFile());
        control.del("slot1");
        // A slot with no file loads as an empty string.
        assertEquals("", control.load("slot1"));
    }

    @Test
    public void refusesNameOutsideFolder() {
        // A name that leads out of the save folder is refused with an empty result, and no file
        // appears in the parent folder.
        assertEquals("", control.save("../x###---###text"));
        assertFalse(new File(new File(control.oldPath()).getParentFile(), "x.saved").exists());
    }

    @Test
    public void backKeyAtRootAsksPageThenWarns() throws InterruptedException {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:clickBack4hide()", lastUrl());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // This first rootBack only posts clickBack() for the page; a second call would exit.
        fromBridgeThread(() -> control.rootBack());
        assertEquals("javascript:clickBack4hide()", lastUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:clickBack()", lastUrl());
    }

    @Test
    public void relaodLoadsOtherUrlOrReloadsShownOne() throws InterruptedException {
        fromBridgeThread(() -> control.relaod("file:///android_asset/other.html"));
        assertEquals("file:///android_asset/text.html", lastUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/other.html", lastUrl());
        // Passing the URL already shown makes relaod reload instead of load, and even from the
        // test thread that work waits for the looper.
        control.relaod(MainActivity.webview.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(MainActivity.webview).getReloadInvocations());
    }
}
