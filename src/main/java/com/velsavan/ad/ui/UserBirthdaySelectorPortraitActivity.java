/*
 * Collects a birthday with the platform date picker, shown in a dialog fragment. The chosen date
 * is echoed as yyyy-MM-dd in a read-only field and stored with the age policy manager on OK. The
 * picker fragment reports the date back to this activity, which keeps it in selectedBirthday, and
 * OK without a date reopens the picker instead of finishing. Close, back and OK send set_birthday
 * tracking events in fullscreen mode with the landscape flag, and on success also the birthday in
 * GMT.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.core.LogTool;
import com.velsavan.ad.tracking.TrackingEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UserBirthdaySelectorPortraitActivity extends AppCompatActivity {

    EditText birthdayInput;
    Date selectedBirthday;
    ImageView appIcon;

    /**
     * Set to false in onCreate, and in this class only copied into the tracking events.
     */
    protected boolean isLandscape;

    private final String logTag = "ZAD:" + UserBirthdaySelectorPortraitActivity.class.getSimpleName();

    /**
     * Static, so the framework can recreate the fragment without an outer activity instance.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        UserBirthdaySelectorPortraitActivity parentActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the stored user birthday as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The initial date comes from the age policy manager, not from selectedBirthday. Until
            // OK stores a pick, reopening the picker starts from the stored value again.
            c.setTime(AdManager.getInstance().getPartnerManager().getAgePolicyManager().getUserBirthday());
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dlg = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                    this, year, month, day);

            dlg.setTitle(R.string.select_birthday_title);

            dlg.getDatePicker().setMaxDate(new Date().getTime()); // 未来の日付は選択しない

            return dlg;
        }

        /**
         * Sets the activity that receives the picked date. When unset, the hosting activity is
         * used.
         */
        public void setParentActivity(UserBirthdaySelectorPortraitActivity activity) {
            parentActivity = activity;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Forward the chosen date to the parent activity
            if (parentActivity == null) {
                // A fragment recreated by the framework has not had setParentActivity called, so
                // the field is null and the hosting activity is used instead.
                parentActivity = (UserBirthdaySelectorPortraitActivity) getActivity();
            }
            parentActivity.onDateSet(view, year, month, day);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_selector);
        birthdayInput = (EditText) findViewById(R.id.input_birthday);
        // Not focusable, so the field takes no typing, and its text is set only by onDateSet.
        birthdayInput.setFocusable(false);
        appIcon = (ImageView) findViewById(R.id.app_icon);
        // The icon comes from the activity held by AdManager, not from this activity.
        appIcon.setImageDrawable(getActivityIcon(AdManager.getInstance().getActivity()));
        isLandscape = false;
    }

    public Drawable getActivityIcon(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        ApplicationInfo appInfo = activity.getApplicationInfo();
        Drawable appIcon = appInfo.loadIcon(pm);
        return appIcon;
    }

    /**
     * Calendar.getInstance keeps the current time of day, so the result is the picked date at the
     * current hour and minute. DatePicker's month is 0-based like Calendar's, so no adjustment is
     * needed.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    public void onEditDate(View v) {
        showDatePicker();
    }

    private void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        ((DatePickerFragment)newFragment).setParentActivity(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The year, month and day arguments go unused, because the date is read back from the view
        // itself.
        selectedBirthday = getDateFromDatePicker(view);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        birthdayInput.setText(sdf.format(selectedBirthday));
    }

    public void onClose(View view) {
        new TrackingEvent("set_birthday").put("uimode", "fullscreen").put("isLandscape", isLandscape).put("result", false).put("clickButton", "close").send();
        finish();
    }

    public void onOK(View view) {
        // Without a pick, the picker opens again and the activity stays, so OK never stores a null
        // date.
        if (selectedBirthday == null) {
            showDatePicker();
            return;
        }
        try {
            // Failures here are only logged, and finish still runs below.
            AdManager.getInstance().getPartnerManager().getAgePolicyManager().setUserBirthday(selectedBirthday);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String birthDayStr = sdf.format(selectedBirthday);
            LogTool.e(logTag, "selected time is: " + birthDayStr);
            new TrackingEvent("set_birthday").put("uimode", "fullscreen").put("isLandscape", isLandscape).put("result", true).put("clickButton", "ok").put("birthday", birthDayStr).send();
        } catch (Exception ex) {
            LogTool.e(logTag, ex.getMessage());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first, and the event is sent after it.
        super.onBackPressed();
        new TrackingEvent("set_birthday").put("uimode", "fullscreen").put("isLandscape", isLandscape).put("result", false).put("clickButton", "back").send();
    }
}
