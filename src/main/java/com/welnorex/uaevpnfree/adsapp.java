/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.welnorex.uaevpnfree;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class adsapp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
