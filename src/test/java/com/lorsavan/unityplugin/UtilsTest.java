/*
 * Each test starts the app's activity with PluginHost.start(null) and calls one static
 * UtilsForUnity method as the game would. It then checks the outcome through Robolectric shadows:
 * the latest dialog, the connectivity service, the next started intent or the file written to
 * external storage. Two tests turn on activity checking on the shadow application, so that no app
 * handles a market link. They expect the call to end quietly and the game to go on.
 */
package com.lorsavan.unityplugin;

import static com.lorsavan.unityplugin.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void alertDialogShowsTheMessageAndItsButtonDismissesIt() throws Exception {
        start(null);
        UtilsForUnity.ShowAlertDialog("Saved", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PluginHost.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void networkIsAvailableOnlyWhenAnActiveNetworkIsConnected() throws Exception {
        MyActivety activity = start(null);
        // Robolectric's ConnectivityManager starts with an active, connected network, so this
        // answers true. Clearing the active network info below makes the next call answer false.
        assertTrue(UtilsForUnity.IsNetworkAvailable());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(UtilsForUnity.IsNetworkAvailable());
    }

    @Test
    public void rateGameOpensTheMarketPageOfThisApp() throws Exception {
        MyActivety activity = start(null);
        UtilsForUnity.RateGame("ignored");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The argument does not appear in the link. The id is com.pps.game.brainmecrazy, the same
        // package that CheckAppIsInstalledByPackgeName reports as installed.
        assertEquals(Uri.parse("market://details?id=com.pps.game.brainmecrazy"), intent.getData());

        // A device without a store app: nothing opens and the game goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves. So this line passes only if RateGame absorbs that failure, and
        // afterwards no started activity is left to read.
        UtilsForUnity.RateGame("ignored");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareGameCopiesThePictureOnceAndSharesIt() throws Exception {
        MyActivety activity = start(null);
        // The copy is expected under external storage in a folder named after the package, with
        // the asset's name as its file name.
        File copy = new File(Environment.getExternalStorageDirectory(), "com.pps.game.brainmecrazy/webviewclose.png");
        UtilsForUnity.ShareGame("Brain Me Crazy", "https://example.com/game", "webviewclose.png");
        byte[] asset = activity.getAssets().open("webviewclose.png").readAllBytes();
        assertTrue(Arrays.equals(asset, Files.readAllBytes(copy.toPath())));
        // The started intent is a chooser, and the share intent itself is held in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Brain Me Crazy", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, one space, then the link.
        assertEquals("Brain Me Crazy https://example.com/game", share.getStringExtra(Intent.EXTRA_TEXT));
        // This overwrites the copy with a single byte and shares again. A fresh copy would restore
        // the asset's length, so a length of 1 shows that an existing file is left as it is.
        Files.write(copy.toPath(), new byte[] {1});
        UtilsForUnity.ShareGame("Brain Me Crazy", "https://example.com/game", "webviewclose.png");
        assertEquals(1, copy.length());
    }

    @Test
    public void webViewShowsThePageWithACloseButtonAndSendsStoreLinksToTheMarket() throws Exception {
        MyActivety activity = start(null);
        UtilsForUnity.ShowWebView("https://example.com/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds the WapView; its child 0 is the WebView and its child 1
        // is the close button.
        WapView wapView = (WapView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) wapView.getChildAt(0);
        ImageButton close = (ImageButton) wapView.getChildAt(1);
        // Each side is 80% of the screen's pixels, cut to an int; for example, a 480-pixel-wide
        // screen gives 384.
        assertEquals((int) (0.8 * WapView.getMetric(activity).widthPixels), webView.getLayoutParams().width);
        assertEquals((int) (0.8 * WapView.getMetric(activity).heightPixels), webView.getLayoutParams().height);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(48, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
        close.performClick();
        assertFalse(dialog.isShowing());

        // A store link followed in a second dialog must start a market intent and dismiss that
        // dialog.
        dialog = followAStoreLinkInANewWebView();
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());

        // Without a store app the link still closes the dialog.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(followAStoreLinkInANewWebView().isShowing());
    }

    /**
     * Opens a fresh web view dialog and hands its WebViewClient a market link directly. The true
     * result means the client takes the link over instead of letting the WebView load it. The
     * dialog is returned so the caller can check that it closed.
     */
    private static Dialog followAStoreLinkInANewWebView() {
        UtilsForUnity.ShowWebView("https://example.com/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));
        return dialog;
    }

    @Test
    public void checkAppIsInstalledKnowsThisAppAndNoUnknownOne() throws Exception {
        start(null);
        // The app's own package is known to Robolectric's package manager, so it counts as
        // installed; an unknown package gives false.
        assertTrue(UtilsForUnity.CheckAppIsInstalledByPackgeName("com.pps.game.brainmecrazy"));
        assertFalse(UtilsForUnity.CheckAppIsInstalledByPackgeName("com.example.unknown"));
    }
}
