/*
 * Builds a DatePickerDialog on a start date and sends the chosen date to the listener together
 * with the tag given to the constructor. The tag lets one listener tell several date fields apart.
 * show opens on today, showInited on a given date, and showLimitNow on today with today as the
 * earliest or latest allowed date.
 */
package cn.com.talvonia.servyouzhuhai.comon.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker of the real-name screens; the picked date goes to the listener with the dialog's tag (month
 * 0-based, as DatePicker gives it).
 */
public class DateSelectDialog {

    private final Activity activity;
    private final IDateSetListener listener;
    /**
     * false keeps the picker open on back press and outside touch, so only its buttons close it.
     */
    private final boolean cancelable;
    private final String tag;

    public DateSelectDialog(Activity activity, IDateSetListener listener, boolean cancelable, String tag) {
        this.activity = activity;
        this.listener = listener;
        this.cancelable = cancelable;
        this.tag = tag;
    }

    /** opens on today */
    public void show() {
        Calendar now = Calendar.getInstance();
        create(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Opens on today with today as a limit: direction &gt; 0 allows only today and later, &lt; 0 only today and
     * earlier.
     */
    public void showLimitNow(int direction) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = create(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // A direction of 0 sets no limit and behaves like show().
        if (direction > 0) {
            // The minimum is one second before the moment read into now.
            dialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
        } else if (direction < 0) {
            // The limit uses the same now reading that set the start date.
            dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
        }
        dialog.show();
    }

    /** opens on the given date (month 0-based) */
    public void showInited(int year, int month, int day) {
        // Month 0 opens January and 11 opens December.
        create(year, month, day).show();
    }

    private DatePickerDialog create(int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // A null listener drops the picked date, and the dialog just closes.
                if (listener != null) {
                    listener.iDateSet(view, y, m, d, tag);
                }
            }
        }, year, month, day);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public interface IDateSetListener {
        void iDateSet(DatePicker view, int year, int month, int dayOfMonth, String tag);
    }
}
