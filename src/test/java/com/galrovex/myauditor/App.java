package com.galrovex.myauditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Test helper: drives the app the way a user does, from the launcher activity.
 */
final class App {
    private App() {
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps an item of the bottom navigation and returns the screen it shows. */
    static Fragment open(MainActivity activity, int navigationId) {
        click(activity.findViewById(navigationId));
        return screen(activity);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Sets the date picker that the last click opened and presses its OK button. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** The first millisecond of date. */
    static long start(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The last millisecond of date. */
    static long end(LocalDate date) {
        return start(date.plusDays(1)) - 1;
    }

    /** The app's date label, e.g. "Tue Mar 5, 2024". */
    static String label(LocalDate date) {
        return date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " "
                + date.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " "
                + date.getDayOfMonth() + ", " + date.getYear();
    }

    static EntryClass entry(String accountName, long timestamp, double amount, String tag) {
        EntryClass entry = new EntryClass();
        entry.setAccountName(accountName);
        entry.setTimestamp(timestamp);
        entry.setAmount(amount);
        entry.setTag(tag);
        entry.setNarration("n");
        return entry;
    }

    /** The text of every TextView below root, depth first. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
