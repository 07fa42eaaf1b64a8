/*
 * Opens the reports menu and, for each of the four report tiles, checks the title of the report
 * screen and the address its WebView loaded. The tiles, titles and page names are parallel arrays
 * walked by one index. After each back press the menu reference is replaced by the menu screen
 * next() returns, and the next tile is clicked on that one.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.report.ReportMenuActivity;
import com.bellara.paywell.collectionofficer.activity.report.ReportViewActivity;

import org.junit.Test;

/** Reports. */
public class ReportsTest extends AppTestCase {

    @Test
    public void eachTileLoadsItsReportForThisCollector() {
        MainMenuActivity menu = logIn("rahim", "1234");
        click(menu, R.id.reports);
        ReportMenuActivity reports = next(menu, ReportMenuActivity.class);

        int[] tiles = {R.id.activity_dormant, R.id.activity_low_balance, R.id.activity_last_day_sales, R.id.activity_retail_activation};
        String[] titles = {"Dormant List", "Low Balance", "Last Day Sales", "Retail Activation"};
        String[] pages = {"report_dormant", "report_low_balance", "report_last_day_sales", "report_retail_activation"};
        for (int i = 0; i < tiles.length; i++) {
            click(reports, tiles[i]);
            ReportViewActivity view = next(reports, ReportViewActivity.class);
            assertEquals(titles[i], view.getSupportActionBar().getTitle().toString());
            WebView web = view.findViewById(R.id.webView);
            // collectorId=101 is sent with every report. The server looks the collector up by this
            // parameter and lists only that collector's retailers in the table.
            assertEquals("http://localhost:8089/" + pages[i] + "?collectorId=101", shadowOf(web).getLastLoadedUrl());
            view.onBackPressed();
            reports = next(view, ReportMenuActivity.class);
        }
    }
}
