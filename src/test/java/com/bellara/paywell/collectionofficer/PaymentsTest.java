/*
 * Robolectric tests that drive the payment screens from login through taps and back presses. Each
 * test checks the list rows, dialogs and snackbars against the data the test server holds. Three
 * helpers build the path: payments() logs in and opens the payments menu, and bkash() or sme()
 * open a gateway screen from that menu. Each step takes the activity that the step before started
 * through next(). Some tests also read server.collectors to see what a transfer left on the server
 * side.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.payment.PaymentMainActivity;
import com.bellara.paywell.collectionofficer.activity.payment.bkash.BkashMerchantBalanceActivity;
import com.bellara.paywell.collectionofficer.activity.payment.bkash.BkashPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.bkash.PendingPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.bkash.ProcessingPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.bkash.SuccessPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.sme.SmeBkashPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.sme.SmeMerchantBalanceActivity;
import com.bellara.paywell.collectionofficer.activity.payment.sme.SmePendingPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.sme.SmeProcessingPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.sme.SmeSuccessPaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Locale;

/** The payments menu and the bKash (gateway 1) and SME (gateway 4) screens. */
public class PaymentsTest extends AppTestCase {

    /**
     * Logs in with the given credentials and opens the payments menu, returning the menu screen
     * that the click started so callers can chain from it.
     */
    private PaymentMainActivity payments(String username, String pin) {
        MainMenuActivity menu = logIn(username, pin);
        click(menu, R.id.payments);
        return next(menu, PaymentMainActivity.class);
    }

    private BkashPaymentActivity bkash(PaymentMainActivity payments) {
        tap(payments, R.id.activity_bkash);
        return next(payments, BkashPaymentActivity.class);
    }

    private SmeBkashPaymentActivity sme(PaymentMainActivity payments) {
        tap(payments, R.id.activity_sme);
        return next(payments, SmeBkashPaymentActivity.class);
    }

