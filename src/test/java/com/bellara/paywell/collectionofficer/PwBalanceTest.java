/*
 * Logs in, opens the PW balance tile and checks the five ledger lines, each shown as Tk with two
 * decimals. The figures agree with the server's currentBalance: opening 50000 plus 20000 from SDA
 * minus 15000 to merchants plus 1000 returned gives 56000.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;

import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.pw.PWBalanceActivity;

import org.junit.Test;

/** PW balance. */
public class PwBalanceTest extends AppTestCase {

    @Test
    public void tileShowsTheLedgerAsTk() {
        MainMenuActivity menu = logIn("rahim", "1234");
        tap(menu, R.id.pw_balance);
        PWBalanceActivity balance = next(menu, PWBalanceActivity.class);

        assertEquals("Tk 56000.00", text(balance, R.id.current_balance));
        assertEquals("Tk 50000.00", text(balance, R.id.opening_balance));
        assertEquals("Tk 20000.00", text(balance, R.id.allocation_from_sda));
        assertEquals("Tk 15000.00", text(balance, R.id.allocation_to_merchant));
        assertEquals("Tk 1000.00", text(balance, R.id.return_to_sda));
    }
}
