/*
 * Lets the user pick a from and a to date, checks them, posts them to a report endpoint and shows
 * the returned per-section online, cash and total amounts in a list with a totals row. onCreate
 * reads the module extras, binds views, attaches the adapter and then installs listeners, which
 * also pre-fill both dates with today. The Generate button validates and calls loadReport; the
 * background post answers through onTaskCompleted, which refills the shared reportList and sets
 * the three total fields, or clears them and shows a dialog if the response cannot be read.
 */
package com.zalvitia.hp.origami.activities.daily_report;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyReportActivity extends AppCompatActivity implements AsyncTaskListenerObject {

    private EditText etFromDate, etToDate;
    private Button btnGenerate;

    private RecyclerView rvReport;
    private TextView tvTotal, tvTotalOnline, tvTotalCash;

    /**
     * This same list instance is handed to the adapter, so it must be changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private final List<DailyReportItem> reportList = new ArrayList<>();
    private DailyReportAdapter adapter;
    String module_id;
    String module_name = null;
    CustomDialog CD = new CustomDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);
        Intent intent = getIntent();
        module_id = intent.getStringExtra("module_id");
        module_name = intent.getStringExtra("module_name");
        Log.e("Module Name", module_name);
        Log.e("Module_Id", module_id);
        // initViews must run first: setupRecycler and listeners use the view fields it fills and
        // would throw NullPointerException otherwise.
        initViews();
        setupRecycler();
        listeners();
    }

    private void initViews() {
        etFromDate = findViewById(R.id.etFromDate);
        etToDate = findViewById(R.id.etToDate);
        btnGenerate = findViewById(R.id.btnGenerate);

        rvReport = findViewById(R.id.rvReport);
        tvTotal = findViewById(R.id.tvTotal);

        tvTotalOnline = findViewById(R.id.tvTotalOnline);
        tvTotalCash = findViewById(R.id.tvTotalCash);
    }

    private void setupRecycler() {
        adapter = new DailyReportAdapter(reportList);
        rvReport.setLayoutManager(new LinearLayoutManager(this));
        rvReport.setAdapter(adapter);
    }

    private void listeners() {

        etFromDate.setOnClickListener(v -> showDatePicker(etFromDate));
        etToDate.setOnClickListener(v -> showDatePicker(etToDate));


        // Defaults both fields to today in the same dd-MM-yyyy pattern the Generate check parses,
        // so an untouched form validates as a one-day range.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                .format(new Date());
        etFromDate.setText(today);
        etToDate.setText(today);

        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String fromDateStr = etFromDate.getText().toString().trim();
                String toDateStr = etToDate.getText().toString().trim();

                // -----------------------------
                // 1. Empty validation
                // -----------------------------
                if (fromDateStr.isEmpty()) {
                    etFromDate.setError("Select From Date");
                    etFromDate.requestFocus();
                    CD.showDialog(DailyReportActivity.this, "Select From Date");
                    return;
                }

                if (toDateStr.isEmpty()) {
                    etToDate.setError("Select To Date");
                    etToDate.requestFocus();
                    CD.showDialog(DailyReportActivity.this, "Select To Date");
                    return;
                }

                // -----------------------------
                // 2. Date logic validation
                // -----------------------------
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

                    Date fromDate = sdf.parse(fromDateStr);
                    Date toDate = sdf.parse(toDateStr);

                    // before is strict, so equal dates pass: both fields at today's date give a
                    // valid one-day range, while a To date one day earlier than From is rejected.
                    if (toDate.before(fromDate)) {
                        CD.showDialog(
                                DailyReportActivity.this,
                                "To Date cannot be earlier than From Date"
                        );
                        return;
                    }

                } catch (Exception e) {
                    // Text that does not match the pattern makes parse throw ParseException and
                    // ends here without sending a request.
                    e.printStackTrace();
                    Toast.makeText(DailyReportActivity.this, "Invalid date format", Toast.LENGTH_SHORT).show();
                    return;
                }

                // -----------------------------
                // 3. API Call (Valid)
                // -----------------------------
                loadReport(fromDateStr, toDateStr);
            }
        });
    }

    private void showDatePicker(EditText editText) {

        Calendar calendar = Calendar.getInstance();
        // The picker always opens on today, not on the date already in the field.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this, (view, year, month, dayOfMonth) -> {
            // DatePicker months are zero-based, hence month + 1: day 5 of month index 2 becomes
            // 05-03 followed by the four-digit year, matching the parser's pattern.
            String date =
                    String.format(
                            Locale.ENGLISH, "%02d-%02d-%04d",
                            dayOfMonth,
                            (month + 1),
                            year
                    );
            editText.setText(date);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // ✅ MAX DATE = TODAY (future disabled)
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    /**
     * Sends both dates exactly as typed, in dd-MM-yyyy, in a JSON body; the same task type is set
     * on the upload object and on the task so the callback can filter on it, and passing this as
     * the listener routes the result to onTaskCompleted.
     */
    private void loadReport(String fromDate, String toDate) {

        try {
            JSONObject request = new JSONObject();
            request.put("fromDate", fromDate);
            request.put("toDate", toDate);

            UploadObject uploadObject = new UploadObject();
            uploadObject.setUrl("https://reports.example/app/api");
            uploadObject.setMethordName("/report/view-daily-report");
            uploadObject.setParam(request.toString());
            uploadObject.setTasktype(TaskType.DAILY_REPORT);

            new Generic_Async_Post(this, this, TaskType.DAILY_REPORT).execute(uploadObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) {

        // Ignores callbacks for any other task type this listener may receive.
        if (taskType != TaskType.DAILY_REPORT) return;

        try {

            if (result == null) {
                CD.showDialog(DailyReportActivity.this, "No response from server. Please try again.");
                return;
            }

            String responseCode = result.getResponseCode();
            String responseBody = result.getResponse();

            Log.e("DailyReport", "Code: " + responseCode + " Body: " + responseBody);

            // On any code but 200 the error field of a JSON body is shown, falling back to a fixed
            // message if the body is absent or not JSON; the report already on screen stays as it
            // was.
            if (!"200".equals(responseCode)) {
                try {
                    String msg = new JSONObject(responseBody).optString("error", "Failed to generate report.");
                    CD.showDialog(DailyReportActivity.this, msg);
                } catch (Exception e) {
                    CD.showDialog(DailyReportActivity.this, "Failed to generate report.");
                }
                return;
            }

            JSONObject response = new JSONObject(responseBody);

            JSONArray data = response.getJSONArray("reportData");

            // Cleared before refilling, so pressing Generate again replaces the rows instead of
            // appending; a missing reportData key has already thrown before this point, leaving
            // the old rows for the catch block to clear.
            reportList.clear();

            for (int i = 0; i < data.length(); i++) {

                JSONObject obj = data.getJSONObject(i);

                // Each row needs all four keys; one missing key throws and sends the whole
                // response to the catch block.
                DailyReportItem item = new DailyReportItem(
                        obj.getString("section"),
                        obj.getDouble("onlinePayment"),
                        obj.getDouble("cashPayment"),
                        obj.getDouble("totalPayment")
                );

                reportList.add(item);
            }

            adapter.notifyDataSetChanged();

            // Totals come from the server's totalRow, not summed from the rows, and String.valueOf
            // shows them as Java prints a double, so 1500 appears as 1500.0.
            JSONObject total = response.getJSONObject("totalRow");

            tvTotalOnline.setText(String.valueOf(total.getDouble("onlinePayment")));

            tvTotalCash.setText(String.valueOf(total.getDouble("cashPayment")));

            tvTotal.setText(String.valueOf(total.getDouble("totalPayment")));

        } catch (Exception e) {
            e.printStackTrace();
            // A half-read report is not shown: the list and totals are emptied.
            reportList.clear();
            adapter.notifyDataSetChanged();
            tvTotalOnline.setText("");
            tvTotalCash.setText("");
            tvTotal.setText("");
            CD.showDialog(DailyReportActivity.this, "Error parsing report data.");
        }
    }
}
