/*
 * Provides a form for entering one ledger entry: a date chosen by chip, date picker or
 * previous/next buttons, plus amount, account name, tag and narration. The selected date lives in
 * the calendar field; every date control changes it and then calls updateDate to refresh the chip.
 * Saving requires a filled, numeric amount and a filled account name, builds an EntryClass with
 * the calendar's millisecond timestamp, and passes it to DbContent.addAccounts. The account name
 * and tag fields get suggestion lists read from the database once, when the view is created.
 */
package com.galrovex.myauditor;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class TransactionFragment extends Fragment {
    TextInputEditText amountEditText;
    AppCompatAutoCompleteTextView accountNameTextView;
    AppCompatAutoCompleteTextView tagTextView;
    TextInputEditText narrationEditText;
    Button dateNextTextButton,datePrevTextButton,saveTextButton;
    Chip dateChip;
    Calendar calendar;
    DbContent dbContent;
    Typeface font;
    DatePickerDialog datepicker;

    String[] monthLetters = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * As in DbContent, weekLetters is indexed by Calendar.DAY_OF_WEEK (1 to 7), so index 0 is
     * never read there.
     */
    String[] weekLetters = new String[] {"Sun", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction, container, false);

        // createFromAsset throws if this font file is missing from the app's assets.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansregular.ttf");

        // Selected date, starts at now
        calendar = Calendar.getInstance();

        // Date chip
        dateChip = view.findViewById(R.id.dateChip);
        dateChip.setTypeface(font, Typeface.NORMAL);

        // Update date
        datePrevTextButton = view.findViewById(R.id.datePrevTextButton);
        datePrevTextButton.setTypeface(font, Typeface.NORMAL);
        dateNextTextButton = view.findViewById(R.id.dateNextTextButton);
        dateNextTextButton.setTypeface(font, Typeface.NORMAL);

        // Amount
        amountEditText = view.findViewById(R.id.amountEditText);
        amountEditText.setTypeface(font, Typeface.NORMAL);

        // Account name
        accountNameTextView = view.findViewById(R.id.accountNameTextView);
        accountNameTextView.setTypeface(font, Typeface.NORMAL);

        // Tag list
        tagTextView = view.findViewById(R.id.tagTextView);
        tagTextView.setTypeface(font, Typeface.NORMAL);

        // narration
        narrationEditText = view.findViewById(R.id.narrationEditText);
        narrationEditText.setTypeface(font, Typeface.NORMAL);

        // Save button
        saveTextButton = view.findViewById(R.id.saveTextButton);
        saveTextButton.setTypeface(font, Typeface.NORMAL);

        // Db handler
        dbContent = new DbContent(getActivity());

        // Date chip
        dateChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, not on the currently selected one. Only the
                // chosen day, month and year are copied into calendar, so its time of day stays
                // unchanged.
                final Calendar calendarLocal = Calendar.getInstance();
                int day = calendarLocal.get(Calendar.DAY_OF_MONTH);
                int month = calendarLocal.get(Calendar.MONTH);
                int year = calendarLocal.get(Calendar.YEAR);
                datepicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.YEAR, year);
                        updateDate();
                    }
                }, year, month, day);
                datepicker.show();
            }
        });

        // Next / previous day
        dateNextTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.add(Calendar.DATE, 1);
                updateDate();
            }
        });

        datePrevTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add rolls across month and year ends, so stepping back from the first
                // of March lands on the last day of February.
                calendar.add(Calendar.DATE, -1);
                updateDate();
            }
        });

        // Save button click
        saveTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get field details
                String amount = amountEditText.getText().toString();
                String accountName = accountNameTextView.getText().toString();
                String tag = tagTextView.getText().toString();
                String narration = narrationEditText.getText().toString();

                // Both checks run before any decision, so an empty amount together with an empty
                // account name shows two toasts in a row.
                boolean result = true;
                if ( amount.equals("") ) {
                    Toast.makeText(getActivity(),"Amount is mandatory.",Toast.LENGTH_SHORT).show();
                    result = false;
                }
                if ( accountName.equals("") ) {
                    Toast.makeText(getActivity(),"Account Name is mandatory.",Toast.LENGTH_SHORT).show();
                    result = false;
                }

                // calendar keeps the time of day from when the view was created, because the date
                // controls change only the date. Entries saved for the same date during one view
                // session therefore get identical timestamps.
                if (result) {
                    // Get inputs
                    long timestamp = calendar.getTimeInMillis();
                    double amountDbl;
                    try {
                        amountDbl = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        // Such as "." or "-": the fields stay filled so the user can correct them.
                        Toast.makeText(getActivity(),"Amount is not a number.",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Add to DB
                    EntryClass entryClass = new EntryClass();
                    entryClass.setAccountName(accountName);
                    entryClass.setTimestamp(timestamp);
                    entryClass.setAmount(amountDbl);
                    entryClass.setTag(tag);
                    entryClass.setNarration(narration);

                    // The database assigns the row id during the insert, so entryClass's id is
                    // never set here.
                    dbContent.addAccounts(entryClass);

                    // Blank all
                    amountEditText.setText("");
                    accountNameTextView.setText("");
                    tagTextView.setText("");
                    narrationEditText.setText("");

                    Toast.makeText(getActivity(),"Saved.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Add account autocomplete list
        AutoCompleteTextView accountAutoCompleteTextView = view.findViewById(R.id.accountNameTextView);
        // Suggestions are read only once, here. Names saved later in this view are not added to
        // the adapters until the view is created again.
        ArrayList<String> accountNameList = getAccountNamesList();
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, accountNameList);
        accountAutoCompleteTextView.setAdapter(accountAdapter);

        // Add tag autocomplete list
        AutoCompleteTextView tagAutoCompleteTextView = view.findViewById(R.id.tagTextView);
        // getTagList uses getAllTags, which splits comma-joined tags but keeps repeats. The same
        // tag may therefore be suggested more than once, and an empty tag adds an empty
        // suggestion.
        ArrayList<String> tagList = getTagList();
        ArrayAdapter<String> tagAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, tagList);
        tagAutoCompleteTextView.setAdapter(tagAdapter);

        // Update date label
        updateDate();

        // Keep keyboard hidden
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    // Tag names
    private ArrayList<String> getTagList() {
        ArrayList<String> tagList = new ArrayList<String>();
        String[] tags = dbContent.getAllTags();
        for (String s : tags) {
            tagList.add(s);
        }
        return tagList;
    }

    // Account names
    private ArrayList<String> getAccountNamesList() {
        ArrayList<String> accountNamesList = new ArrayList<String>();
        String[] acc = dbContent.getAllAccountName();
        for (String s : acc) {
            accountNamesList.add(s);
        }
        return accountNamesList;
    }

    // Calendar update
    public void updateDate() {
        // Builds a label such as "Tue Mar 5, " followed by the year. It runs once at view creation
        // and again after each date control changes calendar.
        String dateStr = weekLetters[calendar.get(Calendar.DAY_OF_WEEK)]+" "+
                monthLetters[calendar.get(Calendar.MONTH)]+" "+
                (calendar.get(Calendar.DAY_OF_MONTH))+", "+
                (calendar.get(Calendar.YEAR));
        dateChip.setText(dateStr);
    }
}
