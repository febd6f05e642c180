/*
 * Builds a fresh row of NumberPicker wheels on each show, starting from the time Calendar, and
 * writes the picked values back into that same Calendar on OK, so the next show starts from the
 * last confirmed pick. Year, month and day wheels always appear; hour and minute appear only in
 * ALL mode. The setters only store values, so they affect the next show, not a dialog that is
 * already open.
 */
package widget.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog of number wheels for a date (YEAR_MONTH_DAY) or a date and time (ALL). OK hands the
 * picked time to the OnDateSelectedListener and keeps it for the next show.
 */
public class DatePicker {

    public enum DatePickerMode {
        YEAR_MONTH_DAY, ALL
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private final DatePickerMode mode;
    /**
     * Shared by show and the OK handler. Calendar months run 0 to 11, while the month wheel shows
     * 1 to 12.
     */
    private final Calendar time = Calendar.getInstance();
    private String title;
    private boolean showTitle = true;
    private boolean cancelable = true;
    private boolean cyclic;
    /**
     * Defaults to 100 years either side of the year at construction.
     */
    private int startYear = time.get(Calendar.YEAR) - 100;
    private int endYear = time.get(Calendar.YEAR) + 100;
    private OnDateSelectedListener listener;

    public DatePicker(Context context, DatePickerMode mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Whether the wheels wrap around from their last value to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * The years the year wheel offers, both included.
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        // Stored as given. wheel() clamps the starting year into whatever range is set.
        this.endYear = endYear;
    }

    /**
     * The time the wheels start on.
     */
    public void setTime(Date date) {
        time.setTime(date);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        final NumberPicker year = wheel(row, startYear, endYear, time.get(Calendar.YEAR));
        final NumberPicker month = wheel(row, 1, 12, time.get(Calendar.MONTH) + 1);
        // Starts with 1 to 31; the monthLength call below shrinks it to fit the starting month.
        final NumberPicker day = wheel(row, 1, 31, time.get(Calendar.DAY_OF_MONTH));
        // Null in YEAR_MONTH_DAY mode. The OK handler then uses 0 for the hour and minute.
        final NumberPicker hour = mode == DatePickerMode.ALL ? wheel(row, 0, 23, time.get(Calendar.HOUR_OF_DAY)) : null;
        final NumberPicker minute = mode == DatePickerMode.ALL ? wheel(row, 0, 59, time.get(Calendar.MINUTE)) : null;
        // The day wheel follows the length of the chosen month.
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // Clearing the fields first means only the year, month and day set next affect
                // getActualMaximum.
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1);
                // Lowering the maximum also moves a day above it down. For example, day 31 becomes
                // 30 when April is chosen, and 29 for a leap-year February.
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                // setMaxValue can reset the wheel's wrapping, so the cyclic choice is applied
                // again.
                day.setWrapSelectorWheel(cyclic);
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        // Run once before the dialog opens, so the day wheel fits the starting month; otherwise a
        // February start could offer day 31.
        monthLength.onValueChange(month, 0, month.getValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With showTitle on, the title is set even if it is null.
        if (showTitle) builder.setTitle(title);
        builder.setView(row);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing drops seconds and milliseconds, so the result holds only the wheel
                // values, with hour and minute 0 in date-only mode.
                time.clear();
                time.set(year.getValue(), month.getValue() - 1, day.getValue(),
                        hour == null ? 0 : hour.getValue(), minute == null ? 0 : minute.getValue());
                if (listener != null) {
                    listener.onDateSelected(time.getTime());
                }
            }
        });
        // Cancel closes the dialog and leaves the time unchanged.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Clamps the start value into the wheel's range, for example a stored year outside
        // setRange.
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(cyclic);
        // Zero width with weight 1 gives every wheel an equal share of the row.
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