    /**
     * Reads the colour the status TextView actually has at run time, so the checks see whatever
     * colour the list adapter set for that row.
     */
    private static int colour(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Opens the bKash screen and checks its balance and history rows, then goes back and checks
     * the same for SME.
     */
    @Test
    public void gatewayTilesShowTheBalanceAndTheHistoryNewestFirst() {
        PaymentMainActivity payments = payments("rahim", "1234");
        BkashPaymentActivity bkash = bkash(payments);
        // The amount comes from the server's money(), which always writes two decimals with a dot,
        // so 2500.75 is shown as it was sent.
        assertEquals(" Tk 2500.75", text(bkash, R.id.bkash_balance));
        ListView history = bkash.findViewById(R.id.listView_disbursement_history);
        assertEquals(6, history.getAdapter().getCount());
        // Row 0 is expected to be R1001 in status Initiated. The server's statusName gives
        // Initiated for 600, Processing for 601 and Success for 602. For any other status it gives
        // the record's own statusName, or Failed if there is none.
        View first = row(history, 0);
        assertEquals("R1001", text(first, R.id.disburse_rid));
        assertEquals("Tk  700", text(first, R.id.disburse_amount));
        assertEquals("Initiated", text(first, R.id.disburse_status));
        assertEquals(Color.parseColor("#00e6e6"), colour(first, R.id.disburse_status));
        assertEquals("Success", text(row(history, 1), R.id.disburse_status));
        assertEquals(Color.parseColor("#66cc00"), colour(row(history, 1), R.id.disburse_status));
        assertEquals("Processing", text(row(history, 2), R.id.disburse_status));
        assertEquals("Failed", text(row(history, 5), R.id.disburse_status));
        assertEquals(Color.parseColor("#e62e00"), colour(row(history, 5), R.id.disburse_status));

        // The back press returns to the payments menu, and next() picks that menu up so the SME
        // screen can be opened from it.
        bkash.onBackPressed();
        SmeBkashPaymentActivity sme = sme(next(bkash, PaymentMainActivity.class));
        // The SME screen shows its amount in the same bkash_balance view as the bKash screen, so
        // only the label tells the two apart.
        assertEquals("SME balance", text(sme, R.id.balance));
        assertEquals(" Tk 800.40", text(sme, R.id.bkash_balance));
        ListView smeHistory = sme.findViewById(R.id.listView_disbursement_history);
        assertEquals(3, smeHistory.getAdapter().getCount());
        assertEquals("R1003", text(row(smeHistory, 0), R.id.disburse_rid));
        // Rejected can only come from a record with a status other than 600, 601 or 602 that
        // carries its own statusName.
        assertEquals("Rejected", text(row(smeHistory, 2), R.id.disburse_status));
    }

    /**
     * Resends the one pending bKash request and follows it into the processing list, then does the
     * same for SME.
     */
    @Test
    public void pendingPaymentIsResentAndThenShowsUnderProcessing() {
        PaymentMainActivity payments = payments("rahim", "1234");
        BkashPaymentActivity bkash = bkash(payments);
        tap(bkash, R.id.pending_payments);
        PendingPaymentActivity pending = next(bkash, PendingPaymentActivity.class);
        ListView list = pending.findViewById(R.id.listView_pending_list);
        assertEquals(1, list.getAdapter().getCount());
        // The server sends the age as whole hours, the elapsed milliseconds divided by 3,600,000
        // with integer division. An age of 5 is shown with two decimals as 5.00.
        assertEquals("5.00 hours", text(row(list, 0), R.id.pending_hours));
        // The item click is expected to open a dialog, and its positive button sends the resend.
        // The reply dialog is awaited only after settle().
        list.performItemClick(row(list, 0), 0, 0);
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        AlertDialog result = awaitDialog();
        // This is the server's InprocessMessage, built from request id 9001 and its amount 700
        // once the server has moved the request from status 600 to 601.
        assertEquals("Request 9001 of Tk 700 is being processed", message(result));
        press(result, DialogInterface.BUTTON_POSITIVE);
        // Closing the result dialog is expected to start the bKash screen again, so next() is
        // taken from the pending screen.
        BkashPaymentActivity back = next(pending, BkashPaymentActivity.class);
        tap(back, R.id.processing_payments);
        ListView processing = next(back, ProcessingPaymentActivity.class).findViewById(R.id.listView_perocessing_list);
        assertEquals(3, processing.getAdapter().getCount());
        // R1001 was the Initiated row at the top of the history. Once resent, it is expected at
        // the top of the processing list.
        assertEquals("R1001", text(row(processing, 0), R.id.pending_rid));

        back.onBackPressed();
        SmeBkashPaymentActivity sme = sme(next(back, PaymentMainActivity.class));
        tap(sme, R.id.pending_payments);
        SmePendingPaymentActivity smePending = next(sme, SmePendingPaymentActivity.class);
        ListView smeList = smePending.findViewById(R.id.listView_pending_list);
        smeList.performItemClick(row(smeList, 0), 0, 0);
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        AlertDialog smeResult = awaitDialog();
        // SME has its own pending request, 9005 of Tk 400, which is resent through the same server
        // call with gateway 4.
        assertEquals("Request 9005 of Tk 400 is being processed", message(smeResult));
        press(smeResult, DialogInterface.BUTTON_POSITIVE);
        SmeBkashPaymentActivity smeBack = next(smePending, SmeBkashPaymentActivity.class);
        tap(smeBack, R.id.processing_payments);
        ListView smeProcessing = next(smeBack, SmeProcessingPaymentActivity.class).findViewById(R.id.listView_perocessing_list);
        assertEquals("R1003", text(row(smeProcessing, 0), R.id.pending_rid));
    }

    /**
     * Checks row order and search on the processing and successful lists, and the snackbar shown
     * when a list is empty.
     */
    @Test
    public void processingAndSuccessfulListsAreNewestFirstAndSearchableOrSayNoData() {
        BkashPaymentActivity bkash = bkash(payments("rahim", "1234"));
        tap(bkash, R.id.processing_payments);
        ProcessingPaymentActivity processing = next(bkash, ProcessingPaymentActivity.class);
        ListView list = processing.findViewById(R.id.listView_perocessing_list);
        // City Mobile Point is expected before Amin Telecom, the order the test takes as newest
        // first.
        assertEquals("City Mobile Point", text(row(list, 0), R.id.pending_outlet_name));
        assertEquals("Amin Telecom", text(row(list, 1), R.id.pending_outlet_name));
        // The lowercase search term still finds the Amin Telecom row, R1002, and nothing else.
        search(processing, "amin");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("R1002", text(row(list, 0), R.id.pending_rid));

        processing.onBackPressed();
        BkashPaymentActivity again = next(processing, BkashPaymentActivity.class);
        tap(again, R.id.successful_payments);
        SuccessPaymentActivity success = next(again, SuccessPaymentActivity.class);
        // The successful screen keeps its rows in a view with the listView_pending_list id.
        ListView done = success.findViewById(R.id.listView_pending_list);
        assertEquals(2, done.getAdapter().getCount());
        assertEquals("R1003", text(row(done, 0), R.id.pending_rid));
        // Of the two successful rows, only R1002 is expected to survive the search on 250.
        search(success, "250");
        assertEquals(1, done.getAdapter().getCount());
        assertEquals("R1002", text(row(done, 0), R.id.pending_rid));

        // A fresh login opens SME here. SME is expected to have no processing request yet, so the
        // tap gives the no-data snackbar instead of a list screen.
        SmeBkashPaymentActivity sme = sme(payments("rahim", "1234"));
        tap(sme, R.id.processing_payments);
        assertEquals(sme.getString(R.string.no_data_found_error_msg), awaitSnackbar(sme));
    }

    /**
     * Checks the merchant rows of both gateways and searches the bKash list by outlet name.
     */
    @Test
    public void merchantBalancesShowTheGatewayBalanceAndThePhoneWithoutTheCountryCode() {
        BkashPaymentActivity bkash = bkash(payments("rahim", "1234"));
        tap(bkash, R.id.merchant_balance);
        BkashMerchantBalanceActivity merchants = next(bkash, BkashMerchantBalanceActivity.class);
        ListView list = merchants.findViewById(R.id.listView_merchant_balance);
        assertEquals("Amin Telecom", text(row(list, 0), R.id.outlet_name));
        // Tk  1200 is the retailer's gateway 1 balance as gateway_merchant_list sends it, shown
        // with two spaces after Tk and no decimals.
        assertEquals("Tk  1200", text(row(list, 0), R.id.transfer_amount));
        // Each phone is expected as an 11-digit number starting with 01, which the test name ties
        // to the country code being left off.
        assertEquals("Phone: 01811000002", text(row(list, 0), R.id.merchant_phn));
        assertEquals("Phone: 01711000001", text(row(list, 1), R.id.merchant_phn));
        assertEquals("Phone: 01911000003", text(row(list, 2), R.id.merchant_phn));
        search(merchants, "city");
        // The lowercase term city keeps only City Mobile Point.
        assertEquals(1, list.getAdapter().getCount());

        // Two back presses lead through the bKash screen back to the payments menu before SME is
        // opened.
        merchants.onBackPressed();
        BkashPaymentActivity bkashAgain = next(merchants, BkashPaymentActivity.class);
        bkashAgain.onBackPressed();
        SmeBkashPaymentActivity sme = sme(next(bkashAgain, PaymentMainActivity.class));
        tap(sme, R.id.merchant_balance);
        ListView smeList = next(sme, SmeMerchantBalanceActivity.class).findViewById(R.id.listView_merchant_balance);
        // SME rows read each retailer's gateway4 balance, so a retailer with no SME money shows Tk
        // 0.
        assertEquals("Tk  0", text(row(smeList, 0), R.id.transfer_amount));
        assertEquals("Tk  600", text(row(smeList, 2), R.id.transfer_amount));
    }

    /**
     * Transfers the whole-taka part of each gateway balance and checks the fraction left on the
     * server, then tries a collector with less than one taka.
     */
    @Test
    public void transferSendsTheWholeTakaToSdaOrSaysNotEnoughBalance() {
        PaymentMainActivity payments = payments("rahim", "1234");
        BkashPaymentActivity bkash = bkash(payments);
        click(bkash, R.id.transfer_to_sda);
        AlertDialog confirm = awaitDialog();
        // Only whole taka are offered, so 2500.75 becomes 2500 in the confirmation and 0.75 is
        // meant to stay behind.
        assertEquals("Transfer Tk 2500?", message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        settle();
        AlertDialog done = awaitDialog();
        assertEquals("Tk 2500.00 transferred to SDA", message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        // server.collectors holds the collector rows in the order of the seed data. transferToSda
        // subtracts 2500 from 2500.75, and money() stores 0.75.
        assertEquals("0.75", server.collectors.get(0).get("gateway1"));
        // After the reply dialog closes, the bKash screen is expected to have started the payments
        // menu, which is why no back press is needed.
        SmeBkashPaymentActivity sme = sme(next(bkash, PaymentMainActivity.class));
        click(sme, R.id.transfer_to_sda);
        assertEquals("Transfer Tk 800?", message(awaitDialog()));
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        // The first press confirms the Tk 800 transfer and the second closes the reply. In double,
        // 800.40 - 800 is 0.3999..., and money() rounds it to 0.40.
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.40", server.collectors.get(0).get("gateway4"));

        // karim's gateway 1 balance of 0.50 has no whole taka to send, so the snackbar is expected
        // and the server value stays 0.50.
        BkashPaymentActivity poor = bkash(payments("karim", "5678"));
        click(poor, R.id.transfer_to_sda);
        assertEquals(poor.getString(R.string.not_enough_balance_msg), awaitSnackbar(poor));
        assertEquals("0.50", server.collectors.get(1).get("gateway1"));
    }

    @Test
    public void aCommaDecimalLocaleStillShowsAndTransfersTheBalance() {
        Locale before = Locale.getDefault();
        // Under a German default, a default-locale number format writes a decimal comma. The
        // expected strings still use a dot and the same whole-taka amounts as before.
        Locale.setDefault(Locale.GERMANY);
        try {
            BkashPaymentActivity bkash = bkash(payments("rahim", "1234"));
            assertEquals(" Tk 2500.75", text(bkash, R.id.bkash_balance));
            click(bkash, R.id.transfer_to_sda);
            assertEquals("Transfer Tk 2500?", message(awaitDialog()));

            SmeBkashPaymentActivity sme = sme(payments("rahim", "1234"));
            assertEquals(" Tk 800.40", text(sme, R.id.bkash_balance));
            click(sme, R.id.transfer_to_sda);
            assertEquals("Transfer Tk 800?", message(awaitDialog()));
        } finally {
            // Locale.setDefault changes the whole JVM, so the previous locale is restored in
            // finally even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    /** Android re-creates a screen without the data the screen before handed it, as after the process was ended. */
    @Test
    public void screensRecreatedWithoutTheirDataSayItAndNeitherSearchNorTransferBreaks() {
        // the SME screen read a balance of Tk 800.40 before
        sme(payments("rahim", "1234"));
        // Clearing these static fields removes the data the screen before had handed over, as
        // happens when Android re-creates a screen.
        PendingPaymentActivity.PENDING_DATA = null;
        ProcessingPaymentActivity.PROCESSING_DATA = null;
        SuccessPaymentActivity.SUCCESS_DATA = null;
        SmePendingPaymentActivity.PENDING_DATA = null;
        SmeProcessingPaymentActivity.PROCESSING_DATA = null;
        SmeSuccessPaymentActivity.SUCCESS_DATA = null;
        for (Class<? extends Activity> screen : Arrays.asList(PendingPaymentActivity.class, ProcessingPaymentActivity.class,
                SuccessPaymentActivity.class, SmePendingPaymentActivity.class, SmeProcessingPaymentActivity.class,
                SmeSuccessPaymentActivity.class)) {
            // Each screen is built directly rather than from the screen before it. It is expected
            // to show the general error snackbar, and the later search on R1 must not throw on the
            // missing data.
            Activity list = Robolectric.buildActivity(screen).setup().get();
            assertEquals(list.getString(R.string.exception_error_msg), awaitSnackbar(list));
            search(list, "R1");
        }

        // With the SME balance data cleared as well, the transfer is expected to answer with the
        // not-enough-balance snackbar.
        SmeBkashPaymentActivity.SME_BALANCE_DATA = null;
        SmeBkashPaymentActivity sme = Robolectric.buildActivity(SmeBkashPaymentActivity.class).setup().get();
        click(sme, R.id.transfer_to_sda);
        assertEquals(sme.getString(R.string.not_enough_balance_msg), awaitSnackbar(sme));
    }
}
