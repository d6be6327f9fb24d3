/*
 * Collects a birthday through three spinners for day, month and year, each list starting with a
 * prompt entry. The birthday is stored with the age policy manager when OK is tapped. Each spinner
 * listener writes its chosen number into a selected field, or -1 for the prompt, and then
 * re-checks whether OK may be enabled. OK, close and back each send a set_birthday tracking event
 * in lite mode with the result and the button, and the OK event also carries the birthday
 * formatted in GMT.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.core.LogTool;
import com.velsavan.ad.tracking.TrackingEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class UserBirthdaySelectorLiteActivity extends Activity {

    Spinner monthSpinner;
    Spinner daySpinner;
    Spinner yearSpinner;

    TextView monthText;
    TextView dayText;
    TextView yearText;

    private final String logTag = "ZAD:" + UserBirthdaySelectorLiteActivity.class.getSimpleName();

    /**
     * A spinner delivers one selection callback for position 0 after it is laid out. Each flag
     * absorbs that call, so the selected field stays -1 and the custom text view is not
     * overwritten until the user actually picks.
     */
    boolean dayInitialized = true; //最初の自動選択イベントを無視する
    boolean monthInitialized = true;
    boolean yearInitialized = true;

    /**
     * -1 means nothing has been picked. A picked value is always positive, which updateOkButton
     * relies on.
     */
    int selectedDay = -1;
    int selectedMonth = -1;
    int selectedYear = -1;

    Button okButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_birthday_selector_dialog);

        //ドロップダウンリスト関連の設定
        daySpinner = (Spinner) findViewById(R.id.birthday_day_spinner);
        monthSpinner = (Spinner) findViewById(R.id.birthday_month_spinner);
        yearSpinner = (Spinner) findViewById(R.id.birthday_year_spinner);

        //ドロップダウンが閉じたときに表示したい文言の設定
        dayText = findViewById(R.id.birthday_day_spinner_text);
        monthText = findViewById(R.id.birthday_month_spinner_text);
        yearText = findViewById(R.id.birthday_year_spinner_text);


        // それぞれの選択肢の設定

        setupDaySpinner();
        setupMonthSpinner();
        setupYearSpinner();

        // OKボタンの設定
        okButton = (Button) findViewById(R.id.birthday_button_ok);
        // Starts disabled, because all three selected fields are still -1.
        updateOkButton();
    }

    void updateOkButton() {
        // All three parts are required. For example, day 5 and month 3 with the year still -1
        // keeps OK disabled.
        okButton.setEnabled(selectedDay > 0 && selectedMonth > 0 && selectedYear > 0);
    }

    /**
     * The day list is a "Day" prompt, then 1 to 31 whatever the month, so position p maps to day p
     * and the prompt to nothing chosen.
     */
    void setupDaySpinner() {
        //1~31の選択肢の設定
        final List<String> days = new ArrayList<String>();
        days.add(getString(R.string.zad_birthday_day));
        for (int i = 1; i <= 31; i++) {
            days.add(String.valueOf(i));
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, days);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        daySpinner.setAdapter(adapter);

        //ドロップダウンから値を選択した時の処理
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (dayInitialized) {
                    dayInitialized = false;
                    return;
                }

                // 選択されたら、自前のTextViewに選択文を設定する
                dayText.setText(days.get(position));
                // Position 0 is the prompt and resets the day to -1. Any other position parses its
                // label, so position 12 gives day 12. Picking the prompt again disables OK.
                selectedDay = position > 0 ? Integer.valueOf(days.get(position)) : -1;

                updateOkButton();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogTool.e("NNN", "onNothingSelected");

            }
        });
    }

    /**
     * After the "Month" prompt, position p maps to month p, which is 1-based. onOK converts it to
     * Calendar's 0-based month.
     */
    void setupMonthSpinner() {

        //1~12の選択肢を追加
        final List<String> months = new ArrayList<String>();
        months.add(getString(R.string.zad_birthday_month));
        for (int i = 1; i <= 12; i++) {
            months.add(String.valueOf(i));
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, months);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        monthSpinner.setAdapter(adapter);

        //ドロップダウンから値を選択した時の処理
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (monthInitialized) {
                    monthInitialized = false;
                    return;
                }

                // 選択されたら、自前のTextViewに選択文を設定する
                monthText.setText(months.get(position));
                // Same mapping as the days: position 4 parses "4" to month 4, and picking the
                // prompt again clears the month and disables OK.
                selectedMonth = position > 0 ? Integer.valueOf(months.get(position)) : -1;
                updateOkButton();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogTool.e("NNN", "onNothingSelected");

            }
        });

    }

    /**
     * After the "Year" prompt, years run newest first down to 1901. The top year is the current
     * year, but never less than 2019. In 2025 that gives 125 years, with "2025" at position 1.
     */
    void setupYearSpinner() {

        //今年(最低2019)から1901までの選択肢を新しい順に追加
        final List<String> years = new ArrayList<String>();
        years.add(getString(R.string.zad_birthday_year));
        // Read once when the spinner is built, so the list does not change while the activity
        // stays open.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (currentYear < 2019) {
            currentYear = 2019;
        }
        int yearInt = currentYear;
        while (yearInt >= 1901) {
            years.add(String.valueOf(yearInt));
            yearInt -= 1;
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        yearSpinner.setAdapter(adapter);


        //ドロップダウンから値を選択した時の処理
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (yearInitialized) {
                    yearInitialized = false;
                    return;
                }

                // 選択されたら、自前のTextViewに選択文を設定する
                yearText.setText(years.get(position));
                // The label is parsed instead of being derived from the position, because years
                // run backwards from position 1.
                selectedYear = position > 0 ? Integer.valueOf(years.get(position)) : -1;
                updateOkButton();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogTool.e("NNN", "onNothingSelected");

            }
        });

    }


    public void onClose(View view) {
        // Reports a cancelled choice. Nothing is stored.
        new TrackingEvent("set_birthday").put("uimode", "lite").put("result", false).put("clickButton", "close").send();
        finish();
    }

    public void onOK(View view) {
        // Any exception while storing or formatting is only logged, and the activity finishes
        // either way. A failure therefore shows no error to the user and sends no success event.
        try {
            // getInstance starts from the current moment, and set leaves the time fields alone, so
            // the stored date carries the current time of day.
            Calendar cal = Calendar.getInstance();
            // Calendarの月は0始まり
            cal.set(selectedYear, selectedMonth - 1, selectedDay);
            AdManager.getInstance().getPartnerManager().getAgePolicyManager().setUserBirthday(cal.getTime());
            // With a literal Z and the formatter set to GMT, the logged and tracked text is the
            // UTC form of the stored moment. Its day can differ from the local day, for example
            // for an early-morning local time east of GMT.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String birthDayStr = sdf.format(cal.getTime());
            LogTool.e(logTag, "selected time is: " + birthDayStr);
            // Sent only when storing and formatting both succeeded.
            new TrackingEvent("set_birthday").put("uimode", "lite").put("result", true).put("clickButton", "ok").put("birthday", birthDayStr).send();
        } catch (Exception ex) {
            LogTool.e(logTag, ex.getMessage());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity, and the event is still sent afterwards
        // in this same call.
        super.onBackPressed();
        new TrackingEvent("set_birthday").put("uimode", "lite").put("result", false).put("clickButton", "back").send();
    }
}
