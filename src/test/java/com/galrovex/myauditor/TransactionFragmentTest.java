/*
 * Robolectric tests drive the transaction screen through App helpers: launch the activity, open
 * the screen by its navigation id, fill its fields, click save, then check the toasts, the cleared
 * fields and what DbContent holds. The first test also moves the date chip with a picker and the
 * previous and next buttons. It then reopens the screen after visiting the dashboard to check that
 * saved account and tag values come back as suggestions. The second test checks each validation
 * message and that nothing gets stored.
 */
package com.galrovex.myauditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionFragmentTest {

    /**
     * Sets all four inputs at once, so each call overwrites every field and an empty string clears
     * one.
     */
    private static void type(TransactionFragment screen, String amount, String accountName, String tag, String narration) {
        screen.amountEditText.setText(amount);
        screen.accountNameTextView.setText(accountName);
        screen.tagTextView.setText(tag);
        screen.narrationEditText.setText(narration);
    }

    @Test
    public void savesAnEntryOnTheChosenDateAndSuggestsSavedNames() {
        MainActivity activity = App.launch();
        TransactionFragment screen = (TransactionFragment) App.open(activity, R.id.navigation_transaction);
        assertEquals(App.label(LocalDate.now()), screen.dateChip.getText().toString());

        App.click(screen.dateChip);
        App.pickDate(2024, Calendar.MARCH, 5);
        // The picked date shows as "Tue Mar 5, 2024"; one step forward gives Mar 6 and two steps
        // back give Mar 4.
        assertEquals("Tue Mar 5, 2024", screen.dateChip.getText().toString());
        App.click(screen.dateNextTextButton);
        assertEquals("Wed Mar 6, 2024", screen.dateChip.getText().toString());
        App.click(screen.datePrevTextButton);
        App.click(screen.datePrevTextButton);
        assertEquals("Mon Mar 4, 2024", screen.dateChip.getText().toString());

        type(screen, "12.5", "Cash", "food,travel", "lunch");
        App.click(screen.saveTextButton);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        // The date chip is left out of this list because only the four inputs are expected to be
        // cleared after a save.
        for (TextView field : new TextView[] {screen.amountEditText, screen.accountNameTextView, screen.tagTextView, screen.narrationEditText}) {
            assertEquals("", field.getText().toString());
        }

        List<EntryClass> stored = new DbContent(activity).getAllAccounts();
        assertEquals(1, stored.size());
        EntryClass entry = stored.get(0);
        assertEquals("Cash", entry.getAccountName());
        assertEquals(12.5, entry.getAmount(), 0);
        assertEquals("food,travel", entry.getTag());
        assertEquals("lunch", entry.getNarration());
        // The stored timestamp must fall between the start and end of Mar 4, so the entry takes
        // the chip's date rather than today's.
        long day = App.start(LocalDate.of(2024, 3, 4));
        assertTrue(entry.getTimestamp() >= day && entry.getTimestamp() <= App.end(LocalDate.of(2024, 3, 4)));

        App.open(activity, R.id.navigation_dashboard);
        screen = (TransactionFragment) App.open(activity, R.id.navigation_transaction);
        assertEquals("Cash", screen.accountNameTextView.getAdapter().getItem(0));
        // The tag text "food,travel" is expected to give two tag suggestions, with "travel"
        // second.
        assertEquals(2, screen.tagTextView.getAdapter().getCount());
        assertEquals("travel", screen.tagTextView.getAdapter().getItem(1));
    }

    @Test
    public void emptyOrInvalidAmountOrEmptyAccountNameStoresNothing() {
        MainActivity activity = App.launch();
        TransactionFragment screen = (TransactionFragment) App.open(activity, R.id.navigation_transaction);

        type(screen, "", "Cash", "food", "");
        App.click(screen.saveTextButton);
        assertEquals("Amount is mandatory.", ShadowToast.getTextOfLatestToast());

        type(screen, "5", "", "food", "");
        App.click(screen.saveTextButton);
        assertEquals("Account Name is mandatory.", ShadowToast.getTextOfLatestToast());
        // A rejected save keeps what was typed: the amount stays here, and the account name stays
        // at the next check.
        assertEquals("5", screen.amountEditText.getText().toString());

        type(screen, ".", "Cash", "food", "");
        App.click(screen.saveTextButton);
        assertEquals("Amount is not a number.", ShadowToast.getTextOfLatestToast());
        assertEquals("Cash", screen.accountNameTextView.getText().toString());

        type(screen, "", "", "", "");
        App.click(screen.saveTextButton);
        assertEquals(5, ShadowToast.shownToastCount());
        // None of the four rejected saves may leave a row in the database.
        assertEquals(0, new DbContent(activity).getAccountsCount());
    }
}
