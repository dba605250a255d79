/*
 * Drives the launcher activity. It starts on the dashboard, each navigation item shows its screen,
 * and the export menu item writes the CSV newest first into the public Downloads folder and toasts
 * the path. A folder blocking that path makes the toast report failure.
 */
package com.galrovex.myauditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnDashboardReachesEveryScreenAndExportsNewestFirst() throws Exception {
        MainActivity activity = App.launch();
        assertTrue(App.screen(activity) instanceof DashboardFragment);
        assertTrue(App.open(activity, R.id.navigation_transaction) instanceof TransactionFragment);
        assertTrue(App.open(activity, R.id.navigation_report) instanceof ReportFragment);
        assertTrue(App.open(activity, R.id.navigation_dashboard) instanceof DashboardFragment);

        DbContent db = new DbContent(activity);
        db.addAccounts(App.entry("Cash", App.millis(2024, Calendar.MARCH, 5, 9, 0), 12.5, "food,travel"));
        db.addAccounts(App.entry("Bank", App.millis(2024, Calendar.MARCH, 6, 9, 0), 40, "rent"));

        // Goes through onOptionsItemSelected, like a user tapping the menu item.
        shadowOf(activity).clickMenuItem(R.id.export);
        String toast = ShadowToast.getTextOfLatestToast();
        // Passing the toast as the message shows its actual text if the check fails.
        assertTrue(toast, toast.startsWith("Exported to "));
        // The file path is the toast text after its fixed prefix.
        File file = new File(toast.substring("Exported to ".length()));

        LocalDate today = LocalDate.now();
        // The expected name is short weekday, day of month, short month and year, all lowercased,
        // then ".csv".
        String name = (today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + today.getDayOfMonth()
                + today.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + today.getYear() + ".csv").toLowerCase();
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name), file);
        // Commas inside a tag are written as semicolons; 12.5 keeps its fraction, while 40 has
        // none.
        assertEquals(Arrays.asList("Date,Account,Amount,Tag,Narration",
                "Wed Mar-6-2024,Bank,40,rent,n",
                "Tue Mar-5-2024,Cash,12.5,food;travel,n"), Files.readAllLines(file.toPath()));

        // A folder where the file should go makes the write fail, and the user is told so.
        file.delete();
        file.mkdir();
        shadowOf(activity).clickMenuItem(R.id.export);
        assertEquals("Export failed.", ShadowToast.getTextOfLatestToast());
    }
}
