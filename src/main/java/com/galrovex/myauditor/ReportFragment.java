/*
 * Builds a report screen of ledger entries that fall between a start and an end date. It shows one
 * "Accounts" table of every entry with its total, followed by one table per tag and per account
 * name. Every change of range ends in updateDate, whether it comes from a date picker, a one-day
 * step button or a preset in the date range popup. updateDate relabels the two date chips and
 * calls updateTable, which empties tableLinearLayout, renders the accounts table and then runs
 * updateTags to render each per-name table through renderTagTable. startCalendar, endCalendar,
 * selectedFilter and showAccountTable are the shared state these methods read; the popups write
 * them before calling updateDate. Tapping an accounts row opens an edit popup that updates or
 * deletes the entry through DbContent and then detaches and reattaches the fragment, so
 * onCreateView runs again.
 */
package com.galrovex.myauditor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Keeps its views, range bounds and filter state in fields so that the listeners created in
 * onCreateView and the popups can reach them later. Each redraw builds new row and heading views
 * rather than reusing old ones.
 */
public class ReportFragment extends Fragment {

    Button filterTextButton;

    Button dateRangeTextButton;

    Chip startDateChip;
    Button  startDatePrevTextButton;
    Button  startDateNextTextButton;
    Chip endDateChip;
    Button  endDatePrevTextButton;
    Button  endDateNextTextButton;

    TextView startDateTextView;
    TextView endDateTextView;

    /**
     * Lower bound of the report range, passed as milliseconds to every range query. Each path that
     * sets it leaves the time at 00:00:00.000, either by zeroing fields on this object or by
     * replacing it with a new Calendar built the same way.
     */
    Calendar startCalendar;
    /**
     * Upper bound of the range, kept at 23:59:59.999 of its day in the same ways, so an entry
     * stamped at any time on the last day still falls inside the range passed to the queries.
     */
    Calendar endCalendar;

    /**
     * Date of the entry open in the edit popup. That popup's chip, step buttons, save and delete
     * all share it, and it is reassigned each time the popup opens or a date is picked.
     */
    Calendar editCalendar;
    Typeface font;

