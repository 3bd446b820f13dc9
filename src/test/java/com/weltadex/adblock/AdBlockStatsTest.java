/*
 * Opens the ad block stats screen with stats files written for the engine and checks what the
 * screen shows: the totals, the lists, hidden sections, text kept on bad JSON, and the list's
 * height when domain names wrap. It also follows the "more info" link into WebViewController and
 * checks the page's progress bar, its close button and how it treats an empty url extra.
 */
package com.weltadex.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnorex.uaevpnfree.MainActivity;
import com.welnorex.uaevpnfree.R;
import com.welnorex.uaevpnfree.TestSupport;
import com.weltadex.common.util.WebViewController;
import com.weltadex.dash.actclient.ActAPI;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdBlockStatsTest {

    /** Opens the stats screen from the main screen's ad block button. */
    private static AdBlockStats openStats(String statsJson) throws Exception {
        MainActivity main = TestSupport.launch();
        TestSupport.prepareEngine(null, statsJson);
        main.findViewById(R.id.adblock_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AdBlockStats.class, intent).setup().get();
    }

    @Test
    public void showsTotalsAndListsOfTheEnginesStats() throws Exception {
        // The totals are sums of the parsed counts, 12 + 3 = 15 blocked and 5 passed, and each row
        // reads as "domain (count)".
        AdBlockStats stats = openStats("{\"adblock_blocked\": {\"ads.example\": \"12\", \"track.example\": \"3\"},"
                + " \"adblock_passed\": {\"cdn.example\": \"5\"}}");

        assertEquals("(15 blocked)", text(stats, R.id.total_blocked_count));
        assertEquals("(5 passed)", text(stats, R.id.total_passed_count));
        ListView blocked = stats.findViewById(R.id.ad_block_list);
        assertEquals(View.VISIBLE, blocked.getVisibility());
        assertEquals("ads.example (12)", blocked.getAdapter().getItem(0));
        assertEquals("cdn.example (5)", ((ListView) stats.findViewById(R.id.ad_pass_list)).getAdapter().getItem(0));

        stats.findViewById(R.id.action_close).performClick();
        // The close button finishes the activity.
        assertTrue(stats.isFinishing());
    }

    /**
     * Native graphics wrap text. The screen is opened alone, since the VPN service's native
     * library loads into one sandbox per JVM and this graphics mode has its own.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listIsAsTallAsItsRowsWhenLongDomainsWrap() throws Exception {
        // The stats file is written straight into the files directory, and ActAPI.init points the
        // engine there, so the main screen and prepareEngine aren't needed.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String domain = "a-domain-name-long-enough-to-wrap-at-the-width-of-the-screen.ads.example";
        try (FileWriter writer = new FileWriter(new File(dir, "adblock_stats.json"))) {
            writer.write("{\"adblock_blocked\": {\"" + domain + "\": \"1\", \"b." + domain + "\": \"2\"}}");
        }
        ActAPI.init(dir.getPath(), null);
        Intent intent = new Intent().putExtra("layout", R.layout.activity_ad_block_stats);
        AdBlockStats stats = Robolectric.buildActivity(AdBlockStats.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView blocked = stats.findViewById(R.id.ad_block_list);
        // The list is measured at its own layout height; the two checks below show that this
        // height equals the bottom of its last row.
        blocked.measure(View.MeasureSpec.makeMeasureSpec(blocked.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(blocked.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        blocked.layout(0, 0, blocked.getMeasuredWidth(), blocked.getMeasuredHeight());
        assertEquals(2, blocked.getChildCount());
        // The long domain wraps, so the first row grows past its minimum height.
        assertTrue(blocked.getChildAt(0).getHeight() > blocked.getChildAt(0).getMinimumHeight());
        assertEquals(blocked.getChildAt(1).getBottom(), blocked.getHeight());
    }

    @Test
    public void missingSectionHidesItsListAndBadJsonKeepsTheLayoutText() throws Exception {
        AdBlockStats stats = openStats("{\"adblock_blocked\": {\"ads.example\": \"2\"}}");
        assertEquals("(2 blocked)", text(stats, R.id.total_blocked_count));
        assertEquals("(0 passed)", text(stats, R.id.total_passed_count));
        // With no "adblock_passed" section, the passed total is 0 and its list is hidden.
        assertEquals(View.GONE, stats.findViewById(R.id.ad_pass_list).getVisibility());

        // With truncated JSON, both totals keep the "-" from the layout.
        stats = openStats("{\"adblock_blocked\": ");
        assertEquals("(- blocked)", text(stats, R.id.total_blocked_count));
        assertEquals("(- passed)", text(stats, R.id.total_passed_count));
    }

    @Test
    public void moreInfoOpensTheAdBlockWebPage() throws Exception {
        AdBlockStats stats = openStats(null);
        // With no stats file at all, the totals read 0.
        assertEquals("(0 blocked)", text(stats, R.id.total_blocked_count));
        stats.findViewById(R.id.global_adblock_more_info).performClick();
        Intent intent = shadowOf(stats).getNextStartedActivity();
        WebViewController page = Robolectric.buildActivity(WebViewController.class, intent).setup().get();

        assertEquals("About Global Ad Block", text(page, R.id.sheet_title));
        WebView webView = page.findViewById(R.id.webView);
        ShadowWebView shadowWebView = shadowOf(webView);
        // With no url extra, the page loads the adblock_website string resource.
        assertEquals(page.getString(R.string.adblock_website), shadowWebView.getLastLoadedUrl());
        ProgressBar progress = page.findViewById(R.id.webViewProgress);
        // The progress bar shows when a page starts, follows the chrome client's progress (40
        // here) and hides when the page finishes.
        shadowWebView.getWebViewClient().onPageStarted(webView, "https://weltadex.com/adblock", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowWebView.getWebViewClient().onPageFinished(webView, "https://weltadex.com/adblock");
        assertEquals(View.GONE, progress.getVisibility());
        page.findViewById(R.id.action_close).performClick();
        assertTrue(page.isFinishing());

        // An empty url extra loads nothing.
        intent.putExtra("url", "");
        page = Robolectric.buildActivity(WebViewController.class, intent).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
