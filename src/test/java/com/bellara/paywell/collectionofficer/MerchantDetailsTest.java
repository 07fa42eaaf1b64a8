/*
 * Opens merchant details from the main menu tile and checks the retailer list. It expects three
 * rows in alphabetical order by outlet name, with amounts formatted after "Tk". The status text is
 * #e62e00 for the inactive first row and #66cc00 for the second row. A search filters the rows by
 * name, and an empty search brings back the full list.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.merchant.MerchantDetailsActivity;

import org.junit.Test;

/** Merchant details. */
public class MerchantDetailsTest extends AppTestCase {

    @Test
    public void tileListsRetailersSortedAndTheSearchFilters() {
        MainMenuActivity menu = logIn("rahim", "1234");
        tap(menu, R.id.merchant_list);
        MerchantDetailsActivity details = next(menu, MerchantDetailsActivity.class);
        ListView list = details.findViewById(R.id.listView_merchant_list);

        assertEquals(3, list.getAdapter().getCount());
        View amin = row(list, 0);
        assertEquals("Amin Telecom", text(amin, R.id.merchant_outlet_name));
        // Amounts are shown with two decimals after "Tk" and two spaces, so 80 reads "Tk  80.00".
        assertEquals("Tk  80.00", text(amin, R.id.merchant_balance));
        assertEquals("Inactive", text(amin, R.id.merchant_status));
        assertEquals(Color.parseColor("#e62e00"), ((TextView) amin.findViewById(R.id.merchant_status)).getCurrentTextColor());
        View bhaiBhai = row(list, 1);
        assertEquals("R1001", text(bhaiBhai, R.id.merchant_rid));
        assertEquals("Avg. sales: Tk  950.50", text(bhaiBhai, R.id.merchant_avg_sales));
        assertEquals(Color.parseColor("#66cc00"), ((TextView) bhaiBhai.findViewById(R.id.merchant_status)).getCurrentTextColor());
        assertEquals("City Mobile Point", text(row(list, 2), R.id.merchant_outlet_name));

        // Lower-case "city" still matches City Mobile Point, and only R1003 is left in row 0.
        search(details, "city");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("R1003", text(row(list, 0), R.id.merchant_rid));
        search(details, "");
        assertEquals(3, list.getAdapter().getCount());
    }
}
