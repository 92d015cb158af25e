/*
 * Displays the activity_webview layout as its screen and adds no behaviour beyond the inherited
 * activity lifecycle.
 */
package com.brinevan.anyutube;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
    }
}