    /**
     * Holds the most recently created picker; each chip tap builds a new one and overwrites this
     * field.
     */
    DatePickerDialog datepicker;
    /**
     * Indexed directly by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    String[] monthLetters = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 for SUNDAY to 7 for SATURDAY, so
     * index 0 only pads the array; a Monday gives 2 and reads "Mon".
     */
    String[] weekLetters = {"Sun","Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

    /**
     * Holds every table on screen; updateTable empties it and the render methods append a heading,
     * a horizontal scroll view and a border view for each table they show.
     */
    LinearLayout tableLinearLayout;

    DbContent dbContent;
    /**
     * The accounts table currently attached to the screen. The header sort listeners refill this
     * same object so that the new rows appear without rebuilding its containers.
     */
    TableLayout accountTableLayout;
    /**
     * Per-name tables in the order updateTags created them. The index written into each tag-table
     * header is that table's position in this list, which is how the header listeners find the
     * table to redraw.
     */
    ArrayList<TableLayout> allTableLayout;

    /**
     * When false, renderAccountTable clears the table and returns before attaching anything. The
     * filter popup's checkbox sets it.
     */
    boolean showAccountTable = true;

    /**
     * Names ticked in the filter popup. Empty means no filtering: renderTagTable skips a name only
     * when this list is non-empty and the name is absent from it.
     */
    ArrayList<String> selectedFilter = new ArrayList<>();

    /**
     * Checkboxes of the last filter popup, which the next popup reads to restore ticks by label
     * text. It is empty only before the first popup, which then ticks every name.
     */
    ArrayList<MaterialCheckBox> previousCheckBoxes = new ArrayList<>();
    /**
     * Inflates the layout, sets the default range to the whole current calendar year, wires every
     * chip and step button, then calls updateDate once so the chips and tables are filled before
     * the view is returned. It runs again whenever the edit popup detaches and reattaches this
     * fragment, which resets the range to the current year and starts allTableLayout empty again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_report, container, false);

        // Loaded on each onCreateView call; every view this fragment creates later, rows and
        // headings included, uses this typeface.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansregular.ttf");

        // Start date set to Jan 1
        startCalendar = Calendar.getInstance();
        // The day and month change and the time goes to 00:00:00.000; the year is kept.
        startCalendar.set(Calendar.DAY_OF_MONTH,1);
        startCalendar.set(Calendar.MONTH,Calendar.JANUARY);
        // HOUR is the 12-hour field, so HOUR 0 together with AM_PM set to AM on the next line
        // gives midnight; setting HOUR alone would keep the current AM or PM.
        startCalendar.set(Calendar.HOUR,0);
        startCalendar.set(Calendar.AM_PM,Calendar.AM);
        startCalendar.set(Calendar.MINUTE,0);
        startCalendar.set(Calendar.SECOND,0);
        startCalendar.set(Calendar.MILLISECOND,0);


        // End date set to Dec 31
        endCalendar = Calendar.getInstance();
        // Fields set this way are resolved together on the next read. Setting 31 before December
        // therefore does not first clamp against the current month's length. The year is kept and
        // the time goes to 23:59:59.999.
        endCalendar.set(Calendar.DAY_OF_MONTH,31);
        endCalendar.set(Calendar.MONTH,Calendar.DECEMBER);
        // getActualMaximum(Calendar.HOUR) is 11 for this 12-hour field, which with PM gives 23:00.
        // The maxima of 59, 59 and 999 for minute, second and millisecond then complete
        // 23:59:59.999.
        endCalendar.set(Calendar.HOUR,endCalendar.getActualMaximum(Calendar.HOUR));
        endCalendar.set(Calendar.AM_PM,Calendar.PM);
        endCalendar.set(Calendar.MINUTE,endCalendar.getActualMaximum(Calendar.MINUTE));
        endCalendar.set(Calendar.SECOND,endCalendar.getActualMaximum(Calendar.SECOND));
        endCalendar.set(Calendar.MILLISECOND,endCalendar.getActualMaximum(Calendar.MILLISECOND));

        dateRangeTextButton = v.findViewById(R.id.dateRangeTextButton);
        filterTextButton = v.findViewById(R.id.filterTextButton);

        // Start date
        startDateChip = v.findViewById(R.id.startDateChip);
        startDateChip.setTypeface(font, Typeface.NORMAL);
        // End date
        endDateChip = v.findViewById(R.id.endDateChip);
        endDateChip.setTypeface(font, Typeface.NORMAL);

        // Start date
        startDateTextView = v.findViewById(R.id.startDateTextView);
        startDateTextView.setTypeface(font, Typeface.NORMAL);
        // End date
        endDateTextView = v.findViewById(R.id.endDateTextView);
        endDateTextView.setTypeface(font, Typeface.NORMAL);

        // Start date to next
        startDateNextTextButton = v.findViewById(R.id.startDateNextTextButton);
        startDateNextTextButton.setTypeface(font, Typeface.NORMAL);
        // End date to next
        endDateNextTextButton = v.findViewById(R.id.endDateNextTextButton);
        endDateNextTextButton.setTypeface(font, Typeface.NORMAL);

        // Start date to previous
        startDatePrevTextButton = v.findViewById(R.id.startDatePrevTextButton);
        startDatePrevTextButton.setTypeface(font, Typeface.NORMAL);
        // End date to previous
        endDatePrevTextButton = v.findViewById(R.id.endDatePrevTextButton);
        endDatePrevTextButton.setTypeface(font, Typeface.NORMAL);

        tableLinearLayout = v.findViewById(R.id.tableLinearLayout);

        // Every query and write in this fragment, the popups included, goes through this one
        // instance.
        dbContent = new DbContent(getActivity());

        // Starts empty on each onCreateView call; updateTags appends one table per name on every
        // redraw.
        allTableLayout = new ArrayList<>();


        // The two popups change the shared state and call updateDate themselves; these listeners
        // only open them.
        filterTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        dateRangeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateRangePopup();
            }
        });

        // The picker opens on today's date, not on the current start date, and the chosen day
        // replaces only the start of the range.
        startDateChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                datepicker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Day, time, month and year are all set before updateDate reads
                                // the calendar, so Calendar resolves them together; picking the
                                // 31st while the calendar still holds a 30-day month does not
                                // spill into the following month.
                                startCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                                startCalendar.set(Calendar.HOUR,0);
                                startCalendar.set(Calendar.AM_PM,Calendar.AM);
                                startCalendar.set(Calendar.MINUTE,0);
                                startCalendar.set(Calendar.SECOND,0);
                                startCalendar.set(Calendar.MILLISECOND,0);
                                startCalendar.set(Calendar.MONTH,monthOfYear);
                                startCalendar.set(Calendar.YEAR,year);
                                updateDate();
                            }
                        }, mYear, mMonth, mDay);
                datepicker.show();
            }
        });

        // Works like the start picker, but sets the time to 23:59:59.999 so the whole chosen day
        // is included.
        endDateChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                datepicker = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                endCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                                endCalendar.set(Calendar.HOUR,endCalendar.getActualMaximum(Calendar.HOUR));
                                endCalendar.set(Calendar.AM_PM,Calendar.PM);
                                endCalendar.set(Calendar.MINUTE,endCalendar.getActualMaximum(Calendar.MINUTE));
                                endCalendar.set(Calendar.SECOND,endCalendar.getActualMaximum(Calendar.SECOND));
                                endCalendar.set(Calendar.MILLISECOND,endCalendar.getActualMaximum(Calendar.MILLISECOND));
                                endCalendar.set(Calendar.MONTH,monthOfYear);
                                endCalendar.set(Calendar.YEAR,year);

                                updateDate();
                            }
                        }, mYear, mMonth, mDay);
                datepicker.show();
            }
        });

        startDateNextTextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // add rolls over the ends of months and years, so stepping forward from Dec 31
                // gives Jan 1 of the next year; the time of day is untouched, so the start stays
                // at midnight.
                startCalendar.add(Calendar.DATE,1);
                updateDate();
            }
        });

        startDatePrevTextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stepping back from Mar 1 gives the last day of February, the 28th or 29th as the
                // year has it.
                startCalendar.add(Calendar.DATE,-1);
                updateDate();
            }
        });

        // End date

        endDateNextTextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The end keeps its 23:59:59.999 time across these one-day steps.
                endCalendar.add(Calendar.DATE,1);
                updateDate();
            }
        });

        endDatePrevTextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                endCalendar.add(Calendar.DATE,-1);
                updateDate();
            }
        });


        // Fills the chips and builds the tables once, before the view is shown.
        updateDate();
        return v;
    }


    /**
     * Formats both bounds as weekday, month abbreviation, day and year, then calls updateTable.
     * Any change of range or filter has to pass through here for the screen to redraw.
     */
    public void updateDate(){
        // Start date
        String startCalText = weekLetters[startCalendar.get(Calendar.DAY_OF_WEEK)]+" "+monthLetters[startCalendar.get(Calendar.MONTH)]+" "+startCalendar.get(Calendar.DAY_OF_MONTH)+", "+startCalendar.get(Calendar.YEAR);
        startDateChip.setText(startCalText);

        // End date
        String endCalText = weekLetters[endCalendar.get(Calendar.DAY_OF_WEEK)]+" "+monthLetters[endCalendar.get(Calendar.MONTH)]+" "+endCalendar.get(Calendar.DAY_OF_MONTH)+", "+endCalendar.get(Calendar.YEAR);
        endDateChip.setText(endCalText);

        // Redraws last, after both chips show the new range.
        updateTable();
    }

    /**
     * Rebuilds every table for the current range. Removing all views first is what lets the render
     * methods simply append; without it each redraw would stack new tables under the old ones.
     */
    public void updateTable(){

        // Render accounts table
        tableLinearLayout.removeAllViews();
        // A full redraw always starts the accounts table in ascending timestamp order, whatever
        // order the header taps have saved in preferences.
        List<EntryClass> dataList = dbContent.getAllAccountsByDateRange(startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(),"timestamp","ASC");
        // A fresh TableLayout on every redraw; fromSort false tells renderAccountTable to attach
        // it with its heading to tableLinearLayout.
        TableLayout tableLayout = new TableLayout(getActivity());

        renderAccountTable(tableLayout,dataList,false);
        // Remembered so the header sort listeners can refill this table in place.
        accountTableLayout = tableLayout;

        // Render tags table [tag name - row]
        updateTags();
    }

    /**
     * Fills tableLayout with a five-column header (DATE, ACCOUNT, AMOUNT, TAG, NARRATION), one row
     * per entry and a heading with the summed amount. With fromSort false it also attaches the
     * heading, a horizontal scroll view holding the table and a border view to tableLinearLayout.
     * With fromSort true the table is already on screen, so only its rows are replaced, and the
     * heading and scroll view built here are dropped while the attached ones stay.
     */
    public void renderAccountTable(TableLayout tableLayout , List<EntryClass> dataList , boolean fromSort){

        // Cleared before the showAccountTable check so that a hidden table is left empty rather
        // than holding old rows.
        tableLayout.removeAllViews();

        if(!showAccountTable) return;

        LinearLayout.LayoutParams tableScrollParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Lets the five columns scroll sideways when they are wider than the screen.
        HorizontalScrollView accountHorizontalScrollView = new HorizontalScrollView(getActivity());
        accountHorizontalScrollView.setLayoutParams(tableScrollParam);

        // Table
        FrameLayout.LayoutParams tableParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableParam);
        // Spreads any spare width across all columns.
        tableLayout.setStretchAllColumns(true);

        // Row
        TableLayout.LayoutParams tableRowParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow htableRow = new TableRow(getActivity());
        htableRow.setLayoutParams(tableRowParam);
        TextView htimestampTV;
        TextView haccountnameTV;
        TextView hamountTV;
        TextView htagTV;
        TextView hnarrationTV;
        htableRow.setPadding(5,10,5,10);

        htimestampTV = new TextView(getActivity());
        htimestampTV.setPadding(5,0,5,0);
        htimestampTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        htimestampTV.setTypeface(font, Typeface.BOLD);

        haccountnameTV = new TextView(getActivity());
        haccountnameTV.setPadding(5,0,5,0);
        haccountnameTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        haccountnameTV.setTypeface(font, Typeface.BOLD);

        hamountTV = new TextView(getActivity());
        hamountTV.setPadding(5,0,5,0);
        hamountTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        hamountTV.setTypeface(font, Typeface.BOLD);

        htagTV = new TextView(getActivity());
        htagTV.setPadding(5,0,5,0);
        htagTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        htagTV.setTypeface(font, Typeface.BOLD);

        hnarrationTV = new TextView(getActivity());
        hnarrationTV.setPadding(5,0,5,0);
        hnarrationTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        hnarrationTV.setTypeface(font, Typeface.BOLD);

        htimestampTV.setText("DATE");
        // Each tap runs the query with the order stored before the flip and saves the opposite
        // order for the next tap. With nothing saved yet, the first tap reads "asc", saves "desc"
        // and shows ascending; the second reads "desc", saves "asc" and shows descending.
        htimestampTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    String timestampSort = prefs.getString("sortBy_timestamp","asc");

                    if(timestampSort.equals("asc")){
                        editor.putString("sortBy_timestamp","desc");
                    }

                    if(timestampSort.equals("desc")){
                        editor.putString("sortBy_timestamp","asc");
                    }

                    // Each header has its own preference key, so each column keeps its own next
                    // order, and that order outlives the fragment.
                    editor.commit();

                    List<EntryClass> dataList = dbContent.getAllAccountsByDateRange(startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(),"timestamp", timestampSort);
                    // Refills the table on screen in place; fromSort true keeps renderAccountTable
                    // from attaching a second copy below it.
                    renderAccountTable(accountTableLayout,dataList,true);
                }catch(Exception e){
                }

            }
        });
        haccountnameTV.setText("ACCOUNT");
        // Same toggle as DATE, under its own key, passing "accountname" as the sort column.
        haccountnameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    String accountnameSort = prefs.getString("sortBy_accountname","asc");

                    if(accountnameSort.equals("asc")){
                        editor.putString("sortBy_accountname","desc");
                    }

                    if(accountnameSort.equals("desc")){
                        editor.putString("sortBy_accountname","asc");
                    }

                    editor.commit();

                    List<EntryClass> dataList = dbContent.getAllAccountsByDateRange(startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(),"accountname", accountnameSort);
                    renderAccountTable(accountTableLayout,dataList,true);
                }catch(Exception e){
                }

            }
        });
        hamountTV.setText("AMOUNT");
        // Same toggle under its own key, passing "amount" as the sort column.
        hamountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    String amountSort = prefs.getString("sortBy_amount","asc");

                    if(amountSort.equals("asc")){
                        editor.putString("sortBy_amount","desc");
                    }

                    if(amountSort.equals("desc")){
                        editor.putString("sortBy_amount","asc");
                    }

                    editor.commit();

                    List<EntryClass> dataList = dbContent.getAllAccountsByDateRange(startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(), "amount", amountSort);
                    renderAccountTable(accountTableLayout,dataList,true);
                }catch(Exception e){
                }

            }
        });
        htagTV.setText("TAG");
        // Same toggle under its own key, passing "tag" as the sort column.
        htagTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = prefs.edit();
                    String tagSort = prefs.getString("sortBy_tag","asc");

                    if(tagSort.equals("asc")){
                        editor.putString("sortBy_tag","desc");
                    }

                    if(tagSort.equals("desc")){
                        editor.putString("sortBy_tag","asc");
                    }

                    editor.commit();

                    List<EntryClass> dataList = dbContent.getAllAccountsByDateRange(startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(), "tag", tagSort);
                    renderAccountTable(accountTableLayout,dataList,true);
                }catch(Exception e){
                }

            }
        });
        // NARRATION gets no listener, so this column has no sort.
        hnarrationTV.setText("NARRATION");

        htableRow.addView(htimestampTV);
        htableRow.addView(haccountnameTV);
        htableRow.addView(hamountTV);
        htableRow.addView(htagTV);
        htableRow.addView(hnarrationTV);
        htableRow.setBackgroundResource(R.color.colorHdrRowBg);
        tableLayout.addView(htableRow);



        // An empty list gets one "No data" row across the table; the loop below then adds nothing
        // and the total stays 0.0.
        if(dataList.size() ==0 ){

            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(tableRowParam);
            tableRow.setPadding(5,10,5,10);
            TextView timestampTV;

            // Date
            timestampTV = new TextView(getActivity());
            TableRow.LayoutParams textviewParam= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
            // A span of 5 matches the five header cells, so the message runs across the whole
            // table.
            textviewParam.span = 5;
            timestampTV.setLayoutParams(textviewParam);
            timestampTV.setPadding(5,0,5,0);
            timestampTV.setTextColor(getResources().getColor(R.color.colorText));
            timestampTV.setTypeface(font, Typeface.NORMAL);
            timestampTV.setText("No data");
            tableRow.addView(timestampTV);

            tableRow.setBackgroundResource(R.color.colorEvenRowBg);
            tableLayout.addView(tableRow);


        }

        // Sum of every amount shown, kept as a double; an empty list leaves 0.0 in the heading.
        double totalAmount = 0;
        // Alternates row colours, starting with the odd-row colour on the first entry.
        boolean odd = true;
        for(EntryClass dataObj:dataList) {

            long timestamp = dataObj.getTimestamp();
            String accountName = dataObj.getAccountName();
            double amount = dataObj.getAmount();
            String tag = dataObj.getTag();
            String narration = dataObj.getNarration();
            int id = dataObj.getId();

            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(tableRowParam);
            // The entry id travels on the row as its tag, and the click listener reads it back
            // with toString and parseInt, so a row for id 42 opens showEditPopup(42).
            tableRow.setTag(id);
            tableRow.setPadding(5, 10, 5, 10);
            tableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditPopup(Integer.parseInt(v.getTag().toString()));
                }
            });


            TextView timestampTV;
            TextView accountnameTV;
            TextView amountTV;
            TextView tagTV;
            TextView narrationTV;



            // Date
            timestampTV = new TextView(getActivity());
            timestampTV.setPadding(5, 0, 5, 0);
            timestampTV.setTextColor(getResources().getColor(R.color.colorText));
            timestampTV.setTypeface(font, Typeface.NORMAL);

            // Account
            accountnameTV = new TextView(getActivity());
            accountnameTV.setPadding(5, 0, 5, 0);
            accountnameTV.setTextColor(getResources().getColor(R.color.colorText));
            accountnameTV.setTypeface(font, Typeface.NORMAL);

            // Amount
            amountTV = new TextView(getActivity());
            amountTV.setPadding(5, 0, 5, 0);
            amountTV.setTextColor(getResources().getColor(R.color.colorText));
            amountTV.setTypeface(font, Typeface.NORMAL);

            // Tag
            tagTV = new TextView(getActivity());
            tagTV.setPadding(5, 0, 5, 0);
            tagTV.setTextColor(getResources().getColor(R.color.colorText));
            tagTV.setTypeface(font, Typeface.NORMAL);

            // Narration
            narrationTV = new TextView(getActivity());
            narrationTV.setPadding(5, 0, 5, 0);
            narrationTV.setTextColor(getResources().getColor(R.color.colorText));
            narrationTV.setTypeface(font, Typeface.NORMAL);

            totalAmount += amount;

            // A new Calendar for each entry turns the stored millisecond timestamp into the local
            // day, month and year for the label.
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setTimeInMillis(timestamp);

            // Uses the same weekday, month, day and year form as the range chips, so the two
            // arrays index the same way.
            String tempCalText = weekLetters[tempCalendar.get(Calendar.DAY_OF_WEEK)] + " " + monthLetters[tempCalendar.get(Calendar.MONTH)] + " " + tempCalendar.get(Calendar.DAY_OF_MONTH) + ", " + tempCalendar.get(Calendar.YEAR);

            timestampTV.setText(tempCalText);
            accountnameTV.setText(accountName);
            // String.valueOf prints the raw double, so 12.5 shows as "12.5" and 40 as "40.0".
            amountTV.setText(String.valueOf(amount));
            tagTV.setText(tag);
            narrationTV.setText(narration);


            tableRow.addView(timestampTV);
            tableRow.addView(accountnameTV);
            tableRow.addView(amountTV);
            tableRow.addView(tagTV);
            tableRow.addView(narrationTV);

            if (odd)
                tableRow.setBackgroundResource(R.color.colorOddRowBg);
            else
                tableRow.setBackgroundResource(R.color.colorEvenRowBg);

            odd = !odd;
            tableLayout.addView(tableRow);
        }


        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(linearLayoutParam);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(5,0,5,10);


        TextView tableTitle = new TextView(getActivity());
        LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tableTitle.setLayoutParams(tvParam);
        tableTitle.setTextColor(getResources().getColor(R.color.colorText));
        tableTitle.setTextSize(20.0F);
        tableTitle.setTypeface(font,Typeface.BOLD);
        tableTitle.setText("Accounts");


        TextView tableBalance = new TextView(getActivity());
        tableBalance.setLayoutParams(tvParam);
        tableBalance.setPadding(10,0,0,0);
        tableBalance.setTextColor(getResources().getColor(R.color.colorText));
        tableBalance.setTextSize(15.0F);
        tableBalance.setTypeface(font,Typeface.NORMAL);
        // Formatted like the rows: entries of 10.0 and 2.5 give "12.5".
        tableBalance.setText(String.valueOf(totalAmount));

        ll.addView(tableTitle);
        ll.addView(tableBalance);

        // Only a full render attaches views; a sort re-render leaves the heading, scroll view and
        // border that are already attached where they are.
        if(!fromSort) {

            tableLinearLayout.addView(ll);
            accountHorizontalScrollView.addView(tableLayout);
            tableLinearLayout.addView(accountHorizontalScrollView);

            TextView borderTV = new TextView(getActivity());
            // A plain TextView with the border drawable as its background acts as the separator
            // under each table.
            borderTV.setBackgroundResource(R.drawable.report_datefilter_table_border);
            tableLinearLayout.addView(borderTV);
        }



    }

    /**
     * Builds one table per known tag and per account name, in case-insensitive name order, and
     * appends each one to allTableLayout. The name lists are fetched without the date range, so
     * the visibility rules in renderTagTable decide which tables actually appear.
     */
    public void updateTags(){
        ArrayList<FilterObj> allTag = new ArrayList<>();
        String [] tagArr = dbContent.getAllTagName();
        String [] accountNameArr = dbContent.getAllAccountName();

        // A name that is both a tag and an account name produces two entries, one with each flag,
        // and so two tables.
        for(String tag:tagArr){
            FilterObj filterObj = new FilterObj();
            filterObj.setName(tag);
            filterObj.setTag(true);
            allTag.add(filterObj);
        }

        for(String accountName:accountNameArr){
            FilterObj filterObj = new FilterObj();
            filterObj.setName(accountName);
            filterObj.setTag(false);
            allTag.add(filterObj);
        }


        // Sorts through FilterObj.compareTo, which compares lowercased names, so "bank" and "Bank"
        // sit side by side; Collections.sort is stable, so such ties keep their list order, tags
        // before accounts.
        Collections.sort(allTag);


            for(FilterObj filterObj:allTag){
            String tagName = filterObj.getName();
            boolean isTag = filterObj.isTag();
            // The flag chooses the column the query filters on: "tag" for tags and "accountname"
            // for account names.
            String tablefilter = "tag";
            if(!isTag){
                tablefilter = "accountname";
            }
            // Each table runs its own query, ordered by timestamp at first.
            List<EntryClass> dataList = dbContent.getAllAccountsByDateRangeColFilter(startCalendar.getTimeInMillis(),endCalendar.getTimeInMillis(),tagName,"timestamp",tablefilter);
            TableLayout tableLayout = new TableLayout(getActivity());

            // allTableLayout.size() taken before the add equals the index this table is about to
            // get, which its header listeners later use to find it again.
            renderTagTable(tableLayout,tagName,dataList,isTag,false,allTableLayout.size());
            // Added even when renderTagTable left the table off the screen, so positions stay in
            // step with creation order.
            allTableLayout.add(tableLayout);

        }

    }


    /**
     * Fills one per-name table with a four-column header and entry rows, then attaches it under a
     * heading that shows the name and its total. Four conditions each keep the table off the
     * screen: a blank tag name, a name outside a non-empty selectedFilter, a total that is not
     * positive, or fromSort true. In the first two cases the table is also left empty. i must be
     * this table's position in allTableLayout, because the header listeners look it up there.
     */
    public void renderTagTable( TableLayout tableLayout,String tagName, List<EntryClass> dataList,boolean isTag,boolean fromSort ,final int i){


        tableLayout.removeAllViews();

        // A blank or whitespace-only tag name gets no table; this check does not apply to account
        // names.
        if(isTag){
            // No tag
            if(tagName.trim().equals("")) return;
        }

        // allow is set when the trimmed name equals any ticked name; duplicates in selectedFilter
        // change nothing.
        boolean allow = false;
        for(String filterName:selectedFilter){
            if(tagName.trim().equals(filterName)){
                allow = true;
            }
        }

        // With an empty selectedFilter every name passes, so unticking every box in the filter
        // popup shows all tables rather than none.
        if(!allow&&selectedFilter.size()>0) return;

        LinearLayout.LayoutParams tableScrollParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Lets the table scroll sideways when its columns are wider than the screen.
        HorizontalScrollView tagHorizontalScrollView = new HorizontalScrollView(getActivity());
        tagHorizontalScrollView.setLayoutParams(tableScrollParam);

        // Table
        FrameLayout.LayoutParams tableParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableParam);
        tableLayout.setStretchAllColumns(true);


        // Row
        TableLayout.LayoutParams tableRowParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow htableRow = new TableRow(getActivity());
        htableRow.setLayoutParams(tableRowParam);
        TextView htimestampTV;
        TextView haccountnameTV;
        TextView hamountTV;
        TextView htagTV;
        TextView hnarrationTV;
        htableRow.setPadding(5,10,5,10);

        htimestampTV = new TextView(getActivity());
        htimestampTV.setPadding(5,0,5,0);
        htimestampTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        htimestampTV.setTypeface(font, Typeface.BOLD);

        haccountnameTV = new TextView(getActivity());
        haccountnameTV.setPadding(5,0,5,0);
        haccountnameTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        haccountnameTV.setTypeface(font, Typeface.BOLD);

        hamountTV = new TextView(getActivity());
        hamountTV.setPadding(5,0,5,0);
        hamountTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        hamountTV.setTypeface(font, Typeface.BOLD);

        // Built but not added to the header row
        htagTV = new TextView(getActivity());
        htagTV.setPadding(5,0,5,0);
        htagTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        htagTV.setTypeface(font, Typeface.BOLD);

        hnarrationTV = new TextView(getActivity());
        hnarrationTV.setPadding(5,0,5,0);
        hnarrationTV.setTextColor(getResources().getColor(R.color.colorTableHdrText));
        hnarrationTV.setTypeface(font, Typeface.BOLD);


        htimestampTV.setText("DATE");
        // Encoded as "name,isTag,index,ASC". The click handlers split it at its last three commas,
        // so a name that holds commas stays whole, and read the fields by position.
        htimestampTV.setTag(tagName + "," + String.valueOf(isTag) + "," + String.valueOf(i) + ",ASC");
        htimestampTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String tag = v.getTag().toString();
                    // For "Rent, office,true,3,ASC" the split gives "Rent, office", "true", "3"
                    // and "ASC", because only the last three commas are followed by two or fewer
                    // further commas.
                    String[] tagArr = tag.split(",(?=[^,]*(,[^,]*){0,2}$)");
                    String tagName = tagArr[0];
                    boolean isTag = Boolean.parseBoolean(tagArr[1]);
                    int i = Integer.parseInt(tagArr[2]);
                    String tablefilter = "tag";
                    if (!isTag) {
                        tablefilter = "accountname";
                    }


                    // Runs the query again for the same name and range, passing "timestamp" as the
                    // sort column, rather than reordering the rows already on screen.
                    List<EntryClass> dataList = dbContent.getAllAccountsByDateRangeColFilter(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), tagName, "timestamp", tablefilter);


                    // Refills the table that is already on screen, in place; fromSort true stops a
                    // second heading and scroll view from being attached.
                    renderTagTable(allTableLayout.get(i), tagName, dataList, isTag, true, i);
                }catch(Exception e){
                }
            }
        });



        // The second column shows the other grouping: account names in a tag table and tags in an
        // account table, matching the cell each row adds below.
        haccountnameTV.setText("ACCOUNT");
        if(!isTag){
            haccountnameTV.setText("TAG");
        }
        haccountnameTV.setTag(tagName + "," + String.valueOf(isTag) + "," + String.valueOf(i) + ",ASC");
        haccountnameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String tag = v.getTag().toString();
                    String[] tagArr = tag.split(",(?=[^,]*(,[^,]*){0,2}$)");
                    String tagName = tagArr[0];
                    boolean isTag = Boolean.parseBoolean(tagArr[1]);
                    int i = Integer.parseInt(tagArr[2]);
                    String tablefilter = "tag";
                    if (!isTag) {
                        tablefilter = "accountname";
                    }


                    // Sorts by the column this header shows: the account name, or the tag in an
                    // account table.
                    List<EntryClass> dataList = dbContent.getAllAccountsByDateRangeColFilter(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), tagName, isTag ? "accountname" : "tag", tablefilter);


                    renderTagTable(allTableLayout.get(i), tagName, dataList, isTag, true, i);
                }catch(Exception e){
                }
            }
        });


        hamountTV.setText("AMOUNT");
        hamountTV.setTag(tagName + "," + String.valueOf(isTag) + "," + String.valueOf(i) + ",ASC");
        hamountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String tag = v.getTag().toString();
                    String[] tagArr = tag.split(",(?=[^,]*(,[^,]*){0,2}$)");
                    String tagName = tagArr[0];
                    boolean isTag = Boolean.parseBoolean(tagArr[1]);
                    int i = Integer.parseInt(tagArr[2]);
                    String tablefilter = "tag";
                    if (!isTag) {
                        tablefilter = "accountname";
                    }


                    // Same query again, passing "amount" as the sort column.
                    List<EntryClass> dataList = dbContent.getAllAccountsByDateRangeColFilter(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(), tagName, "amount", tablefilter);
                    renderTagTable(allTableLayout.get(i), tagName, dataList, isTag, true, i);
                }catch(Exception e){
                }
            }
        });

        // NARRATION gets no listener, so this column has no sort.
        hnarrationTV.setText("NARRATION");

        // Four cells only: the TAG header is built but left out, so the header has as many cells
        // as each row gets below.
        htableRow.addView(htimestampTV);
        htableRow.addView(haccountnameTV);
        htableRow.addView(hamountTV);
        htableRow.addView(hnarrationTV);
        htableRow.setBackgroundResource(R.color.colorHdrRowBg);
        tableLayout.addView(htableRow);



        // An empty list gets one "No data" row, but its total of 0.0 then keeps the table off the
        // screen at the end.
        if(dataList.size() ==0 ){

            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(tableRowParam);
            tableRow.setPadding(5,10,5,10);
            TextView timestampTV;

            // Date
            timestampTV = new TextView(getActivity());
            TableRow.LayoutParams textviewParam= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
            // A span of 4 matches the four header cells of this table.
            textviewParam.span = 4;
            timestampTV.setLayoutParams(textviewParam);
            timestampTV.setPadding(5,0,5,0);
            timestampTV.setTextColor(getResources().getColor(R.color.colorText));
            timestampTV.setTypeface(font, Typeface.NORMAL);
            timestampTV.setText("No data");
            tableRow.addView(timestampTV);

            tableRow.setBackgroundResource(R.color.colorEvenRowBg);
            tableLayout.addView(tableRow);

        }

        double totalAmount = 0;
        boolean odd = true;
        for(EntryClass dataObj:dataList) {

            long timestamp = dataObj.getTimestamp();
            String accountName = dataObj.getAccountName();
            double amount = dataObj.getAmount();
            String tag = dataObj.getTag();
            String narration = dataObj.getNarration();
            int id = dataObj.getId();

            TableRow tableRow = new TableRow(getActivity());
            tableRow.setLayoutParams(tableRowParam);
            tableRow.setTag(id);
            tableRow.setPadding(5, 10, 5, 10);


            TextView timestampTV;
            TextView accountnameTV;
            TextView amountTV;
            TextView tagTV;
            TextView narrationTV;


            // Date
            timestampTV = new TextView(getActivity());
            timestampTV.setPadding(5, 0, 5, 0);
            timestampTV.setTextColor(getResources().getColor(R.color.colorText));
            timestampTV.setTypeface(font, Typeface.NORMAL);

            // Account
            accountnameTV = new TextView(getActivity());
            accountnameTV.setPadding(5, 0, 5, 0);
            accountnameTV.setTextColor(getResources().getColor(R.color.colorText));
            accountnameTV.setTypeface(font, Typeface.NORMAL);

            // Amount
            amountTV = new TextView(getActivity());
            amountTV.setPadding(5, 0, 5, 0);
            amountTV.setTextColor(getResources().getColor(R.color.colorText));
            amountTV.setTypeface(font, Typeface.NORMAL);

            // Tag
            tagTV = new TextView(getActivity());
            tagTV.setPadding(5, 0, 5, 0);
            tagTV.setTextColor(getResources().getColor(R.color.colorText));
            tagTV.setTypeface(font, Typeface.NORMAL);

            // Narration
            narrationTV = new TextView(getActivity());
            narrationTV.setPadding(5, 0, 5, 0);
            narrationTV.setTextColor(getResources().getColor(R.color.colorText));
            narrationTV.setTypeface(font, Typeface.NORMAL);


            // Converts the stored milliseconds to local day, month and year for the label, as in
            // the accounts table.
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.setTimeInMillis(timestamp);

            String tempCalText = weekLetters[tempCalendar.get(Calendar.DAY_OF_WEEK)] + " " + monthLetters[tempCalendar.get(Calendar.MONTH)] + " " + tempCalendar.get(Calendar.DAY_OF_MONTH) + ", " + tempCalendar.get(Calendar.YEAR);


            // Sum of the amounts in this table; it decides below whether the table is shown at
            // all.
            totalAmount += amount;
            timestampTV.setText(tempCalText);
            accountnameTV.setText(accountName);
            amountTV.setText(String.valueOf(amount));
            tagTV.setText(tag);
            narrationTV.setText(narration);


            tableRow.addView(timestampTV);
            // Only one of the tag and account cells is added, so each row has four cells to match
            // the header.
            if(!isTag ){
                tableRow.addView(tagTV);
            }else{
                tableRow.addView(accountnameTV);
            }
            tableRow.addView(amountTV);
            tableRow.addView(narrationTV);

            if (odd)
                tableRow.setBackgroundResource(R.color.colorOddRowBg);
            else
                tableRow.setBackgroundResource(R.color.colorEvenRowBg);

            odd = !odd;
            tableLayout.addView(tableRow);
        }


        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(linearLayoutParam);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Top padding of 100 separates this heading from the table above it.
        ll.setPadding(5,100,5,10);


        TextView tableTitle = new TextView(getActivity());
        LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tableTitle.setLayoutParams(tvParam);
        tableTitle.setTextColor(getResources().getColor(R.color.colorText));
        tableTitle.setTextSize(20.0F);
        tableTitle.setTypeface(font,Typeface.BOLD);
        tableTitle.setText(tagName);


        TextView tableBalance = new TextView(getActivity());
        tableBalance.setLayoutParams(tvParam);
        tableBalance.setPadding(20,0,0,0);
        tableBalance.setTextColor(getResources().getColor(R.color.colorText));
        tableBalance.setTextSize(15.0F);
        tableBalance.setTypeface(font,Typeface.NORMAL);
        tableBalance.setText(String.valueOf(totalAmount));


        // The tag icon marks tag tables, while account tables show only name and total; the 40 by
        // 40 size is in pixels.
        if(isTag){
            ImageView tagIconImageView = new ImageView(getActivity());
            LinearLayout.LayoutParams tagIconParam = new LinearLayout.LayoutParams(40,40);
            tagIconImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_local_offer_black_24dp));
            tagIconImageView.setLayoutParams(tagIconParam);
            ll.addView(tagIconImageView);
        }

        ll.addView(tableTitle);
        ll.addView(tableBalance);



        // A table whose amounts add up to zero or less is never attached; that includes every
        // empty table, even though its "No data" row was built above. Sort re-renders skip
        // attaching for the same reason as in the accounts table.
        if(totalAmount>0&&!fromSort) {

            tableLinearLayout.addView(ll);
            tagHorizontalScrollView.addView(tableLayout);
            tableLinearLayout.addView(tagHorizontalScrollView);

            TextView borderTV = new TextView(getActivity());
            borderTV.setBackgroundResource(R.drawable.report_datefilter_table_border);
            tableLinearLayout.addView(borderTV);


        }

    }

    /**
     * Opens a popup with a checkbox for every account name and tag, plus one checkbox for the
     * accounts table and one to tick all. Ticks come from the previous popup by label, or are all
     * on for the first popup. OK copies the ticked labels into selectedFilter and calls
     * updateDate. The accounts-table checkbox writes its field at once, but the screen changes
     * only on the next redraw. Any exception while building the popup ends it silently.
     */
    public void showFilterPopup(){

        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


            int height = displaymetrics.heightPixels;


            float density = getActivity().getResources().getDisplayMetrics().density;
            // Screen height in dp, found as pixels divided by density; 2400 pixels at a density of
            // 3.0 give 800.0.
            float dpHeight = height / density;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.popup_filter, null);
            builder.setCancelable(true);
            builder.setView(dialogView);

            // ScrollView
            ScrollView filterScrollView = dialogView.findViewById(R.id.filterScrollView);
            ImageView labelbtncancelimg = dialogView.findViewById(R.id.labelbtncancelimg);
            Button okTextButton = dialogView.findViewById(R.id.okTextButton);
            LinearLayout accountNameListLinearLayout = dialogView.findViewById(R.id.accountNameListLinearLayout);
            MaterialCheckBox showAccountTableCheckbox = dialogView.findViewById(R.id.showAccountTableCheckbox);
            MaterialCheckBox checkAllFilterCheckbox = dialogView.findViewById(R.id.checkAllFilterCheckbox);

            String[] tagArr = dbContent.getAllTagName();
            String[] accountNameArr = dbContent.getAllAccountName();

            final ArrayList<MaterialCheckBox> checkBoxes = new ArrayList<>();


            // The params are cast to LinearLayout.LayoutParams, so the scroll view's parent in the
            // layout must be a LinearLayout, or the cast throws and the catch ends the popup.
            LinearLayout.LayoutParams filterScrollParam = (LinearLayout.LayoutParams) filterScrollView.getLayoutParams();
            String dpStr = String.valueOf(dpHeight);
            // i.e. "25.5" or "40.54"
            int filterScrollViewHeight = Integer.parseInt(dpStr.replaceAll("\\.[0-9]*", ""));

            // The whole-number part, 731 from "731.4286", is assigned to the height field as it
            // stands.
            filterScrollParam.height = filterScrollViewHeight;

            filterScrollView.setLayoutParams(filterScrollParam);


            // Starts from the current flag. Toggling writes showAccountTable at once, even if the
            // popup is then closed without OK.
            showAccountTableCheckbox.setChecked(showAccountTable);
            showAccountTableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showAccountTable = isChecked;
                }
            });

            // checkBoxes is the same list that is filled below, so this loop reaches every name
            // box even though the boxes are added after the listener.
            checkAllFilterCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for(CheckBox cb:checkBoxes){
                        cb.setChecked(isChecked);
                    }
                }
            });


            // Account list
            for(String tag:accountNameArr){
                // Blank names get no checkbox, in line with renderTagTable, which never shows a
                // blank tag.
                if(tag.trim().equals("")) continue;
                MaterialCheckBox checkBox = new MaterialCheckBox(dialogView.getContext());
                checkBox.setText(tag);
                checkBox.setChecked(false);
                accountNameListLinearLayout.addView(checkBox);

                // Ticks are restored by label, so a name that appears as both account and tag
                // ticks both new boxes if either old box was ticked.
                for(CheckBox filterCheckBox:previousCheckBoxes){
                    if(checkBox.getText().toString().equals(filterCheckBox.getText().toString())&&filterCheckBox.isChecked())
                        checkBox.setChecked(true);
                }

                // Only the first popup of this fragment instance, when no earlier boxes exist,
                // starts with every name ticked.
                if(previousCheckBoxes.size()==0){
                    checkBox.setChecked(true);
                }
                checkBoxes.add(checkBox);
            }


            // Tag list
            for(String tag:tagArr){
                // Tags follow the same rules as account names and come after them in the list.
                if(tag.trim().equals("")) continue;
                MaterialCheckBox checkBox = new MaterialCheckBox(dialogView.getContext());
                checkBox.setText(tag);
                checkBox.setChecked(false);
                accountNameListLinearLayout.addView(checkBox);

                for(CheckBox filterCheckBox:previousCheckBoxes){
                    if(checkBox.getText().toString().equals(filterCheckBox.getText().toString())&&filterCheckBox.isChecked())
                        checkBox.setChecked(true);
                }

                if(previousCheckBoxes.size()==0){
                    checkBox.setChecked(true);
                }
                checkBoxes.add(checkBox);
            }


            // Saved before OK is pressed, so ticks changed in a popup that is then closed come
            // back the next time, while selectedFilter keeps the set from the last OK.
            previousCheckBoxes = checkBoxes;

            TextView title = dialogView.findViewById(R.id.title);
            title.setTypeface(font,Typeface.NORMAL);

            final AlertDialog dialog = builder.create();


            okTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared and then refilled from the ticks in checkbox order, account names
                    // first and then tags.
                    selectedFilter.clear();
                    for(int i=0;i<checkBoxes.size();i++){
                        if(checkBoxes.get(i).isChecked()){
                            selectedFilter.add(checkBoxes.get(i).getText().toString());
                        }
                    }
                    // updateDate redraws with the new filter and the current showAccountTable
                    // flag.
                    updateDate();
                    dialog.cancel();
                }
            });

            labelbtncancelimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });


            dialog.show();
        }catch(Exception e){

        }


    }

    /**
     * Opens a popup of preset ranges. Each preset builds two new Calendars from the current time
     * and assigns them to startCalendar and endCalendar, with times of 00:00:00.000 and
     * 23:59:59.999. It then calls updateDate and closes the popup; the cancel button and icon only
     * close it.
     */
    public void showDateRangePopup(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.popup_date_range, null);
            // With cancelable set to false, only the presets and the two close controls dismiss
            // the popup.
            builder.setCancelable(false);
            builder.setView(dialogView);

            ImageView labelbtncancelimg = dialogView.findViewById(R.id.labelbtncancelimg);
            Button cancelTextButton = dialogView.findViewById(R.id.cancelTextButton);

            Chip todayDateChip = dialogView.findViewById(R.id.todayDateChip);
            Chip thisWeekDateChip = dialogView.findViewById(R.id.thisWeekDateChip);
            Chip prevWeekDateChip = dialogView.findViewById(R.id.prevWeekDateChip);
            Chip thisMonthDateChip = dialogView.findViewById(R.id.thisMonthDateChip);
            Chip prevMonthDateChip = dialogView.findViewById(R.id.prevMonthDateChip);
            Chip thisYearDateChip = dialogView.findViewById(R.id.thisYearDateChip);
            Chip prevYearDateChip = dialogView.findViewById(R.id.prevYearDateChip);



            TextView title = dialogView.findViewById(R.id.title);
            title.setTypeface(font,Typeface.NORMAL);



            final AlertDialog dialog = builder.create();


            todayDateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Today at midnight; the date fields are left as they are.
                    Calendar startCal = Calendar.getInstance();

                    startCal.set(Calendar.HOUR,0);
                    startCal.set(Calendar.AM_PM,Calendar.AM);
                    startCal.set(Calendar.MINUTE,0);
                    startCal.set(Calendar.SECOND,0);
                    startCal.set(Calendar.MILLISECOND,0);
                    // The field is replaced rather than changed, so the date pickers and step
                    // buttons then work on this new object.
                    startCalendar = startCal;

                    Calendar endCal = Calendar.getInstance();
                        // The same day at 23:59:59.999.
                        endCal.set(Calendar.HOUR,endCal.getActualMaximum(Calendar.HOUR));
                        endCal.set(Calendar.AM_PM,Calendar.PM);
                        endCal.set(Calendar.MINUTE,endCal.getActualMaximum(Calendar.MINUTE));
                        endCal.set(Calendar.SECOND,endCal.getActualMaximum(Calendar.SECOND));
                        endCal.set(Calendar.MILLISECOND,endCal.getActualMaximum(Calendar.MILLISECOND));
                    endCalendar = endCal;

                    updateDate();
                    dialog.cancel();
                }
            });

            thisWeekDateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Calendar c = Calendar.getInstance();
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weeks here run from
                    // Sunday to Saturday.
                    int currentDay = c.get(Calendar.DAY_OF_WEEK);

                    // This week start
                    Calendar startCal = Calendar.getInstance();
                    // Steps back currentDay - 1 days to Sunday; on a Wednesday, value 4, that is 3
                    // days back.
                    startCal.add(Calendar.DATE,(currentDay-1)*-1);
                    startCal.set(Calendar.HOUR,0);
                    startCal.set(Calendar.AM_PM,Calendar.AM);
                    startCal.set(Calendar.MINUTE,0);
                    startCal.set(Calendar.SECOND,0);
                    startCal.set(Calendar.MILLISECOND,0);
                    startCalendar = startCal;

                    // This week End
                    Calendar endCal = Calendar.getInstance();
                    // Steps forward 7 - currentDay days to Saturday; on a Wednesday, value 4, that
                    // is 3 days ahead.
                    endCal.add(Calendar.DATE,7-currentDay);
                    endCal.set(Calendar.HOUR,endCal.getActualMaximum(Calendar.HOUR));
                    endCal.set(Calendar.AM_PM,Calendar.PM);
                    endCal.set(Calendar.MINUTE,endCal.getActualMaximum(Calendar.MINUTE));
                    endCal.set(Calendar.SECOND,endCal.getActualMaximum(Calendar.SECOND));
                    endCal.set(Calendar.MILLISECOND,endCal.getActualMaximum(Calendar.MILLISECOND));

                    endCalendar = endCal;

                    updateDate();
                    dialog.cancel();
                }
            });

            prevWeekDateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Calendar c = Calendar.getInstance();
                    // Seven days back lands on the same weekday, so the offsets below match the
                    // ones for this week.
                    c.add(Calendar.DATE,-7);
                    int currentDay = c.get(Calendar.DAY_OF_WEEK);

                    // Prev week start
                    Calendar startCal = Calendar.getInstance();
                    // Moving back seven days and then applying the week offset gives the Sunday of
                    // the week before; on a Wednesday that is 10 days back in all.
                    startCal.add(Calendar.DATE,-7);
                    startCal.add(Calendar.DATE,(currentDay-1)*-1);
                    startCal.set(Calendar.HOUR,0);
                    startCal.set(Calendar.AM_PM,Calendar.AM);
                    startCal.set(Calendar.MINUTE,0);
                    startCal.set(Calendar.SECOND,0);
                    startCal.set(Calendar.MILLISECOND,0);
                    startCalendar = startCal;

                    // Prev week End
                    Calendar endCal = Calendar.getInstance();
                    endCal.add(Calendar.DATE,-7);
                    // On a Wednesday the end moves back 7 and then forward 3, four days back in
                    // all, which is the Saturday before.
                    endCal.add(Calendar.DATE,7-currentDay);
                    endCal.set(Calendar.HOUR,endCal.getActualMaximum(Calendar.HOUR));
                    endCal.set(Calendar.AM_PM,Calendar.PM);
                    endCal.set(Calendar.MINUTE,endCal.getActualMaximum(Calendar.MINUTE));
                    endCal.set(Calendar.SECOND,endCal.getActualMaximum(Calendar.SECOND));
                    endCal.set(Calendar.MILLISECOND,endCal.getActualMaximum(Calendar.MILLISECOND));
                    endCalendar = endCal;

                    updateDate();
                    dialog.cancel();
                }
            });


            thisMonthDateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Calendar startCal = Calendar.getInstance();
                    // Calendar.DATE is the same field as DAY_OF_MONTH, so this sets the first of
                    // the month.
                    startCal.set(Calendar.DATE,1);
                    startCal.set(Calendar.HOUR,0);
                    startCal.set(Calendar.AM_PM,Calendar.AM);
                    startCal.set(Calendar.MINUTE,0);
                    startCal.set(Calendar.SECOND,0);
                    startCal.set(Calendar.MILLISECOND,0);

                    startCalendar = startCal;

                    Calendar endCal = Calendar.getInstance();
                    // getActualMaximum gives this month's length, 30 for April or 28 or 29 for
                    // February, so the end lands on the last day.
                    endCal.set(Calendar.DATE,endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    endCal.set(Calendar.HOUR,endCal.getActualMaximum(Calendar.HOUR));
                    endCal.set(Calendar.AM_PM,Calendar.PM);
                    endCal.set(Calendar.MINUTE,endCal.getActualMaximum(Calendar.MINUTE));
                    endCal.set(Calendar.SECOND,endCal.getActualMaximum(Calendar.SECOND));
                    endCal.set(Calendar.MILLISECOND,endCal.getActualMaximum(Calendar.MILLISECOND));

                    endCalendar = endCal;

                    updateDate();
                    dialog.cancel();
                }
            });

            prevMonthDateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Prev month start
                    Calendar startCal = Calendar.getInstance();
                    // Subtracting a month clamps the day where needed, so from Mar 31 it gives the
                    // end of February; day 1 is set next, so the clamp does not matter here.
                    startCal.add(Calendar.MONTH,-1);
                    startCal.set(Calendar.DATE,1);
                    startCal.set(Calendar.HOUR,0);
                    startCal.set(Calendar.AM_PM,Calendar.AM);
                    startCal.set(Calendar.MINUTE,0);
                    startCal.set(Calendar.SECOND,0);
                    startCal.set(Calendar.MILLISECOND,0);
                    startCalendar = startCal;

                    // Prev month end
                    Calendar endCal = Calendar.getInstance();
                    // From Mar 31 this lands on the last day of February, and getActualMaximum
                    // then reads that month's length.
                    endCal.add(Calendar.MONTH,-1);
                    endCal.set(Calendar.DATE,endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    endCal.set(Calendar.HOUR,endCal.getActualMaximum(Calendar.HOUR));
                    endCal.set(Calendar.AM_PM,Calendar.PM);
                    endCal.set(Calendar.MINUTE,endCal.getActualMaximum(Calendar.MINUTE));
                    endCal.set(Calendar.SECOND,endCal.getActualMaximum(Calendar.SECOND));
                    endCal.set(Calendar.MILLISECOND,endCal.getActualMaximum(Calendar.MILLISECOND));
                    endCalendar = endCal;

                    updateDate();
                    dialog.cancel();
                }
            });

            thisYearDateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Calendar startCal = Calendar.getInstance();
                    startCal.set(Calendar.MONTH,Calendar.JANUARY);
                    startCal.set(Calendar.DATE,1);
                    startCal.set(Calendar.HOUR,0);
                    startCal.set(Calendar.AM_PM,Calendar.AM);
                    startCal.set(Calendar.MINUTE,0);
                    startCal.set(Calendar.SECOND,0);
                    startCal.set(Calendar.MILLISECOND,0);

                    startCalendar = startCal;

                    Calendar endCal = Calendar.getInstance();
                    // After December is set, getActualMaximum gives 31, so the end is Dec 31 of
                    // this year.
                    endCal.set(Calendar.MONTH,Calendar.DECEMBER);
                    endCal.set(Calendar.DATE,endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    endCal.set(Calendar.HOUR,endCal.getActualMaximum(Calendar.HOUR));
                    endCal.set(Calendar.AM_PM,Calendar.PM);
                    endCal.set(Calendar.MINUTE,endCal.getActualMaximum(Calendar.MINUTE));
                    endCal.set(Calendar.SECOND,endCal.getActualMaximum(Calendar.SECOND));

                    endCal.set(Calendar.MILLISECOND,endCal.getActualMaximum(Calendar.MILLISECOND));

                    endCalendar = endCal;

                    updateDate();
                    dialog.cancel();
                }
            });

            prevYearDateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Calendar startCal = Calendar.getInstance();
                    // One year back, then January 1; from Feb 29 the year step clamps to Feb 28,
                    // which the following sets override.
                    startCal.add(Calendar.YEAR,-1);
                    startCal.set(Calendar.MONTH,Calendar.JANUARY);
                    startCal.set(Calendar.DATE,1);
                    startCal.set(Calendar.HOUR,0);
                    startCal.set(Calendar.AM_PM,Calendar.AM);
                    startCal.set(Calendar.MINUTE,0);
                    startCal.set(Calendar.SECOND,0);
                    startCal.set(Calendar.MILLISECOND,0);

                    startCalendar = startCal;

                    Calendar endCal = Calendar.getInstance();
                    // A year back and then December's length of 31 give Dec 31 of the previous
                    // year.
                    endCal.add(Calendar.YEAR,-1);
                    endCal.set(Calendar.MONTH,Calendar.DECEMBER);
                    endCal.set(Calendar.DATE,endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    endCal.set(Calendar.HOUR,endCal.getActualMaximum(Calendar.HOUR));
                    endCal.set(Calendar.AM_PM,Calendar.PM);
                    endCal.set(Calendar.MINUTE,endCal.getActualMaximum(Calendar.MINUTE));
                    endCal.set(Calendar.SECOND,endCal.getActualMaximum(Calendar.SECOND));

                    endCal.set(Calendar.MILLISECOND,endCal.getActualMaximum(Calendar.MILLISECOND));
                    endCalendar = endCal;

                    updateDate();
                    dialog.cancel();
                }
            });


            cancelTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            labelbtncancelimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });


            dialog.show();
        }catch(Exception e){

        }
    }


    /**
     * Looks up the entry by id and fills an edit popup with its date, amount, account name, tag
     * and narration. The user can step or pick the date, save or delete. Save and delete both
     * write through DbContent and then detach and reattach this fragment, which rebuilds the view
     * through onCreateView and resets the range to the current year. If no entry is found nothing
     * is shown, and any exception while building the popup ends it silently.
     */
    public void showEditPopup(int id){

        try {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


            int height = displaymetrics.heightPixels;
            float density = getActivity().getResources().getDisplayMetrics().density;
            // Screen height in dp, computed as in the filter popup.
            float dpHeight = height / density;

            final EntryClass dataObj = dbContent.getAccountById(id);

            // No entry for this id: return before any popup is built.
            if(dataObj==null) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.popup_edit, null);
            // Not cancelable, so only update, the confirmation of delete, or the close icon
            // dismiss it.
            builder.setCancelable(false);
            builder.setView(dialogView);

            ImageView labelbtncancelimg = dialogView.findViewById(R.id.labelbtncancelimg);
            Button updateTextButton = dialogView.findViewById(R.id.updateTextButton);
            Button deleteTextButton = dialogView.findViewById(R.id.deleteTextButton);

            Chip dateChip = dialogView.findViewById(R.id.dateChip);

            Button prevDateButton = dialogView.findViewById(R.id.datePrevTextButton);
            Button nextDateButton = dialogView.findViewById(R.id.dateNextTextButton);


            TextInputEditText amountEditText = dialogView.findViewById(R.id.amountEditText);
            TextInputEditText accountNameEditText = dialogView.findViewById(R.id.accountNameEditText);
            TextInputEditText tagEditText = dialogView.findViewById(R.id.tagEditText);
            TextInputEditText narrationEditText = dialogView.findViewById(R.id.narrationEditText);



            TextView title = dialogView.findViewById(R.id.title);
            title.setTypeface(font,Typeface.NORMAL);

            ScrollView editScrollView = dialogView.findViewById(R.id.editScrollView);
            LinearLayout.LayoutParams editScrollParam = (LinearLayout.LayoutParams) editScrollView.getLayoutParams();
            String dpStr = String.valueOf(dpHeight);
            // i.e. "25.5" or "40.54"
            int dpHeightInt = Integer.parseInt(dpStr.replaceAll("\\.[0-9]*", ""));

            // The same whole-number dp height as in the filter popup becomes the scroll view's
            // height.
            editScrollParam.height = dpHeightInt;

            editScrollView.setLayoutParams(editScrollParam);

            // Starts at the entry's own timestamp, time of day included; the save paths below zero
            // most of the time fields.
            editCalendar = Calendar.getInstance();
            editCalendar.setTimeInMillis(dataObj.getTimestamp());
            String dateStr = weekLetters[editCalendar.get(Calendar.DAY_OF_WEEK)]+" "+monthLetters[editCalendar.get(Calendar.MONTH)]+" "+editCalendar.get(Calendar.DAY_OF_MONTH)+", "+editCalendar.get(Calendar.YEAR);
            dateChip.setText(dateStr);

            // The amount prints as a double, so 40 appears as "40.0" in the field.
            amountEditText.setText(String.valueOf(dataObj.getAmount()));
            accountNameEditText.setText(dataObj.getAccountName());
            tagEditText.setText(dataObj.getTag());
            narrationEditText.setText(dataObj.getNarration());

            dateChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on today's date rather than on the entry's date.
                    Calendar c = Calendar.getInstance();
                    int mDay = c.get(Calendar.DAY_OF_MONTH);
                    int mMonth = c.get(Calendar.MONTH);
                    int mYear = c.get(Calendar.YEAR);
                    datepicker = new DatePickerDialog(getActivity(),
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // A new Calendar at the chosen day, month and year, at
                                    // midnight; the previous editCalendar and any time it held are
                                    // dropped.
                                    editCalendar = Calendar.getInstance();
                                    editCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                                    editCalendar.set(Calendar.HOUR,0);
                                    editCalendar.set(Calendar.AM_PM,Calendar.AM);
                                    editCalendar.set(Calendar.MINUTE,0);
                                    editCalendar.set(Calendar.SECOND,0);
                                    editCalendar.set(Calendar.MILLISECOND,0);
                                    editCalendar.set(Calendar.MONTH,monthOfYear);
                                    editCalendar.set(Calendar.YEAR,year);
                                    String dateStr = weekLetters[editCalendar.get(Calendar.DAY_OF_WEEK)]+" "+monthLetters[editCalendar.get(Calendar.MONTH)]+" "+editCalendar.get(Calendar.DAY_OF_MONTH)+", "+editCalendar.get(Calendar.YEAR);
                                    dateChip.setText(dateStr);

                                }
                            }, mYear, mMonth, mDay);
                    datepicker.show();
                }
            });

            prevDateButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Steps roll over months and years, as the range step buttons do.
                    editCalendar.add(Calendar.DATE,-1);
                    String dateStr = weekLetters[editCalendar.get(Calendar.DAY_OF_WEEK)]+" "+monthLetters[editCalendar.get(Calendar.MONTH)]+" "+editCalendar.get(Calendar.DAY_OF_MONTH)+", "+editCalendar.get(Calendar.YEAR);
                    dateChip.setText(dateStr);

                }
            });

            nextDateButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    editCalendar.add(Calendar.DATE,1);
                    String dateStr = weekLetters[editCalendar.get(Calendar.DAY_OF_WEEK)]+" "+monthLetters[editCalendar.get(Calendar.MONTH)]+" "+editCalendar.get(Calendar.DAY_OF_MONTH)+", "+editCalendar.get(Calendar.YEAR);
                    dateChip.setText(dateStr);

                }
            });

            final AlertDialog dialog = builder.create();




            // The edit popup closes as soon as the confirmation appears, so choosing No leaves
            // both closed and nothing deleted.
            deleteTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("WARNING")
                            .setMessage("Do you want to delete ?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                // The dialog parameter here is the confirmation, not the edit
                                // popup, which is already cancelled.
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only id, timestamp, tag and account name are filled in;
                                    // amount and narration keep whatever EntryClass starts with.
                                    EntryClass account = new EntryClass();

                                    // Hour, AM_PM, minute and millisecond are zeroed before the
                                    // timestamp is read, as on save.
                                    editCalendar.set(Calendar.HOUR,0);
                                    editCalendar.set(Calendar.AM_PM,Calendar.AM);
                                    editCalendar.set(Calendar.MINUTE,0);
                                    editCalendar.set(Calendar.MILLISECOND,0);

                                    account.setId(id);
                                    account.setTimestamp(editCalendar.getTimeInMillis());
                                    account.setTag(tagEditText.getText().toString());
                                    account.setAccountName(accountNameEditText.getText().toString());

                                    dbContent.deleteAccounts(account);

                                    // Detaching and reattaching the fragment in the container
                                    // destroys and recreates its view, so onCreateView rebuilds
                                    // every table from the database after the delete.
                                    Fragment frg = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    ft.detach(frg);
                                    ft.attach(frg);
                                    ft.commit();

                                    Toast.makeText(getActivity().getApplicationContext(), "Deleted.", Toast.LENGTH_SHORT).show();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    dialog.cancel();
                }
            });



            updateTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EntryClass account = new EntryClass();

                    editCalendar.set(Calendar.HOUR,0);
                    editCalendar.set(Calendar.AM_PM,Calendar.AM);
                    editCalendar.set(Calendar.MINUTE,0);
                    editCalendar.set(Calendar.MILLISECOND,0);

                    // The id from the tapped row decides which stored entry is overwritten.
                    account.setId(id);
                    account.setTimestamp(editCalendar.getTimeInMillis());
                    account.setTag(tagEditText.getText().toString());
                    try {
                        // Double.parseDouble accepts forms such as "12.5", " 7 " or "1e3"; an
                        // empty field or text such as "abc" throws and reaches the catch.
                        account.setAmount(Double.parseDouble(amountEditText.getText().toString()));
                    } catch (NumberFormatException e) {
                        // The dialog stays open with the user's input.
                        Toast.makeText(getActivity(), "Amount is not a number.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    account.setAccountName(accountNameEditText.getText().toString());
                    account.setNarration(narrationEditText.getText().toString());


                    // Written before the reload so that the rebuilt tables read the new values.
                    dbContent.updateAccounts(account);

                    Fragment frg = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    final FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(frg);
                    ft.attach(frg);
                    ft.commit();
                    dialog.cancel();

                }
            });


            labelbtncancelimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }catch(Exception e){

        }
    }

    /**
     * Pairs a name with whether it is a tag or an account name, so updateTags can sort both kinds
     * in one list and still know which column to filter on. As an inner class, each instance is
     * tied to this fragment.
     */
    public class FilterObj implements Comparable<FilterObj> {
        private String name;
        private boolean isTag;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isTag() {
            return isTag;
        }

        public void setTag(boolean tag) {
            isTag = tag;
        }

        @Override
        public int compareTo(FilterObj filterObj) {
            // Compares lowercased names, so "Cash" and "cash" count as equal here and keep their
            // insertion order under Collections.sort.
            return this.getName().toLowerCase().compareTo(filterObj.getName().toLowerCase());
        }
    }
}
