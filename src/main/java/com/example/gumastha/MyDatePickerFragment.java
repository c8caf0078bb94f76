/*
 * A date dialog that opens on today's date and writes the picked day into a given text field.
 */
package com.example.gumastha;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

public class MyDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Held only in memory, not in the fragment's arguments, so a fragment the system rebuilds
     * after recreation has no target; onDateSet checks for that.
     */
    private EditText target;

    public MyDatePickerFragment() {
    }

    // The picked date is written into the given field as yyyy-MM-dd
    public static MyDatePickerFragment newInstance(EditText target) {
        MyDatePickerFragment fragment = new MyDatePickerFragment();
        fragment.target = target;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(requireActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (target != null) {
            // DatePicker months start at 0, so month 0 becomes 01, and zero-padding keeps the text
            // fixed-width. setError(null) clears an earlier "please enter" error on the field.
            target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            target.setError(null);
        }
    }
}
