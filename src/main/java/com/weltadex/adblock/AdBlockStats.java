/*
 * Shows ad-block statistics as two lists of domains with hit counts, plus a blocked total and a
 * passed total. The caller supplies the screen layout, the web view layout and the list row layout
 * as intent extras, and views are looked up by resource name. On creation it wires the close
 * button to finish and the more-info card to open WebViewController. It then reads the stats JSON
 * string from ActAPI once and fills both lists. A section missing from the JSON hides its list,
 * and its total shows zero.
 */
package com.weltadex.adblock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.weltadex.common.util.UtilMethods;
import com.weltadex.common.util.WebViewController;
import com.weltadex.dash.actclient.ActAPI;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class AdBlockStats extends AppCompatActivity {

    private static final String TAG = "ActAdBlockStats";

    TextView totalPassedCount;
    TextView totalBlockedCount;
    ListView adblockBlockedListView;
    ListView adblockPassedListView;

    CardView adblockMoreInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The content layout comes from the caller as the "layout" extra, so each view name looked
        // up below must exist in that layout.
        setContentView(extras.getInt("layout"));
        totalBlockedCount   = (TextView) getView("total_blocked_count");

        totalPassedCount    = (TextView) getView("total_passed_count");

        adblockMoreInfo     = (CardView) getView("global_adblock_more_info");

        adblockBlockedListView = (ListView) getView("ad_block_list");

        adblockPassedListView = (ListView) getView("ad_pass_list");

        ImageView toolbarCloseBtn = (ImageView) getView("action_close");

        toolbarCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adblockMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent adblockWebsiteIntent = new Intent(getApplicationContext(), WebViewController.class);
                // Forwards the caller's "webview_layout" id so the web view screen uses the host
                // app's layout.
                adblockWebsiteIntent.putExtra("layout" , extras.getInt("webview_layout"));
                adblockWebsiteIntent.putExtra("title", "About Global Ad Block");
                // The page URL is the string resource named adblock_website in this app's package,
                // resolved by name at click time.
                adblockWebsiteIntent.putExtra("url", getString(UtilMethods.getStringId(getApplicationContext() ,"adblock_website", AdBlockStats.this.getPackageName()) ));
                startActivity(adblockWebsiteIntent);
            }
        });

        // Stats are read once per creation; nothing here refreshes them while the screen is open.
        updateAdBlockStatsJSON();

    }

    private void updateAdBlockStatsJSON() {

        try {
            long blockedTotal = 0;
            long passedTotal = 0;
            // Expected shape is an object with optional "adblock_blocked" and "adblock_passed"
            // objects, each mapping a domain to a hit count; text that is not valid JSON throws
            // and lands in the catch below.
            JSONObject jsonObj = new JSONObject(ActAPI.actGetAdBlockStats());
            Log.d(TAG,jsonObj.toString());

            if (jsonObj.has("adblock_blocked")) {
                JSONObject adblockBlockedObj = jsonObj.getJSONObject("adblock_blocked");
                ArrayList<String> adBlockedArray = new ArrayList<String>();

                Iterator<String> keys = adblockBlockedObj.keys();
                while(keys.hasNext() ) {
                    String domain = keys.next();
                    // getString returns a numeric value as text, so counts work either as numbers
                    // or as numeric strings; a non-integer count makes parseLong throw. Example:
                    // {"a.com":3,"b.com":"5"} gives rows "a.com (3)" and "b.com (5)" and a
                    // blockedTotal of 8.
                    final String domain_count = adblockBlockedObj.getString(domain);
                    long domCount = Long.parseLong(domain_count);
                    blockedTotal+=domCount;
                    adBlockedArray.add(domain + " (" + domain_count + ")");
                }

                // Rows use the caller's "adlist_item" layout, or simple_list_item_1 by default;
                // that layout needs a TextView with id text1, where ArrayAdapter writes each row.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), getIntent().getIntExtra("adlist_item", android.R.layout.simple_list_item_1) , android.R.id.text1 , adBlockedArray.toArray(new String[0]));
                adblockBlockedListView.setVisibility(View.VISIBLE);
                adblockBlockedListView.setAdapter(adapter);
                // Height is set after the adapter is attached and the list is laid out, so it is
                // measured from the actual rows at the list's width.
                adblockBlockedListView.post(new Runnable() {
                    @Override
                    public void run() {
                        UtilMethods.setListViewHeightBasedOnChildren(adblockBlockedListView);
                    }
                });
            } else {
                adblockBlockedListView.setVisibility(View.GONE);
            }

            // Set even when the section is absent, so the header then reads "(0 blocked)".
            totalBlockedCount.setText("(" + blockedTotal + " blocked)");

            // Same steps as the blocked section, feeding the passed list and passedTotal.
            if (jsonObj.has("adblock_passed")) {
                JSONObject adblockPassedObj   = jsonObj.getJSONObject("adblock_passed");
                ArrayList<String> adPassedArray = new ArrayList<String>();

                Iterator<String> adblock_pass_keys = adblockPassedObj.keys();

                while(adblock_pass_keys.hasNext() ) {
                    String domain           = adblock_pass_keys.next();
                    String domain_count     = adblockPassedObj.getString(domain);
                    adPassedArray.add(domain + " (" + domain_count + ")");
                    passedTotal+=Long.parseLong(domain_count);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), getIntent().getIntExtra("adlist_item", android.R.layout.simple_list_item_1), android.R.id.text1, adPassedArray.toArray(new String[0]));
                adblockPassedListView.setVisibility(View.VISIBLE);
                adblockPassedListView.setAdapter(adapter);
                adblockPassedListView.post(new Runnable() {
                    @Override
                    public void run() {
                        UtilMethods.setListViewHeightBasedOnChildren(adblockPassedListView);
                    }
                });
            } else {
                adblockPassedListView.setVisibility(View.GONE);
            }
            totalPassedCount.setText("(" + passedTotal + " passed)");

        } catch (Exception ex) {
           // Any parse or count failure stops filling at that point: anything already set stays,
           // and later totals and lists keep their layout defaults.
           Log.e(TAG, "Error opening stats");
           Log.e(TAG, ex.toString());
        }
    }


    /**
     * Finds a view by resource name in this package instead of by a compiled id, so it works with
     * whichever layout the caller passed; findViewById returns null when that id is not in the
     * current layout.
     */
    private View getView(String el_name) {
        int id =  UtilMethods.getResId(getApplicationContext(), el_name, getPackageName());
        return findViewById(id);
    }


}
