/*
 * Calls DbContent directly on the Robolectric application context. The tests cover storing,
 * reading, updating and deleting rows, inclusive date-range queries and sums, case-insensitive
 * substring filters on a chosen column, comma-split tag lists, CSV export quoting, and an id with
 * no row. sumsOverNoRowsAreZero relies on the table being empty at the start of each test.
 */
package com.galrovex.myauditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbContentTest {
    private DbContent db;

    @Before
    public void setUp() {
        db = new DbContent(RuntimeEnvironment.getApplication());
    }

    /**
     * Reduces entries to their account names, so the order checks compare names only.
     */
    private static List<String> accounts(List<EntryClass> entries) {
        List<String> names = new ArrayList<>();
        for (EntryClass entry : entries) {
            names.add(entry.getAccountName());
        }
        return names;
    }

    @Test
    public void storesReadsUpdatesAndDeletesEntries() {
        db.addAccounts(App.entry("Cash", 300, 12.5, "food,travel"));
        db.addAccounts(App.entry("bank", 100, 40, "rent"));
        db.addAccounts(App.entry("Card", 200, 7, "food"));

        assertEquals(3, db.getAccountsCount());
        List<EntryClass> all = db.getAllAccounts();
        // Here getAllAccounts returns the rows in the order they were added.
        assertEquals(Arrays.asList("Cash", "bank", "Card"), accounts(all));
        EntryClass cash = all.get(0);
        assertEquals(300, cash.getTimestamp());
        assertEquals(12.5, cash.getAmount(), 0);
        assertEquals("food,travel", cash.getTag());
        assertEquals("n", cash.getNarration());

        // Distinct names with capitals first, so "bank" comes after "Cash".
        assertArrayEquals(new String[] {"Card", "Cash", "bank"}, db.getAllAccountName());
        // getAllTags splits every row's tag at commas and keeps the repeats; getAllTagName drops
        // them.
        assertArrayEquals(new String[] {"food", "food", "travel", "rent"}, db.getAllTags());
        assertArrayEquals(new String[] {"food", "travel", "rent"}, db.getAllTagName());

        assertEquals(Arrays.asList("Card"), accounts(db.getAllAccountsByDate(200)));
        assertEquals(Arrays.asList("Cash", "bank"), accounts(db.getAllAccountsByDateList(new ArrayList<>(Arrays.asList(100L, 300L)))));
        // Sorting by accountname here ignores case, so "bank" comes before "Card", unlike
        // getAllAccountName above.
        assertEquals(Arrays.asList("bank", "Card", "Cash"), accounts(db.getAllAccountsByDateRange(0, 1000, "accountname", "ASC")));
        assertEquals(Arrays.asList("Cash", "Card", "bank"), accounts(db.getAllAccountsByDateRange(0, 1000, "timestamp", "DESC")));
        // The filter "food" on column tag matches Card (7) and Cash (12.5), ordered by amount.
        assertEquals(Arrays.asList("Card", "Cash"), accounts(db.getAllAccountsByDateRangeColFilter(0, 1000, "food", "amount", "tag")));
        // 12.5 + 40 + 7 = 59.5; the food rows alone give 12.5 + 7 = 19.5.
        assertEquals(59.5, db.getAllSumByDateRange(0, 1000), 0);
        assertEquals(19.5, db.getSumByDateRange(0, 1000, "food", "tag"), 0);

        cash.setAmount(-3);
        cash.setAccountName("Wallet");
        // updateAccounts returns the number of rows changed and matches the row by cash's id.
        assertEquals(1, db.updateAccounts(cash));
        EntryClass stored = db.getAccountById(cash.getId());
        assertEquals("Wallet", stored.getAccountName());
        assertEquals(-3, stored.getAmount(), 0);

        db.deleteAccounts(stored);
        assertNull(db.getAccountById(cash.getId()));
        assertEquals(2, db.getAccountsCount());
    }

    @Test
    public void dateRangeBoundsAreInclusive() {
        db.addAccounts(App.entry("early", 99, 1, "t"));
        db.addAccounts(App.entry("first", 100, 2, "t"));
        db.addAccounts(App.entry("last", 200, 4, "t"));
        db.addAccounts(App.entry("late", 201, 8, "t"));

        // Rows at 100 and 200 are included and rows at 99 and 201 are not, so the sums are 2 + 4 =
        // 6.
        assertEquals(Arrays.asList("first", "last"), accounts(db.getAllAccountsByDateRange(100, 200, "timestamp", "ASC")));
        assertEquals(Arrays.asList("first", "last"), accounts(db.getAllAccountsByDateRangeColFilter(100, 200, "t", "timestamp", "tag")));
        assertEquals(6, db.getAllSumByDateRange(100, 200), 0);
        assertEquals(6, db.getSumByDateRange(100, 200, "t", "tag"), 0);
    }

    @Test
    public void filterMatchesPartOfTagOrAccountNameIgnoringCase() {
        db.addAccounts(App.entry("Cash", 100, 1, "Seafood"));
        db.addAccounts(App.entry("cashback", 100, 2, "travel"));
        db.addAccounts(App.entry("Bank", 100, 4, "food,rent"));

        // "FOOD" matches part of "Seafood" and of "food,rent", whatever the case.
        assertEquals(Arrays.asList("Bank", "Cash"), accounts(db.getAllAccountsByDateRangeColFilter(0, 200, "FOOD", "accountname", "tag")));
        assertEquals(5, db.getSumByDateRange(0, 200, "food", "tag"), 0);
        // "cash" matches both Cash and cashback, so their sum is 1 + 2 = 3.
        assertEquals(Arrays.asList("Cash", "cashback"), accounts(db.getAllAccountsByDateRangeColFilter(0, 200, "cash", "amount", "accountname")));
        assertEquals(3, db.getSumByDateRange(0, 200, "CASH", "accountname"), 0);
    }

    @Test
    public void sumsOverNoRowsAreZero() {
        // A sum over no rows gives 0, not an error or a missing value.
        assertEquals(0, db.getAllSumByDateRange(0, 1000), 0);
        db.addAccounts(App.entry("Cash", 100, 5, "food"));
        assertEquals(0, db.getAllSumByDateRange(101, 1000), 0);
        assertEquals(0, db.getSumByDateRange(0, 1000, "rent", "tag"), 0);
    }

    @Test
    public void tagNamesAreSplitAtCommasWithoutRepeats() {
        db.addAccounts(App.entry("A", 100, 1, "food,travel"));
        db.addAccounts(App.entry("B", 100, 1, "travel,rent"));
        db.addAccounts(App.entry("C", 100, 1, "food"));
        db.addAccounts(App.entry("D", 100, 1, null));

        // Row D's null tag yields one empty-string name, listed first.
        assertArrayEquals(new String[] {"", "food", "travel", "rent"}, db.getAllTagName());
        assertArrayEquals(new String[] {"", "food", "food", "travel", "travel", "rent"}, db.getAllTags());
    }

    @Test
    public void exportQuotesFieldsWithCommasOrQuotesAndWritesAMissingTagEmpty() throws Exception {
        EntryClass dinner = App.entry("Cash, wallet", App.millis(2024, Calendar.MARCH, 6, 9, 0), 12, "food");
        dinner.setNarration("said \"hi\"");
        db.addAccounts(dinner);
        db.addAccounts(App.entry("Bank", App.millis(2024, Calendar.MARCH, 5, 9, 0), 40, null));

        // The date is written as weekday, month-day-year. A whole amount has no fraction, a field
        // holding a comma or quote is quoted with inner quotes doubled, a null tag is written
        // empty, and the newest row comes first.
        assertEquals(Arrays.asList("Date,Account,Amount,Tag,Narration",
                "Wed Mar-6-2024,\"Cash, wallet\",12,food,\"said \"\"hi\"\"\"",
                "Tue Mar-5-2024,Bank,40,,n"), Files.readAllLines(Paths.get(db.exportCursor())));
    }

    @Test
    public void missingIdFindsNothingAndUpdatesNothing() {
        db.addAccounts(App.entry("Cash", 100, 5, "food"));
        // An unknown id returns null instead of throwing.
        assertNull(db.getAccountById(999));
        EntryClass ghost = App.entry("Ghost", 100, 1, "x");
        ghost.setId(999);
        // Updating an id with no row changes 0 rows and leaves the existing row alone.
        assertEquals(0, db.updateAccounts(ghost));
        assertEquals(Arrays.asList("Cash"), accounts(db.getAllAccounts()));
    }
}
