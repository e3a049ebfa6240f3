/*
 * Robolectric tests of MainActivity start-up. The first test checks the WebView set-up: it is the
 * first child of the content view, has JavaScript on, carries the "control" bridge, loads the
 * bundled start page and has universal file access off, and its client keeps navigation on asset
 * pages. The second test follows the first-run notice: agreeing stores check as "1" and runs ok(),
 * and a later start shows no notice and runs ok() once the page finishes.
 */
package com.jalrania.goblinWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsPageWithBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webview = MainActivity.webview;
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(webview, content.getChildAt(0));
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webview).getJavascriptInterface("control") instanceof MainActivity.JsInterface);
        assertEquals("file:///android_asset/text.html", shadowOf(webview).getLastLoadedUrl());
        assertEquals("com.jalrania.goblinWorld", activity.getPackageName());
        assertFalse(webview.getSettings().getAllowUniversalAccessFromFileURLs());

        // Links stay inside the game's own pages; no other page gets the bridge.
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // A web URL is swallowed: the client returns true, and the last loaded URL stays the start
        // page.
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://example.com/"));
        assertEquals("file:///android_asset/text.html", shadowOf(webview).getLastLoadedUrl());
        // The client loads asset pages itself, again returning true.
        assertTrue(client.shouldOverrideUrlLoading(webview, "file:///android_asset/other.html"));
        assertEquals("file:///android_asset/other.html", shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void firstStartShowsNoticeUntilAgreed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pageFinished();
        // On first start, finishing the page sends no ok() while the notice is unanswered.
        assertEquals("file:///android_asset/text.html", shadowOf(MainActivity.webview).getLastLoadedUrl());
        DialogFragment notice = (DialogFragment) activity.getFragmentManager().findFragmentByTag("HtmlDialogFragment");
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", activity.loadSelf("check"));
        assertEquals("javascript:ok()", shadowOf(MainActivity.webview).getLastLoadedUrl());

        // A new activity in the same test sees the stored check value, so it adds no notice, and
        // ok() waits until the page finishes.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getFragmentManager().findFragmentByTag("HtmlDialogFragment"));
        assertEquals("file:///android_asset/text.html", shadowOf(MainActivity.webview).getLastLoadedUrl());
        pageFinished();
        assertEquals("javascript:ok()", shadowOf(MainActivity.webview).getLastLoadedUrl());
    }

    /**
     * The shadow WebView runs no page, so the test calls the client's onPageFinished by hand with
     * the start URL.
     */
    private static void pageFinished() {
        shadowOf(MainActivity.webview).getWebViewClient().onPageFinished(MainActivity.webview, "file:///android_asset/text.html");
    }
}
