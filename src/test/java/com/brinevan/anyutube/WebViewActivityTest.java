/*
 * Starts WebViewActivity through its full lifecycle and checks that its layout puts a WebView at
 * web_view.
 */
package com.brinevan.anyutube;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void showsItsLayout() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.web_view) instanceof WebView);
    }
}
