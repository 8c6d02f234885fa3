/*
 * Stand-in for zuo.biao.library.ui.DatePickerWindow (the library is not served): an activity that
 * shows an android.widget.DatePicker limited to the given range, with an OK button. OK finishes
 * with RESULT_OK and the extra RESULT_DATE_DETAIL_LIST = ArrayList<Integer>{year, month (0-based),
 * day}; Back finishes with RESULT_CANCELED and no data. Dates are int[]{year, month0, day}. Its
 * views are built in code. The app's manifest must declare it.
 */
package zuo.biao.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerWindow extends Activity {

    public static final String RESULT_DATE_DETAIL_LIST = "RESULT_DATE_DETAIL_LIST";
    public static final String INTENT_MIN_DATE = "INTENT_MIN_DATE";
    public static final String INTENT_MAX_DATE = "INTENT_MAX_DATE";

    private DatePicker datePicker;

    /**
     * @param minDate {year, month0, day}, the earliest date offered
     * @param maxDate {year, month0, day}, the latest date offered; the picker opens on it
     */
    public static Intent createIntent(Context context, int[] minDate, int[] maxDate) {
        return new Intent(context, DatePickerWindow.class)
                .putExtra(INTENT_MIN_DATE, minDate)
                .putExtra(INTENT_MAX_DATE, maxDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] min = getIntent().getIntArrayExtra(INTENT_MIN_DATE);
        int[] max = getIntent().getIntArrayExtra(INTENT_MAX_DATE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        datePicker = new DatePicker(this);
        if (max != null && max.length >= 3) {
            datePicker.setMaxDate(toMillis(max));
        }
        if (min != null && min.length >= 3) {
            datePicker.setMinDate(toMillis(min));
        }
        if (max != null && max.length >= 3) {
            datePicker.updateDate(max[0], max[1], max[2]);
        }
        root.addView(datePicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button okButton = new Button(this);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> date = new ArrayList<Integer>();
                date.add(datePicker.getYear());
                date.add(datePicker.getMonth());
                date.add(datePicker.getDayOfMonth());
                setResult(RESULT_OK, new Intent().putIntegerArrayListExtra(RESULT_DATE_DETAIL_LIST, date));
                finish();
            }
        });
        root.addView(okButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** The DatePicker this window shows (tests set a date on it, then click OK). */
    public DatePicker getDatePicker() {
        return datePicker;
    }

    private static long toMillis(int[] date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date[0], date[1], date[2]);
        return calendar.getTimeInMillis();
    }
}
