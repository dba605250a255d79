/*
 * Runs the report screen end to end through the activity. It covers the default whole-year range,
 * the date chips and their previous/next steps, the per-table title lines, header-click sorting
 * and its stored direction, the date-preset popup, the name-filter popup, and the edit popup's
 * update and delete paths. setUp launches the activity and opens a DbContent on it. Each test adds
 * its rows before opening the report, so the newly built fragment reads them. The helpers read
 * tableLinearLayout, which holds three children per table, the first being its title row.
 */
package com.galrovex.myauditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    /**
     * Entries use the current year so the default whole-year range shows them.
     */
    private static final int YEAR = LocalDate.now().getYear();

    private MainActivity activity;
    private DbContent db;

    @Before
    public void setUp() {
        activity = App.launch();
        db = new DbContent(activity);
    }

    /**
     * Noon keeps entries clear of day boundaries when a range starts or ends on their day.
     */
    private long noon(int month, int day) {
        return App.millis(YEAR, month, day, 12, 0);
    }

    /** Entries of this year, with tags that a tag table sums above zero and an account that does not. */
    private void addEntries() {
        db.addAccounts(App.entry("Cash", noon(Calendar.MARCH, 6), 10, "food,travel"));
        db.addAccounts(App.entry("Bank", noon(Calendar.MARCH, 5), 40, "rent"));
        // The -5 refund makes food 10 - 5 = 5 and leaves account Refund at -5, which gets no
        // table.
        db.addAccounts(App.entry("Refund", noon(Calendar.MARCH, 7), -5, "food"));
        // Last year's row falls outside the default range; only the previous-year preset reaches
        // it.
        db.addAccounts(App.entry("Bank", App.millis(YEAR - 1, Calendar.JUNE, 1, 12, 0), 99, "old"));
    }

    private ReportFragment report() {
        return (ReportFragment) App.open(activity, R.id.navigation_report);
    }

    private ReportFragment shown() {
        return (ReportFragment) App.screen(activity);
    }

    /** Each table's title line ("Accounts 45.0", "food 5.0", ...) in the order shown. */
    private static List<String> titles(ReportFragment report) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < report.tableLinearLayout.getChildCount(); i++) {
            View child = report.tableLinearLayout.getChildAt(i);
            // Only a table's title row is a LinearLayout among tableLinearLayout's children.
            if (child instanceof LinearLayout) {
                titles.add(String.join(" ", App.texts(child)));
            }
        }
        return titles;
    }

    /** The rows of the table shown under title, one line of cells each. */
    private static List<String> rows(ReportFragment report, String title) {
        List<String> titles = titles(report);
        // Each table takes three children, the title first and its scroll view second, so the n-th
        // title's table is at 3n + 1. For example, "food 5.0" at index 3 is child 10.
        View scroll = report.tableLinearLayout.getChildAt(3 * titles.indexOf(title) + 1);
        return rows((TableLayout) ((HorizontalScrollView) scroll).getChildAt(0));
    }

    private static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // A row's cell texts joined by "|", e.g. a date|Bank|40.0|rent|n.
            rows.add(String.join("|", App.texts(table.getChildAt(i))));
        }
        return rows;
    }

    private static View header(TableLayout table, String label) {
        ViewGroup header = (ViewGroup) table.getChildAt(0);
        for (int i = 0; i < header.getChildCount(); i++) {
            // Header cells sit in row 0 and are matched by their label.
            if (((TextView) header.getChildAt(i)).getText().toString().equals(label)) {
                return header.getChildAt(i);
            }
        }
        throw new AssertionError("no header " + label);
    }

    private static String day(int month, int day) {
        // Calendar months count from 0 and LocalDate months from 1, hence + 1.
        return App.label(LocalDate.of(YEAR, month + 1, day));
    }

    private static AlertDialog popup(View opener) {
        App.click(opener);
        // The dialog that the click just opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int id) {
        App.click(dialog.findViewById(id));
    }

    @Test
    public void showsTheYearsEntriesAndATablePerNameWithATotalAboveZero() {
        addEntries();
        ReportFragment report = report();
        assertEquals(App.label(LocalDate.of(YEAR, 1, 1)), report.startDateChip.getText().toString());
        assertEquals(App.label(LocalDate.of(YEAR, 12, 31)), report.endDateChip.getText().toString());

        // Accounts totals 10 + 40 - 5 = 45. Refund (-5) has no table, and last year's 99 is out of
        // range; the names follow in alphabetical order.
        assertEquals(Arrays.asList("Accounts 45.0", "Bank 40.0", "Cash 10.0", "food 5.0", "rent 40.0", "travel 10.0"), titles(report));
        assertEquals(Arrays.asList("DATE|ACCOUNT|AMOUNT|TAG|NARRATION",
                day(Calendar.MARCH, 5) + "|Bank|40.0|rent|n",
                day(Calendar.MARCH, 6) + "|Cash|10.0|food,travel|n",
                day(Calendar.MARCH, 7) + "|Refund|-5.0|food|n"), rows(report, "Accounts 45.0"));
        // A tag table leaves out the TAG column, and an account table leaves out ACCOUNT.
        assertEquals(Arrays.asList("DATE|ACCOUNT|AMOUNT|NARRATION",
                day(Calendar.MARCH, 6) + "|Cash|10.0|n",
                day(Calendar.MARCH, 7) + "|Refund|-5.0|n"), rows(report, "food 5.0"));
        assertEquals(Arrays.asList("DATE|TAG|AMOUNT|NARRATION",
                day(Calendar.MARCH, 5) + "|rent|40.0|n"), rows(report, "Bank 40.0"));

        // Picking March 7 then stepping back moves the start to March 6. Picking March 5 then
        // stepping forward moves the end to March 6, which leaves only Cash's row.
        App.click(report.startDateChip);
        App.pickDate(YEAR, Calendar.MARCH, 7);
        App.click(report.startDatePrevTextButton);
        assertEquals(day(Calendar.MARCH, 6), report.startDateChip.getText().toString());
        App.click(report.endDateChip);
        App.pickDate(YEAR, Calendar.MARCH, 5);
        App.click(report.endDateNextTextButton);
        assertEquals(day(Calendar.MARCH, 6), report.endDateChip.getText().toString());
        assertEquals(Arrays.asList("Accounts 10.0", "Cash 10.0", "food 10.0", "travel 10.0"), titles(report));

        // The start moves to March 7 and the end to March 5, so no row fits and the accounts table
        // shows a "No data" row.
        App.click(report.startDateNextTextButton);
        App.click(report.endDatePrevTextButton);
        assertEquals(Arrays.asList("DATE|ACCOUNT|AMOUNT|TAG|NARRATION", "No data"), rows(report.accountTableLayout));
    }

    @Test
    public void headerClicksResortTheirTableAndAlternateTheAccountsOrder() {
        addEntries();
        db.addAccounts(App.entry("Bank", noon(Calendar.MARCH, 8), 2, "food"));
        ReportFragment report = report();
        TableLayout accounts = report.accountTableLayout;

        // In the accounts table, repeated clicks on one header alternate: ascending, descending,
        // then ascending again.
        App.click(header(accounts, "AMOUNT"));
        assertEquals(Arrays.asList("-5.0", "2.0", "10.0", "40.0"), column(accounts, 2));
        App.click(header(accounts, "AMOUNT"));
        assertEquals(Arrays.asList("40.0", "10.0", "2.0", "-5.0"), column(accounts, 2));
        App.click(header(accounts, "AMOUNT"));
        assertEquals(Arrays.asList("-5.0", "2.0", "10.0", "40.0"), column(accounts, 2));
        // After the third click, with the table showing ascending order, the stored value is
        // "desc".
        assertEquals("desc", PreferenceManager.getDefaultSharedPreferences(activity).getString("sortBy_amount", null));

        App.click(header(accounts, "ACCOUNT"));
        assertEquals(Arrays.asList("Bank", "Bank", "Cash", "Refund"), column(accounts, 1));
        App.click(header(accounts, "TAG"));
        assertEquals(Arrays.asList("food", "food", "food,travel", "rent"), column(accounts, 3));
        // Two clicks on DATE leave the newest date first.
        App.click(header(accounts, "DATE"));
        App.click(header(accounts, "DATE"));
        assertEquals(Arrays.asList(day(Calendar.MARCH, 8), day(Calendar.MARCH, 7), day(Calendar.MARCH, 6), day(Calendar.MARCH, 5)), column(accounts, 0));

        // A tag or account table sorts ascending by the clicked column.
        TableLayout bank = report.allTableLayout.get(0);
        // Bank's rows start in date order: rent on March 5, then food on March 8.
        assertEquals(Arrays.asList("rent", "food"), column(bank, 1));
        // Here each click sorts ascending with no alternation; clicking DATE brings the date order
        // back.
        App.click(header(bank, "AMOUNT"));
        assertEquals(Arrays.asList("2.0", "40.0"), column(bank, 2));
        App.click(header(bank, "TAG"));
        assertEquals(Arrays.asList("food", "rent"), column(bank, 1));
        App.click(header(bank, "DATE"));
        assertEquals(Arrays.asList("rent", "food"), column(bank, 1));
    }

    @Test
    public void datePresetsSetTheRangeAndCancelLeavesIt() {
        addEntries();
        ReportFragment report = report();
        AlertDialog dialog = popup(report.dateRangeTextButton);
        // A preset applies at once and closes the popup, leaving only last year's 99 row.
        click(dialog, R.id.prevYearDateChip);
        assertFalse(dialog.isShowing());
        assertEquals(App.label(LocalDate.of(YEAR - 1, 1, 1)), report.startDateChip.getText().toString());
        assertEquals(App.label(LocalDate.of(YEAR - 1, 12, 31)), report.endDateChip.getText().toString());
        assertEquals(Arrays.asList("Accounts 99.0", "Bank 99.0", "old 99.0"), titles(report));

        // Both cancel controls close the popup and keep the range and the tables.
        for (int control : new int[] {R.id.cancelTextButton, R.id.labelbtncancelimg}) {
            dialog = popup(report.dateRangeTextButton);
            click(dialog, control);
            assertFalse(dialog.isShowing());
            assertEquals(App.label(LocalDate.of(YEAR - 1, 1, 1)), report.startDateChip.getText().toString());
            assertEquals(Arrays.asList("Accounts 99.0", "Bank 99.0", "old 99.0"), titles(report));
        }
    }

    @Test
    public void defaultRangeAndEachPresetSpanWholeDaysFromTheFirstToTheLastDay() {
        ReportFragment report = report();
        LocalDate today = LocalDate.now();
        // The default range runs from the first millisecond of January 1 to the last millisecond
        // of December 31.
        assertEquals(App.start(LocalDate.of(YEAR, 1, 1)), report.startCalendar.getTimeInMillis());
        assertEquals(App.end(LocalDate.of(YEAR, 12, 31)), report.endCalendar.getTimeInMillis());
        // getValue() is 1 for Monday through 7 for Sunday, so % 7 counts days back to Sunday:
        // Wednesday 3 goes back 3, and Sunday 7 % 7 = 0 stays.
        LocalDate sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        LocalDate month = today.withDayOfMonth(1);
        LocalDate year = today.withDayOfYear(1);
        Object[][] presets = {
                {R.id.todayDateChip, today, today},
                {R.id.thisWeekDateChip, sunday, sunday.plusDays(6)},
                {R.id.prevWeekDateChip, sunday.minusDays(7), sunday.minusDays(1)},
                {R.id.thisMonthDateChip, month, month.plusMonths(1).minusDays(1)},
                {R.id.prevMonthDateChip, month.minusMonths(1), month.minusDays(1)},
                {R.id.thisYearDateChip, year, year.plusYears(1).minusDays(1)},
                {R.id.prevYearDateChip, year.minusYears(1), year.minusDays(1)}};
        assertEquals(DayOfWeek.SUNDAY, sunday.getDayOfWeek());
        for (Object[] preset : presets) {
            // A fresh popup each time, since picking a preset closes it.
            click(popup(report.dateRangeTextButton), (Integer) preset[0]);
            assertEquals(App.start((LocalDate) preset[1]), report.startCalendar.getTimeInMillis());
            assertEquals(App.end((LocalDate) preset[2]), report.endCalendar.getTimeInMillis());
        }
    }

    private static CheckBox box(AlertDialog dialog, String name) {
        ViewGroup names = dialog.findViewById(R.id.accountNameListLinearLayout);
        for (int i = 0; i < names.getChildCount(); i++) {
            // Each checkbox in the filter list is labelled with one account or tag name.
            if (((CheckBox) names.getChildAt(i)).getText().toString().equals(name)) {
                return (CheckBox) names.getChildAt(i);
            }
        }
        throw new AssertionError("no box " + name);
    }

    @Test
    public void filterShowsOnlyTheChosenNamesOrAllWhenNoneIsChosen() {
        addEntries();
        ReportFragment report = report();
        AlertDialog dialog = popup(report.filterTextButton);
        // "old" and "Refund" are listed although the report shows no table for them.
        assertEquals(Arrays.asList("Show Accounts table", "Check all", "Bank", "Cash", "Refund", "food", "travel", "old", "rent"),
                App.texts(dialog.findViewById(R.id.filterScrollView)));
        // Every name starts checked.
        assertEquals(true, box(dialog, "old").isChecked());
        // After two clicks on Check all, no box is checked.
        App.click(dialog.findViewById(R.id.checkAllFilterCheckbox));
        App.click(dialog.findViewById(R.id.checkAllFilterCheckbox));
        assertFalse(box(dialog, "Bank").isChecked());
        App.click(box(dialog, "Bank"));
        App.click(box(dialog, "food"));
        click(dialog, R.id.okTextButton);
        assertFalse(dialog.isShowing());
        // With only Bank and food chosen, only their tables show; the Accounts table still totals
        // every row, 45.0.
        assertEquals(Arrays.asList("Accounts 45.0", "Bank 40.0", "food 5.0"), titles(report));

        dialog = popup(report.filterTextButton);
        // The previous choice is restored when the popup opens again.
        assertEquals(true, box(dialog, "food").isChecked());
        assertFalse(box(dialog, "Cash").isChecked());
        // Unchecking this box hides the Accounts table.
        App.click(dialog.findViewById(R.id.showAccountTableCheckbox));
        click(dialog, R.id.okTextButton);
        assertEquals(Arrays.asList("Bank 40.0", "food 5.0"), titles(report));

        dialog = popup(report.filterTextButton);
        // Unchecking the last two chosen names leaves none chosen, which shows every name's table
        // again; Accounts stays hidden.
        App.click(box(dialog, "Bank"));
        App.click(box(dialog, "food"));
        click(dialog, R.id.okTextButton);
        assertEquals(Arrays.asList("Bank 40.0", "Cash 10.0", "food 5.0", "rent 40.0", "travel 10.0"), titles(report));
    }

    @Test
    public void editPopupUpdatesOrDeletesTheEntryAndRebuildsTheReport() {
        addEntries();
        TableLayout accounts = report().accountTableLayout;
        // Bank's March 5 row is the first data row, child 1, in the default date order.
        int bankId = db.getAllAccountsByDate(noon(Calendar.MARCH, 5)).get(0).getId();
        App.click(accounts.getChildAt(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> fields = new ArrayList<>();
        for (int id : new int[] {R.id.dateChip, R.id.amountEditText, R.id.accountNameEditText, R.id.tagEditText, R.id.narrationEditText}) {
            fields.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList(day(Calendar.MARCH, 5), "40.0", "Bank", "rent", "n"), fields);

        // Picking March 10 then stepping back gives March 9. The stored time is the start of that
        // day, not noon.
        App.click(dialog.findViewById(R.id.dateChip));
        App.pickDate(YEAR, Calendar.MARCH, 10);
        click(dialog, R.id.datePrevTextButton);
        ((TextView) dialog.findViewById(R.id.amountEditText)).setText("25");
        ((TextView) dialog.findViewById(R.id.tagEditText)).setText("rent,home");
        click(dialog, R.id.updateTextButton);
        assertFalse(dialog.isShowing());
        EntryClass bank = db.getAccountById(bankId);
        assertEquals(25, bank.getAmount(), 0);
        assertEquals("rent,home", bank.getTag());
        assertEquals(App.start(LocalDate.of(YEAR, 3, 9)), bank.getTimestamp());
        // Accounts becomes 10 + 25 - 5 = 30, and the new tag home gets its own 25.
        assertEquals(Arrays.asList("Accounts 30.0", "Bank 25.0", "Cash 10.0", "food 5.0", "home 25.0", "rent 25.0", "travel 10.0"), titles(shown()));

        accounts = shown().accountTableLayout;
        // In date order, child 3 is now Bank's March 9 row, after Cash and Refund.
        App.click(accounts.getChildAt(3));
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.deleteTextButton);
        // Delete first asks in a second dialog; only its positive button removes the row.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertNull(db.getAccountById(bankId));
        // With Bank gone: Accounts 10 - 5 = 5, and the Bank, rent and home tables disappear.
        assertEquals(Arrays.asList("Accounts 5.0", "Cash 10.0", "food 5.0", "travel 10.0"), titles(shown()));
    }

    @Test
    public void aClearedAmountStopsAnUpdateButNotADelete() {
        addEntries();
        int bankId = db.getAllAccountsByDate(noon(Calendar.MARCH, 5)).get(0).getId();
        App.click(report().accountTableLayout.getChildAt(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.amountEditText)).setText("");
        click(dialog, R.id.updateTextButton);
        assertEquals("Amount is not a number.", ShadowToast.getTextOfLatestToast());
        assertEquals(40, db.getAccountById(bankId).getAmount(), 0);

        // Delete does not read the amount field, so the row is still removed.
        click(dialog, R.id.deleteTextButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertNull(db.getAccountById(bankId));
    }

    private static List<String> column(TableLayout table, int index) {
        List<String> cells = new ArrayList<>();
        // Skips the header row (index 0); "\\|" escapes the pipe, which is special in a regular
        // expression.
        for (String row : rows(table).subList(1, table.getChildCount())) {
            cells.add(row.split("\\|")[index]);
        }
        return cells;
    }
}
