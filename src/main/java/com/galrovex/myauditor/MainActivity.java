/*
 * Shows one screen at a time in fragment_container and swaps in a newly built fragment on each
 * bottom-navigation tap. The options menu writes the entries to a CSV file through DbContent and
 * reports the result in a toast.
 */
package com.galrovex.myauditor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Launcher activity. fragment_container holds one of the three screens, picked with the bottom
 * navigation and starting on the dashboard; the options menu runs the CSV export.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Each tap builds a new fragment, so the screen rereads its data. Any item other than
        // transaction or report shows the dashboard.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment;
                if (item.getItemId() == R.id.navigation_transaction) {
                    fragment = new TransactionFragment();
                } else if (item.getItemId() == R.id.navigation_report) {
                    fragment = new ReportFragment();
                } else {
                    fragment = new DashboardFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                // Returning true lets the tapped item show as selected.
                return true;
            }
        });

        // Only on a fresh start: after a recreation the fragment manager restores the previous
        // screen, and adding the dashboard again would replace it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new DashboardFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item goes to the default handling.
        if (item.getItemId() != R.id.export) {
            return super.onOptionsItemSelected(item);
        }
        // exportCursor returns the written file's path, or null when the write fails, for example
        // when a folder stands where the file should go.
        String filePath = new DbContent(this).exportCursor();
        if (filePath != null) {
            Toast.makeText(this, "Exported to " + filePath, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Export failed.", Toast.LENGTH_LONG).show();
        }
        // True marks the export item as handled.
        return true;
    }
}
