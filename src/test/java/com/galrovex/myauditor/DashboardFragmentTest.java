/*
 * Checks the dashboard's card list through the running activity. It first sees the empty state,
 * then a TOTAL card followed by one card per account and per tag, each card holding today,
 * this-month and this-year sums. The second test checks that each of those sums includes its first
 * and last millisecond and excludes the milliseconds just outside.
 */
package com.galrovex.myauditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    /**
     * The dashboard tab is opened again on each call, so a newly built fragment reads rows added
     * since the last call.
     */
    private static LinearLayout cards(MainActivity activity) {
        return ((DashboardFragment) App.open(activity, R.id.navigation_dashboard)).cardLinearLayout;
    }

    @Test
    public void showsTotalsThenOneCardPerTagAndAccount() {
        MainActivity activity = App.launch();
        List<String> empty = App.texts(cards(activity));
        // With no rows, a "No Data" line comes before a TOTAL card whose three sums are all 0.0.
        assertEquals(Arrays.asList("No Data", "TOTAL", "Today", "This Month", "This Year", "0.0", "0.0", "0.0"), empty);

        long now = System.currentTimeMillis();
        DbContent db = new DbContent(activity);
        db.addAccounts(App.entry("cash", now, 10, "food,travel"));
        db.addAccounts(App.entry("Bank", now, 40, "rent"));

        LinearLayout cards = cards(activity);
        // Names come in alphabetical order after TOTAL. The tag "food,travel" is split, so food
        // and travel each get the full 10.
        assertEquals(Arrays.asList("TOTAL", "Today", "This Month", "This Year", "50.0", "50.0", "50.0",
                "Bank", "Today", "This Month", "This Year", "40.0", "40.0", "40.0",
                "cash", "Today", "This Month", "This Year", "10.0", "10.0", "10.0",
                "food", "Today", "This Month", "This Year", "10.0", "10.0", "10.0",
                "rent", "Today", "This Month", "This Year", "40.0", "40.0", "40.0",
                "travel", "Today", "This Month", "This Year", "10.0", "10.0", "10.0"), App.texts(cards));
        // Tag cards lead with the tag icon; account cards with their name alone.
        ViewGroup foodCard = (ViewGroup) ((ViewGroup) cards.getChildAt(3)).getChildAt(0);
        // The fourth card (index 3) is food; the first view in its header is an image.
        assertTrue(((ViewGroup) foodCard.getChildAt(0)).getChildAt(0) instanceof ImageView);
        ViewGroup bankCard = (ViewGroup) ((ViewGroup) cards.getChildAt(1)).getChildAt(0);
        assertEquals("Bank", App.texts(bankCard.getChildAt(0)).get(0));
    }

    @Test
    public void todayMonthAndYearSumsIncludeTheirFirstAndLastMillisecond() {
        MainActivity activity = App.launch();
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1);
        LocalDate year = today.withDayOfYear(1);
        // Inclusive millisecond bounds for today, this month and this year, built with App.start
        // and App.end.
        long[][] ranges = {
                {App.start(today), App.end(today)},
                {App.start(month), App.end(month.plusMonths(1).minusDays(1))},
                {App.start(year), App.end(year.plusYears(1).minusDays(1))}};

        DbContent db = new DbContent(activity);
        long[] sums = new long[3];
        long amount = 1;
        for (long[] range : ranges) {
            // For each range: one millisecond before it, its first, its last, and one millisecond
            // after it.
            for (long timestamp : new long[] {range[0] - 1, range[0], range[1], range[1] + 1}) {
                db.addAccounts(App.entry("A", timestamp, amount, "t"));
                for (int i = 0; i < 3; i++) {
                    if (timestamp >= ranges[i][0] && timestamp <= ranges[i][1]) {
                        sums[i] += amount;
                    }
                }
                // Doubling the amount (1, 2, 4, 8, ...) gives each entry its own bit, so a wrongly
                // counted or missed entry always changes a sum. Of today's first four, only 2 and
                // 4 fall inside today.
                amount *= 2;
            }
        }

        LinearLayout cards = cards(activity);
        List<String> expected = Arrays.asList(String.valueOf((double) sums[0]), String.valueOf((double) sums[1]), String.valueOf((double) sums[2]));
        // Every entry uses account A and tag t, so the TOTAL, A and t cards must all show the same
        // three sums.
        for (int child = 0; child < 3; child++) {
            List<String> texts = App.texts(cards.getChildAt(child));
            // A card's last three texts are its today, month and year sums.
            assertEquals(expected, texts.subList(texts.size() - 3, texts.size()));
        }
    }
}
