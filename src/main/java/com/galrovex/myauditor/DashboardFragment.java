/*
 * Builds a dashboard of summed amounts read from DbContent. onCreateView inflates the layout,
 * loads the Open Sans font and a DbContent, then calls updateCards, which adds every view into
 * cardLinearLayout. updateCards first draws one TOTAL table with today, this-month and this-year
 * sums over all records. It then adds one card per tag and per account name with the same three
 * sums restricted to that name. Tag and account names are merged into FilterObj entries and sorted
 * case-insensitively, so cards of both kinds appear in one alphabetical sequence.
 */
package com.galrovex.myauditor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DashboardFragment extends Fragment{
    /**
     * Receives the totals table and every card; it is set in onCreateView, and updateCards only
     * ever appends to it.
     */
    LinearLayout cardLinearLayout;
    /**
     * Supplies tag names, account names and the date-range sums. It is created in onCreateView
     * before updateCards runs, and updateCards depends on that order.
     */
    DbContent dbContent;
    /**
     * Open Sans regular face loaded from the app assets; bold and normal variants are requested
     * from it through setTypeface(font, style).
     */
    Typeface font;

    /**
     * Scratch calendars for the range currently being queried. Each range replaces them with new
     * instances from Calendar.getInstance(), so no field value carries over from one range to the
     * next.
     */
    Calendar startCalendar;
    Calendar endCalendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard,container,false);

        cardLinearLayout = view.findViewById(R.id.cardLinearLayout);

        // Loaded before updateCards runs because every TextView created there uses this face.
        font = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/opensansregular.ttf");

        dbContent = new DbContent(getActivity());

        // Runs once per view creation; each call appends a complete set of views.
        updateCards();

        return view;
    }

    /**
     * Reads names and sums from dbContent, then appends the totals table and one card per name to
     * cardLinearLayout. It never removes existing children, so a second call on the same view
     * stacks another full set below the first unless cardLinearLayout is cleared beforehand.
     */
    public void updateCards(){

        String [] tagName = dbContent.getAllTagName();
        String [] accountName = dbContent.getAllAccountName();

        // Tags are added before accounts. Collections.sort is stable, so a tag and an account
        // whose names match ignoring case keep that order after sorting, with the tag card first.
        ArrayList <FilterObj> items = new ArrayList<>();
        for(String name : tagName){
            FilterObj filterObj = new FilterObj();
            filterObj.setName(name);
            filterObj.setTag(true);
            items.add(filterObj);
        }
        for(String name : accountName){
            FilterObj filterObj = new FilterObj();
            filterObj.setName(name);
            filterObj.setTag(false);
            items.add(filterObj);
        }
        // Sorts with FilterObj.compareTo, which compares lower-cased names; a null name returned
        // by dbContent would throw a NullPointerException here.
        Collections.sort(items);

        // One params object is shared by every card: full width, content height, and a 50px bottom
        // margin that separates cards.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tableParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(10,10,10,50);

        // FrameLayout params because each body is placed inside a MaterialCardView, which is a
        // FrameLayout subclass.
        FrameLayout.LayoutParams linearParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParam.setMargins(10,10,10,10);


        // With no tags and no accounts, a single No Data card is shown. There is no return, so the
        // totals table is still added below it.
        if (items.size() == 0){
            MaterialCardView cardView = new MaterialCardView(getActivity());
            cardView.setLayoutParams(layoutParams);
            cardView.setPadding(10,10,10,10);
            cardView.setCardElevation(10);
            cardView.setMinimumHeight(200);

            LinearLayout linearBody = new LinearLayout(getActivity());
            linearBody.setLayoutParams(linearParam);
            linearBody.setOrientation(LinearLayout.VERTICAL);

            TextView card_header = new TextView(getActivity());
            card_header.setPadding(20,10,20,10);
            card_header.setText("No Data");
            card_header.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            card_header.setTypeface(font, Typeface.BOLD);
            card_header.setTextSize(15);
            linearBody.addView(card_header);

            cardView.addView(linearBody);
            cardLinearLayout.addView(cardView);
        }

        // Year range: the start is 1 January of the current year at 00:00:00.000. HOUR is the
        // 12-hour field, so HOUR 0 with AM gives midnight.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.DAY_OF_MONTH,1);
        startCalendar.set(Calendar.MONTH,Calendar.JANUARY);
        startCalendar.set(Calendar.HOUR,0);
        startCalendar.set(Calendar.AM_PM,Calendar.AM);
        startCalendar.set(Calendar.MINUTE,0);
        startCalendar.set(Calendar.SECOND,0);
        startCalendar.set(Calendar.MILLISECOND,0);

        // The end targets 31 December at 23:59:59.999. getActualMaximum(HOUR) is 11, which with PM
        // is hour 23; the minute and second maxima are 59 and the millisecond maximum is 999.
        endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.DAY_OF_MONTH,31);
        endCalendar.set(Calendar.MONTH,Calendar.DECEMBER);
        endCalendar.set(Calendar.HOUR,endCalendar.getActualMaximum(Calendar.HOUR));
        endCalendar.set(Calendar.AM_PM,Calendar.PM);
        endCalendar.set(Calendar.MINUTE,endCalendar.getActualMaximum(Calendar.MINUTE));
        endCalendar.set(Calendar.SECOND,endCalendar.getActualMaximum(Calendar.SECOND));
        endCalendar.set(Calendar.MILLISECOND,endCalendar.getActualMaximum(Calendar.MILLISECOND));

        long startDateLong = startCalendar.getTimeInMillis();
        long endDateLong = endCalendar.getTimeInMillis();
        // Sums all records in the year range without any tag or account filter.
        double yearlySum = dbContent.getAllSumByDateRange(startDateLong,endDateLong);

        // Month range: keeps the current month and year and moves the start to day 1 at midnight.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.DAY_OF_MONTH,1);
        startCalendar.set(Calendar.HOUR,0);
        startCalendar.set(Calendar.AM_PM,Calendar.AM);
        startCalendar.set(Calendar.MINUTE,0);
        startCalendar.set(Calendar.SECOND,0);
        startCalendar.set(Calendar.MILLISECOND,0);

        endCalendar = Calendar.getInstance();
        // The last day comes from the current month, e.g. 30 in April. That gives a range from
        // April 1 00:00:00.000 to April 30 23:59:59.999.
        endCalendar.set(Calendar.DAY_OF_MONTH,endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        endCalendar.set(Calendar.HOUR,endCalendar.getActualMaximum(Calendar.HOUR));
        endCalendar.set(Calendar.AM_PM,Calendar.PM);
        endCalendar.set(Calendar.MINUTE,endCalendar.getActualMaximum(Calendar.MINUTE));
        endCalendar.set(Calendar.SECOND,endCalendar.getActualMaximum(Calendar.SECOND));
        endCalendar.set(Calendar.MILLISECOND,endCalendar.getActualMaximum(Calendar.MILLISECOND));

        startDateLong = startCalendar.getTimeInMillis();
        endDateLong = endCalendar.getTimeInMillis();
        double monthSum = dbContent.getAllSumByDateRange(startDateLong,endDateLong);

        // Today range: leaves the date untouched and only resets the time fields, so it spans
        // 00:00:00.000 to 23:59:59.999 of the current day.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR,0);
        startCalendar.set(Calendar.AM_PM,Calendar.AM);
        startCalendar.set(Calendar.MINUTE,0);
        startCalendar.set(Calendar.SECOND,0);
        startCalendar.set(Calendar.MILLISECOND,0);

        endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR,endCalendar.getActualMaximum(Calendar.HOUR));
        endCalendar.set(Calendar.AM_PM,Calendar.PM);
        endCalendar.set(Calendar.MINUTE,endCalendar.getActualMaximum(Calendar.MINUTE));
        endCalendar.set(Calendar.SECOND,endCalendar.getActualMaximum(Calendar.SECOND));
        endCalendar.set(Calendar.MILLISECOND,endCalendar.getActualMaximum(Calendar.MILLISECOND));

        startDateLong = startCalendar.getTimeInMillis();
        endDateLong = endCalendar.getTimeInMillis();
        double todaySum = dbContent.getAllSumByDateRange(startDateLong,endDateLong);


        TextView today = new TextView(getActivity());
        today.setPadding(20,10,20,10);
        // String.valueOf(double) prints the raw value: 100 becomes "100.0" and 12.5 stays "12.5".
        // No rounding or currency format is applied.
        today.setText(String.valueOf(todaySum));
        today.setTextColor(getResources().getColor(R.color.colorText));
        today.setTypeface(font, Typeface.NORMAL);
        today.setTextSize(15);

        TextView today_label = new TextView(getActivity());
        today_label.setPadding(20,10,20,10);
        today_label.setText("Today");
        today_label.setTextColor(getResources().getColor(R.color.colorHelperText));
        today_label.setTypeface(font, Typeface.NORMAL);
        today_label.setTextSize(14);

        TextView month = new TextView(getActivity());
        month.setPadding(20,10,20,10);
        month.setText(String.valueOf(monthSum));
        month.setTextColor(getResources().getColor(R.color.colorText));
        month.setTypeface(font, Typeface.NORMAL);
        month.setTextSize(15);

        TextView month_label = new TextView(getActivity());
        month_label.setPadding(20,10,20,10);
        month_label.setText("This Month");
        month_label.setTextColor(getResources().getColor(R.color.colorHelperText));
        month_label.setTypeface(font, Typeface.NORMAL);
        month_label.setTextSize(14);

        TextView year = new TextView(getActivity());
        year.setPadding(20,10,20,10);
        year.setText(String.valueOf(yearlySum));
        year.setTextColor(getResources().getColor(R.color.colorText));
        year.setTypeface(font, Typeface.NORMAL);
        year.setTextSize(15);

        TextView year_label = new TextView(getActivity());
        year_label.setPadding(20,10,20,10);
        year_label.setText("This Year");
        year_label.setTextColor(getResources().getColor(R.color.colorHelperText));
        year_label.setTypeface(font, Typeface.NORMAL);
        year_label.setTextSize(14);

        // The totals table has three stretched columns and three rows: a header row, a label row
        // and a value row. Labels and values both follow the order today, month, year.
        TableLayout tableLayout = new TableLayout(getActivity());
        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableParams);
        tableLayout.setOrientation(LinearLayout.HORIZONTAL);
        tableLayout.setPadding(5,5,5,10);
        tableLayout.setStretchAllColumns(true);

        TextView header = new TextView(getActivity());
        TableRow.LayoutParams headerParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
        // A span of 3 lets the TOTAL header occupy all three columns instead of widening only the
        // first one.
        headerParams.span = 3;
        header.setLayoutParams(headerParams);
        header.setPadding(20,10,20,10);
        header.setText("TOTAL");
        header.setTextColor(getResources().getColor(R.color.colorText));
        header.setTypeface(font, Typeface.BOLD);
        header.setTextSize(15);

        TableRow row = new TableRow(getActivity());
        row.addView(header);

        TableRow row_label = new TableRow(getActivity());
        row_label.addView(today_label);
        row_label.addView(month_label);
        row_label.addView(year_label);

        TableRow row_sum = new TableRow(getActivity());
        row_sum.addView(today);
        row_sum.addView(month);
        row_sum.addView(year);

        tableLayout.addView(row);
        tableLayout.addView(row_label);
        tableLayout.addView(row_sum);


        // The totals table goes straight into cardLinearLayout, not inside a card, and is added
        // before any per-name card.
        cardLinearLayout.addView(tableLayout);

        // Each entry repeats the three ranges with getSumByDateRange, restricting the sum to its
        // name under a mode of "tag" or "accountname". For example, 4 tags and 2 accounts lead to
        // 3 + 6×3 = 21 sum queries.
        for(FilterObj filterObj : items) {
            String filter = filterObj.getName();
            String mode;

            if (filterObj.isTag) {
                mode = "tag";
                // Blank or whitespace-only tag names get no card. Account names are not checked,
                // so a blank account name still produces a card with an empty header.
                if(filter.trim().equals(""))
                    continue;
            }
            else
                {
                mode = "accountname";
            }

            // The same year, month and today ranges as the totals above, rebuilt from fresh
            // calendars for every entry.
            startCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.DAY_OF_MONTH, 1);
            startCalendar.set(Calendar.MONTH, Calendar.JANUARY);
            startCalendar.set(Calendar.HOUR, 0);
            startCalendar.set(Calendar.AM_PM, Calendar.AM);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.DAY_OF_MONTH, 31);
            endCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
            endCalendar.set(Calendar.HOUR, endCalendar.getActualMaximum(Calendar.HOUR));
            endCalendar.set(Calendar.AM_PM, Calendar.PM);
            endCalendar.set(Calendar.MINUTE, endCalendar.getActualMaximum(Calendar.MINUTE));
            endCalendar.set(Calendar.SECOND, endCalendar.getActualMaximum(Calendar.SECOND));
            endCalendar.set(Calendar.MILLISECOND, endCalendar.getActualMaximum(Calendar.MILLISECOND));

            startDateLong = startCalendar.getTimeInMillis();
            endDateLong = endCalendar.getTimeInMillis();
            yearlySum = dbContent.getSumByDateRange(startDateLong, endDateLong, filter, mode);

            startCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.DAY_OF_MONTH, 1);
            startCalendar.set(Calendar.HOUR, 0);
            startCalendar.set(Calendar.AM_PM, Calendar.AM);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endCalendar.set(Calendar.HOUR, endCalendar.getActualMaximum(Calendar.HOUR));
            endCalendar.set(Calendar.AM_PM, Calendar.PM);
            endCalendar.set(Calendar.MINUTE, endCalendar.getActualMaximum(Calendar.MINUTE));
            endCalendar.set(Calendar.SECOND, endCalendar.getActualMaximum(Calendar.SECOND));
            endCalendar.set(Calendar.MILLISECOND, endCalendar.getActualMaximum(Calendar.MILLISECOND));

            startDateLong = startCalendar.getTimeInMillis();
            endDateLong = endCalendar.getTimeInMillis();
            monthSum = dbContent.getSumByDateRange(startDateLong, endDateLong, filter, mode);

            startCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.HOUR, 0);
            startCalendar.set(Calendar.AM_PM, Calendar.AM);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.HOUR, endCalendar.getActualMaximum(Calendar.HOUR));
            endCalendar.set(Calendar.AM_PM, Calendar.PM);
            endCalendar.set(Calendar.MINUTE, endCalendar.getActualMaximum(Calendar.MINUTE));
            endCalendar.set(Calendar.SECOND, endCalendar.getActualMaximum(Calendar.SECOND));
            endCalendar.set(Calendar.MILLISECOND, endCalendar.getActualMaximum(Calendar.MILLISECOND));

            startDateLong = startCalendar.getTimeInMillis();
            endDateLong = endCalendar.getTimeInMillis();
            todaySum = dbContent.getSumByDateRange(startDateLong, endDateLong, filter, mode);


            // Every card reuses the shared layoutParams. The TextView and TableRow variables from
            // the totals section are reassigned to new views because a view can have only one
            // parent.
            MaterialCardView cardView = new MaterialCardView(getActivity());
            cardView.setLayoutParams(layoutParams);
            cardView.setPadding(10, 10, 10, 10);
            cardView.setCardElevation(10);
            cardView.setMinimumHeight(200);

            LinearLayout linearBody = new LinearLayout(getActivity());
            linearBody.setLayoutParams(linearParam);
            linearBody.setOrientation(LinearLayout.VERTICAL);

            TextView card_header = new TextView(getActivity());
            card_header.setPadding(20, 10, 20, 10);
            // Shows the name exactly as stored, untrimmed, at 18sp, which is larger than the 15sp
            // TOTAL header.
            card_header.setText(filter);
            card_header.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            card_header.setTypeface(font, Typeface.BOLD);
            card_header.setTextSize(18);

            today = new TextView(getActivity());
            today.setPadding(20, 10, 20, 10);
            today.setText(String.valueOf(todaySum));
            today.setTextColor(getResources().getColor(R.color.colorText));
            today.setTypeface(font, Typeface.NORMAL);
            today.setTextSize(15);

            today_label = new TextView(getActivity());
            today_label.setPadding(20, 10, 20, 10);
            today_label.setText("Today");
            today_label.setTextColor(getResources().getColor(R.color.colorHelperText));
            today_label.setTypeface(font, Typeface.NORMAL);
            today_label.setTextSize(14);

            month = new TextView(getActivity());
            month.setPadding(20, 10, 20, 10);
            month.setText(String.valueOf(monthSum));
            month.setTextColor(getResources().getColor(R.color.colorText));
            month.setTypeface(font, Typeface.NORMAL);
            month.setTextSize(15);

            month_label = new TextView(getActivity());
            month_label.setPadding(20, 10, 20, 10);
            month_label.setText("This Month");
            month_label.setTextColor(getResources().getColor(R.color.colorHelperText));
            month_label.setTypeface(font, Typeface.NORMAL);
            month_label.setTextSize(14);

            year = new TextView(getActivity());
            year.setPadding(20, 10, 20, 10);
            year.setText(String.valueOf(yearlySum));
            year.setTextColor(getResources().getColor(R.color.colorText));
            year.setTypeface(font, Typeface.NORMAL);
            year.setTextSize(15);

            year_label = new TextView(getActivity());
            year_label.setPadding(20, 10, 20, 10);
            year_label.setText("This Year");
            year_label.setTextColor(getResources().getColor(R.color.colorHelperText));
            year_label.setTypeface(font, Typeface.NORMAL);
            year_label.setTextSize(14);

            // The per-card table has only the label and value rows, because the card header above
            // it already names the entry.
            TableLayout itemTableLayout = new TableLayout(getActivity());
            itemTableLayout.setLayoutParams(tableParam);
            itemTableLayout.setStretchAllColumns(true);

            row_label = new TableRow(getActivity());
            row_label.addView(today_label);
            row_label.addView(month_label);
            row_label.addView(year_label);

            row_sum = new TableRow(getActivity());
            row_sum.addView(today);
            row_sum.addView(month);
            row_sum.addView(year);

            itemTableLayout.addView(row_label);
            itemTableLayout.addView(row_sum);

            // Tags get a 40x40 pixel tag icon to the left of the name in a horizontal row, while
            // account cards show the name alone. After sorting mixes the two kinds, this icon is
            // the only visual difference between them.
            if (filterObj.isTag) {
                ImageView itemLayoutImage = new ImageView(getActivity());
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(40, 40);
                itemLayoutImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_local_offer_black_24dp));
                itemLayoutImage.setLayoutParams(imageParams);
                LinearLayout tag_linear = new LinearLayout(getActivity());
                tag_linear.setOrientation(LinearLayout.HORIZONTAL);
                tag_linear.addView(itemLayoutImage);
                tag_linear.addView(card_header);
                linearBody.addView(tag_linear);
            } else {
                linearBody.addView(card_header);
            }
            // Added after the header, so the table sits beneath the name in the vertical body.
            linearBody.addView(itemTableLayout);

            cardView.addView(linearBody);
            cardLinearLayout.addView(cardView);
        }
    }

    /**
     * Pairs a name with whether it came from the tag list or the account list. As a non-static
     * inner class, each instance keeps a reference to the enclosing fragment; updateCards reads
     * the private isTag field directly rather than through isTag().
     */
    public class FilterObj implements Comparable<FilterObj>{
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
        public int compareTo(FilterObj filterObj){
            // Compares lower-cased names, so "bank" and "Bank" compare equal and "apple" sorts
            // before "Bank". Neither name may be null.
            return (this.getName().toLowerCase()).compareTo(filterObj.getName().toLowerCase());
        }
    }
}
