/*
 * A FrameLayout holding a WebView sized to 80% of the screen in each dimension and centered, with
 * a close button drawn from the webviewclose.png asset at the top-right. It is built for a Dialog
 * passed in by the caller: the close button and any market details link dismiss that dialog. Other
 * links stay inside the same WebView, while market details links are handed to an activity through
 * ACTION_VIEW.
 */
package com.lorsavan.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class WapView extends FrameLayout{
    /**
     * Width and height of the WebView in pixels, set to 80% of the display's.
     */
    private int width;
    private int height;

    @SuppressLint("NewApi")
    public WapView(final Activity context, final Dialog dialog, final String url) {
        super(context);
        webView = new WebView(context);
        // JavaScript is enabled and may open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        width = getMetric(context).widthPixels;
        // The int cast truncates: a 1080 by 1920 display gives 864 by 1536.
        width = (int) (0.8 * width);
        height = getMetric(context).heightPixels;
        height = (int) (0.8 * height);
        final LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(webView, layoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software layer only on Honeycomb (API 11) and above, where setLayerType exists.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl(url);

        InputStream stream = null;
        final ImageButton close = new ImageButton(context);
        try {
            stream = context.getAssets().open("webviewclose.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap buttonBitmap = BitmapFactory.decodeStream(stream);
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        close.setImageBitmap(buttonBitmap);
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog given to the constructor and hides the button.
                dialog.dismiss();
                close.setVisibility(View.GONE);
            }
        });
        // The button takes the bitmap's pixel size; with only RIGHT set, FrameLayout places it at
        // the top edge.
        final LayoutParams closeBtnParams = new LayoutParams(buttonBitmap.getWidth(), buttonBitmap.getHeight());
        closeBtnParams.gravity = Gravity.RIGHT;
        addView(close, closeBtnParams);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reapplies the WebView's original size and centering before each navigation is
                // handled.
                updateViewLayout(webView, layoutParams);
                // Store links leave the dialog and open in the market app
                if (url.startsWith("market://details?id")) {
                    Uri uri = Uri.parse(url);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    close.setVisibility(View.GONE);
                    return true;
                } else {
                    // Loading the URL here and returning true keeps every non-market link inside
                    // this WebView.
                    view.loadUrl(url);
                    return true;
                }
            }
        });
    }

    /**
     * Reads the default display's metrics in pixels through the activity's window manager; the
     * constructor uses them to size the WebView.
     */
    public static DisplayMetrics getMetric(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    private WebView webView;
}
