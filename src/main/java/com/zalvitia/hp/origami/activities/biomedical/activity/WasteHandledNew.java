/*
 * Lets a user load the daily waste log for a date, split into four colour categories, and type how
 * much of each category is handed over to a chosen CBWTF entry. It then checks those figures and
 * submits the handover. Every server call goes through Generic_Async_Get or Generic_Async_Post
 * with this activity as listener, and onTaskCompleted routes each reply by its TaskType. A
 * successful date lookup fills dailyLogResponse and wasteSummary, builds one editable row per
 * category and requests the CBWTF list. The submit button then reads those rows and selectedCbwtf,
 * so a handover can only be checked after a date search has succeeded.
 */
package com.zalvitia.hp.origami.activities.biomedical.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.zalvitia.hp.origami.Adapter.CBWTFSpinnerAdapter;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Modals.bmw.BmwHandoverStatusDto;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwDailyLogResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.CBWTFPojo;
import com.zalvitia.hp.origami.activities.biomedical.modal.WasteCategoryData;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.Econstants;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;
import com.doi.spinnersearchable.SearchableSpinner;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own AsyncTaskListenerObject, so every request it starts reports back to
 * onTaskCompleted on this same instance.
 */
public class WasteHandledNew extends AppCompatActivity implements AsyncTaskListenerObject {

    // ── Date views ───────────────────────────────────────────────────────
    private TextView tvSelectDate;
    private Button searchViaDate;
    /**
     * The accent strip, the icon and the two status texts below form the handover banner, and
     * setHandoverBanner recolours them together.
     */
    private View viewDateAccent;
    private ImageView ivDateStatusIcon;
    private TextView tvDateStatusTitle, tvDateStatusSub;
    LinearLayout lay_hcf_container;
    SearchableSpinner cbwtfSpinner;

    // ── Stat cards ───────────────────────────────────────────────────────
    private LinearLayout layoutStatCards, layoutNoData;
    private TextView tvGrandTotal, tvReportDate;

    TextView tvInstruction;
    /**
     * One dialog helper is shared by every message on this screen, including
     * showDismissActivityDialog after a saved handover.
     */
    private final CustomDialog CD = new CustomDialog();
    // ── Table ────────────────────────────────────────────────────────────
    LinearLayout tableContainer;
    CardView cardGrandTotal,handoverLayout;
    private TextView tvAuthNo,tvAuthDate,tvNodalName,tvNodalContact;
    /**
     * Holds the parsed log from the last successful date search and stays null until then; the
     * grand-total card checks for that null, and the save request takes dailyLogId from it.
     */
    BmwDailyLogResponse dailyLogResponse;
    /**
     * Per-category totals read here under the keys "Yellow", "Red", "Blue" and "White", plus
     * "TOTAL"; it stays null until a search succeeds, which is how the submit button tells that
     * data is not loaded.
     */
    Map<String,Double> wasteSummary;
    Button btnSubmitHandover;
    /**
     * Date in dd-MM-yyyy form, sent as the "date" field of the lookup; it is set to today in
     * onCreate and replaced by each picker choice.
     */
    private String selectedDateStr = null;
    /**
     * Set from the spinner item on each selection and read for cbwtfName when saving; it stays
     * null until the spinner reports a selection.
     */
    CBWTFPojo selectedCbwtf=null;
    CBWTFSpinnerAdapter cbwtfSpinnerAdapter;
    Map<String, WasteCategoryData> groupedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waste_handed_new);

        viewDateAccent   = findViewById(R.id.viewDateAccent);
        ivDateStatusIcon = findViewById(R.id.ivDateStatusIcon);
        tvDateStatusTitle = findViewById(R.id.tvDateStatusTitle);
        tvDateStatusSub  = findViewById(R.id.tvDateStatusSub);
        tvSelectDate     = findViewById(R.id.tvSelectDate);
        searchViaDate    = findViewById(R.id.searchViaDate);
        layoutNoData     = findViewById(R.id.layoutNoData);
        layoutStatCards  = findViewById(R.id.layoutStatCards);
        tvGrandTotal     = findViewById(R.id.tvGrandTotal);
        tvReportDate     = findViewById(R.id.tvReportDate);
        cardGrandTotal   = findViewById(R.id.cardGrandTotal);
        handoverLayout     = findViewById(R.id.handoverLayout);
        tvInstruction    = findViewById(R.id.tvInstruction);
        tableContainer   = findViewById(R.id.tableContainer);
        btnSubmitHandover = findViewById(R.id.btnSubmitHandover);
        lay_hcf_container = findViewById(R.id.lay_hcf_container);
        cbwtfSpinner      = findViewById(R.id.cbwtfSpinner);
        tvAuthNo         = findViewById(R.id.tvAuthorisationNo);
        tvAuthDate       = findViewById(R.id.tvAuthorisationDate);
        tvNodalName      = findViewById(R.id.tvNodalName);
        tvNodalContact   = findViewById(R.id.tvNodalContact);
        // The whole date row opens the picker, not only its text.
        findViewById(R.id.layoutSelectDate)
                .setOnClickListener(v -> showDatePicker());
        // Fills selectedDateStr before any click, so a search can run without opening the picker.
        setTodayDate();
        // The banner request does not depend on the chosen date; its reply arrives tagged
        // GET_HANDOVER_STATUS_WITHOUT_DATE.
        loadLastHandoverStatus();

        searchViaDate.setOnClickListener(v -> {
            if (selectedDateStr == null || selectedDateStr.isEmpty()) {

                CD.showDialog(this, "Please select a date first.");
            } else {
                getDailyWasteLogByDate(selectedDateStr);
            }
        });
        // Tapping the total card opens the per-category breakdown of the loaded log, or a no-data
        // dialog if no search has succeeded yet.
        cardGrandTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dailyLogResponse != null) {
                    CD.showWasteCategoriesData(WasteHandledNew.this, dailyLogResponse);
                } else {
                    CD.showDialog(WasteHandledNew.this, "No Data Found");
                }
            }
        });

        cbwtfSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The adapter's items are CBWTFPojo objects, so the cast holds; the four detail
                // lines are refreshed on each pick so they describe selectedCbwtf.
                selectedCbwtf = (CBWTFPojo) parent.getItemAtPosition(position);
                tvAuthNo.setText("Authorisation No: "+selectedCbwtf.getAuthorisationNumber());
                tvAuthDate.setText("Authorisation Date: "+selectedCbwtf.getAuthorisationValidityDate());
                tvNodalName.setText("Nodal Person: "+selectedCbwtf.getNodalPersonName());
                tvNodalContact.setText("Nodal Contact: "+selectedCbwtf.getNodalPersonContact());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Checks the typed handover against the server totals before sending anything; each failed
        // check ends in a toast and sends no request.
        btnSubmitHandover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(wasteSummary==null){
                    Toast.makeText(WasteHandledNew.this,"Data not loaded yet",Toast.LENGTH_SHORT).show();
                }else {
                    // Server totals are boxed Doubles, so a missing key shows up as null rather
                    // than 0.
                    Double YellowTotal = wasteSummary.get("Yellow");
                    Double RedTotal = wasteSummary.get("Red");
                    Double BlueTotal = wasteSummary.get("Blue");
                    Double WhiteTotal = wasteSummary.get("White");
                    double yellowEntered = 0;
                    double redEntered = 0;
                    double blueEntered = 0;
                    double whiteEntered = 0;

                    // All four category keys must be present; if any one is missing, the summary
                    // cannot be compared, so nothing is checked or sent.
                    if (YellowTotal == null || RedTotal == null || BlueTotal == null || WhiteTotal == null) {
                        Toast.makeText(v.getContext(), "Data not available", Toast.LENGTH_SHORT).show();
                    } else {

                        // Sum the quantities entered per category from the table rows
                        for (int i = 0; i < tableContainer.getChildCount(); i++) {

                            // Every child is read as a row built by addRow, with its tvCategory
                            // and etQty looked up by id.
                            View row = tableContainer.getChildAt(i);

                            TextView tvCategory = row.findViewById(R.id.tvCategory);
                            EditText etQty = row.findViewById(R.id.etQty);

                            String category = tvCategory.getText().toString().trim();

                            // Blank input counts as 0, and text that fails to parse is logged and
                            // also left at 0, so summing carries on.
                            double entered = 0;
                            try {
                                String val = etQty.getText().toString().trim();
                                entered = val.isEmpty() ? 0 : Double.parseDouble(val);
                                System.out.println(entered);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // addRow writes the labels capitalised; lower-casing them matches
                            // these cases, and any other label is ignored.
                            switch (category.toLowerCase()) {

                                case "yellow":
                                    yellowEntered += entered;
                                    break;
                                case "red":
                                    redEntered += entered;
                                    break;
                                case "blue":
                                    blueEntered += entered;
                                    break;
                                case "white":
                                    whiteEntered += entered;
                                    break;
                            }
                        }

                        // Each category must equal its server total to three decimals, as both
                        // are sums of decimals. The checks stop at the first mismatch, in
                        // the order yellow, red, blue, white.
                        if (Math.round(yellowEntered * 1000) != Math.round(YellowTotal * 1000)) {
                            Toast.makeText(v.getContext(),
                                    "Entered Value does not match the Total (Yellow Category)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Same rule for each colour. Example: 2.5 typed against a total of 2.5004
                        // rounds to 2500 on both sides and passes, while 2.5 against 2.501 gives
                        // 2500 against 2501 and stops here.
                        if (Math.round(redEntered * 1000) != Math.round(RedTotal * 1000)) {
                            Toast.makeText(v.getContext(),
                                    "Entered Value does not match the Total (Red Category)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (Math.round(blueEntered * 1000) != Math.round(BlueTotal * 1000)) {
                            Toast.makeText(v.getContext(),
                                    "Entered Value does not match the Total (Blue Category)", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (Math.round(whiteEntered * 1000) != Math.round(WhiteTotal * 1000)) {
                            Toast.makeText(v.getContext(),
                                    "Entered Value does not match the Total (White Category)", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The sums are compared with the same thousandths rounding. Four
                        // categories that each round equal can still differ by a few thousandths
                        // once added, and this check catches that.
                        double Total = yellowEntered + redEntered+blueEntered+whiteEntered;
                        double grandTotal = YellowTotal+RedTotal+BlueTotal+WhiteTotal;
                        if(Math.round(Total * 1000) != Math.round(grandTotal * 1000)){
                            Toast.makeText(v.getContext(),
                                    "Total handover does not match the generated waste", Toast.LENGTH_SHORT).show();
                        }else{
                            try{
                                // Connectivity is checked before the request is built; when
                                // offline, a dialog is shown and nothing is sent.
                                if (AppStatus.getInstance(WasteHandledNew.this).isOnline()) {

                                    UploadObject object = new UploadObject();
                                    object.setUrl("https://www.wasteportal.example/app/api/version_two");
                                    object.setMethordName("/daily_log_handover_save");
                                    object.setTasktype(TaskType.DAILY_LOG_HANDOVER_SAVE);
                                    JSONObject obj = new JSONObject();
                                    try{
                                        // Request body: the loaded log's id, the server grand
                                        // total (not the typed sum, which matched it to three
                                        // decimals) and the chosen CBWTF name, sent as one
                                        // encrypted JSON string.
                                        obj.put("dailyLogId",String.valueOf(dailyLogResponse.getDailyLogId()));
                                        obj.put("totalWasteHandedOver",String.valueOf(grandTotal));
                                        obj.put("cbwtfName", selectedCbwtf.getCbwtfName());
                                        // Encryption sits inside the inner try, so a JSON or
                                        // encryption error shows a dialog instead of sending.
                                        object.setParam(EncryptDecrypt.encrypt(obj.toString()));
                                        // The reply comes back through onTaskCompleted as
                                        // DAILY_LOG_HANDOVER_SAVE.
                                        new Generic_Async_Post(WasteHandledNew.this, WasteHandledNew.this, TaskType.DAILY_LOG_HANDOVER_SAVE).execute(object);
                                    }catch (Exception e){
                                        CD.showDialog(WasteHandledNew.this,"Something went wrong.");
                                    }
                                }else {
                                    CD.showDialog(WasteHandledNew.this,"Internet not Available. Please Connect to Internet and try again.");
                                }

                            }catch (Exception e){
                                CD.showDialog(WasteHandledNew.this,"Something went wrong.");
                            }

                        }



                    }
                }
            }
        });

    }
    /**
     * Requests the CBWTF list with a GET tagged GET_CBWTF; it is called after each successful date
     * search, and its reply sets or clears the spinner adapter.
     */
    private void getCBWTF(){
        try {
            if (AppStatus.getInstance(WasteHandledNew.this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://www.wasteportal.example/app/api/version_two");
                object.setMethordName("/get_hcf");
                object.setTasktype(TaskType.GET_CBWTF);
                new Generic_Async_Get(WasteHandledNew.this, WasteHandledNew.this, TaskType.GET_CBWTF).execute(object);
            }else {
                CD.showDialog(WasteHandledNew.this,"Internet not Available. Please Connect to Internet and try again.");
            }

        }catch (Exception e){
            CD.showDialog(WasteHandledNew.this,"Something Bad happened . Please reinstall the application and try again.");

        }
    }
    /**
     * Asks for the handover status with no date parameter. When offline, or when building the
     * request throws, the banner drops straight to its no-handover form, which does not display
     * the "NA" label.
     */
    private void loadLastHandoverStatus() {
        try {
            if (AppStatus.getInstance(WasteHandledNew.this).isOnline()) {
                UploadObject object = new UploadObject();
                object.setUrl("https://www.wasteportal.example/app/api/version_two");
                object.setMethordName("/get_bmw_handover_status");
                object.setTasktype(TaskType.GET_HANDOVER_STATUS_WITHOUT_DATE);
                new Generic_Async_Get(WasteHandledNew.this, WasteHandledNew.this, TaskType.GET_HANDOVER_STATUS_WITHOUT_DATE).execute(object);
            }else {
                setHandoverBanner("NA", false);
            }

        }catch (Exception e){
            setHandoverBanner("NA", false);

        }
    }
    /**
     * The picker opens on today's date each time, not on selectedDateStr. Calendar months are
     * zero-based like the picker's, so year, month and day pass straight through.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dp = new DatePickerDialog(this,
                (view, year, month, day) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.set(year, month, day);

                    SimpleDateFormat sdf =
                            new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    // Uses the same dd-MM-yyyy pattern as setTodayDate, with a fixed English
                    // locale so the digits do not depend on the device language.
                    selectedDateStr = sdf.format(picked.getTime());

                    tvSelectDate.setText(selectedDateStr);
                    tvSelectDate.setTextColor(Color.parseColor("#000000"));

                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        dp.show();
    }
    /**
     * Posts the encrypted {"date": ...} body tagged GET_DAILY_OG_BY_DATE; results are shown only
     * once the reply reaches onTaskCompleted.
     */
    public void getDailyWasteLogByDate(String Date) {
        // Hides the no-data message before the new request; the other result panels keep their
        // state until the reply decides.
        hideAllResults();
        try{
            if (AppStatus.getInstance(WasteHandledNew.this).isOnline()) {

                UploadObject object = new UploadObject();
                object.setUrl("https://www.wasteportal.example/app/api/version_two");
                object.setMethordName("/getDailyLogByDate");
                object.setTasktype(TaskType.GET_DAILY_OG_BY_DATE);
                JSONObject obj = new JSONObject();
                try{
                    obj.put("date", Date);
                    object.setParam(EncryptDecrypt.encrypt(obj.toString()));
                    new Generic_Async_Post(WasteHandledNew.this, WasteHandledNew.this, TaskType.GET_DAILY_OG_BY_DATE).execute(object);
                }catch (Exception e){
                    CD.showDialog(WasteHandledNew.this,"Something went wrong.");
                }
            }else {
                CD.showDialog(WasteHandledNew.this,"Internet not Available. Please Connect to Internet and try again.");
            }

        }catch (Exception e){
            CD.showDialog(WasteHandledNew.this,"Something went wrong.");
        }

    }

    private void hideAllResults() {

        layoutNoData.setVisibility(View.GONE);
    }

    // ── Handover status banner ───────────────────────────────────────────
    private void setHandoverBanner(String dateLabel, boolean hasHandover) {
        // Two fixed styles: with a handover, the date label appears as the subtitle; without one,
        // the label argument is not used and fixed texts are shown.
        if (hasHandover) {
            viewDateAccent.setBackgroundColor(Color.parseColor("#3B6D11"));
            ivDateStatusIcon.setImageResource(android.R.drawable.checkbox_on_background);
            ivDateStatusIcon.setColorFilter(Color.parseColor("#3B6D11"));
            tvDateStatusTitle.setText("Previous Date for which the handover is yet to be done");
            tvDateStatusSub.setText(dateLabel);
            tvDateStatusSub.setTextColor(Color.parseColor("#3B6D11"));
        } else {
            viewDateAccent.setBackgroundColor(Color.parseColor("#E65100"));
            ivDateStatusIcon.setImageResource(android.R.drawable.ic_dialog_alert);
            ivDateStatusIcon.setColorFilter(Color.parseColor("#E65100"));
            tvDateStatusTitle.setText("No Waste handover found");
            tvDateStatusSub.setText("No fully disposed date on record");
            tvDateStatusSub.setTextColor(Color.parseColor("#E65100"));
        }
    }

    /**
     * Shared callback for all four request types. Each branch needs HTTP 200 in the response code
     * and then a status of 200 inside the parsed body, and handles anything else with its own
     * fallback display.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {

        if (TaskType.GET_HANDOVER_STATUS_WITHOUT_DATE == taskType) {
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse resp = JsonParse.getSuccessResponse(result.getResponse());
                if (resp.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    BmwHandoverStatusDto obj = JsonParse.gethandoverStatus(resp.getData());
                    // Any non-null status other than NO_DATA (ignoring case) counts as a handover.
                    // Example: "no_data" or null gives false, and any other value gives true.
                    boolean hasHandover = obj.getStatus() != null &&
                            !obj.getStatus().equalsIgnoreCase("NO_DATA");
                    // A missing date falls back to fixed text, which is shown only when
                    // hasHandover is true.
                    String date = (obj.getPreviousHandOverDate() != null)
                            ? obj.getPreviousHandOverDate()
                            : "No Waste Handed Over Yet";
                    setHandoverBanner(date, hasHandover);
                } else {
                    setHandoverBanner("No Waste Handed Over Yet", false);
                }
            } else {
                setHandoverBanner("No Waste Handed Over Yet", false);
            }
        }
        if (TaskType.GET_DAILY_OG_BY_DATE == taskType) {
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    // The CBWTF list is requested again on every successful search, so the spinner
                    // is reloaded for each log.
                    getCBWTF();
                    layoutNoData.setVisibility(View.GONE);
                    dailyLogResponse = JsonParse.getDailyLogResponse(successResponse.getData());
                    // wasteSummary is rebuilt from this log, so the submit check compares against
                    // the date just loaded.
                    wasteSummary = Econstants.calculateWasteSummary(dailyLogResponse);
                    groupedData = Econstants.groupWasteData(dailyLogResponse);
                    layoutStatCards.setVisibility(View.VISIBLE);
                    lay_hcf_container.setVisibility(View.VISIBLE);
                    handoverLayout.setVisibility(View.VISIBLE);
                    tableContainer.setVisibility(View.VISIBLE);
                    // Old rows are cleared before new ones are added; without this, a second
                    // search would stack rows and the submit loop would add both sets into the
                    // entered sums.
                    tableContainer.removeAllViews();
                    tvInstruction.setVisibility(View.VISIBLE);
                    // The grand total reads the "TOTAL" key and is labelled in grams like the row
                    // totals.
                    tvGrandTotal.setText(wasteSummary.get("TOTAL").toString()+" g");
                    tvReportDate.setText(dailyLogResponse.getLogCreatedOn());
                    // Rows go in Yellow, Red, White, Blue order; the submit loop matches them by
                    // label, so this order does not affect validation.
                    addRow(this,tableContainer, "Yellow", wasteSummary.get("Yellow"));
                    addRow(this,tableContainer, "Red", wasteSummary.get("Red"));
                    addRow(this,tableContainer, "White", wasteSummary.get("White"));
                    addRow(this,tableContainer, "Blue", wasteSummary.get("Blue"));
                } else {
                    // The server refused the date: its message and the no-data panel are shown,
                    // and every result section is hidden.
                    CD.showDialog(this,successResponse.getMessage());
                    layoutNoData.setVisibility(View.VISIBLE);
                    handoverLayout.setVisibility(View.GONE);
                    lay_hcf_container.setVisibility(View.GONE);
                    layoutStatCards.setVisibility(View.GONE);
                    tvInstruction.setVisibility(View.GONE);
                    tableContainer.setVisibility(View.GONE);
                }

            } else {
                // Transport failure: the raw response text is shown, and unlike the branch above,
                // the no-data panel stays hidden.
                CD.showDialog(this,result.getResponse());
                layoutNoData.setVisibility(View.GONE);
                handoverLayout.setVisibility(View.GONE);
                layoutStatCards.setVisibility(View.GONE);
                tvInstruction.setVisibility(View.GONE);
                lay_hcf_container.setVisibility(View.GONE);
                tableContainer.setVisibility(View.GONE);
            }
        }
        // A saved handover gets the dismissing dialog; a refusal or an HTTP failure gets a plain
        // dialog instead.
        if (TaskType.DAILY_LOG_HANDOVER_SAVE== taskType) {
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
                if(successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))){
                    CD.showDismissActivityDialog(WasteHandledNew.this,successResponse.getMessage());
                }else {
                    CD.showDialog(WasteHandledNew.this,successResponse.getMessage());
                }
            }else{
                CD.showDialog(WasteHandledNew.this,result.getResponse());
            }

        }
        // Each failure path sets the spinner adapter to null, so a list from an earlier search is
        // not left selectable.
        if (TaskType.GET_CBWTF== taskType) {
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {

                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());

                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    System.out.println(successResponse.getData());
                    List<CBWTFPojo> list = JsonParse.parseCBWTF(successResponse.getData());

                    // An empty list is handled like a refusal: the message is shown and the
                    // adapter removed.
                    if (!list.isEmpty()) {
                        cbwtfSpinnerAdapter = new CBWTFSpinnerAdapter(
                                WasteHandledNew.this,
                                android.R.layout.simple_spinner_item,
                                list);
                        cbwtfSpinner.setAdapter(cbwtfSpinnerAdapter);
                    } else {
                        CD.showDialog(WasteHandledNew.this, successResponse.getMessage());
                        cbwtfSpinner.setAdapter(null);
                    }

                } else {
                    CD.showDialog(WasteHandledNew.this, successResponse.getMessage());
                    cbwtfSpinner.setAdapter(null);
                }

            } else {
                CD.showDialog(WasteHandledNew.this, "Error: " + result.getResponse());
                cbwtfSpinner.setAdapter(null);
            }
        }

    }
    /**
     * The default date is the device's current day, formatted like the picker's output.
     */
    private void setTodayDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf =
                new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        selectedDateStr = sdf.format(cal.getTime());
        tvSelectDate.setText(selectedDateStr);
        tvSelectDate.setTextColor(Color.parseColor("#000000"));
    }
    /**
     * Inflates one item_waste_row without attaching it until the final addView, and labels it with
     * the category and its total in grams.
     */
    private void addRow(Activity activity, LinearLayout container, String category, Double total) {

        View row = activity.getLayoutInflater()
                .inflate(R.layout.item_waste_row, container, false);

        TextView tvCategory = row.findViewById(R.id.tvCategory);
        TextView tvTotal = row.findViewById(R.id.tvTotal);
        EditText etQty = row.findViewById(R.id.etQty);

        tvCategory.setText(category);
        tvTotal.setText(total + " g");

        // A null total counts as 0 here. Example: a total of 0.0 or null locks the field at "0",
        // so that row adds 0 and matches only a zero total, while any positive total leaves the
        // field editable.
        double value = (total != null) ? total : 0;
        if (value <= 0) {
            etQty.setEnabled(false);
            // The field is made disabled, unfocusable and unclickable together, then dimmed to 0.4
            // alpha.
            etQty.setFocusable(false);
            etQty.setClickable(false);
            etQty.setText("0");
            etQty.setAlpha(0.4f);
        } else {
            // A positive total sets all three flags back and restores full alpha.
            etQty.setEnabled(true);
            etQty.setFocusable(true);
            etQty.setClickable(true);
            etQty.setAlpha(1.0f);

        }
        // Each row is appended after any existing ones; the caller clears the container before the
        // first row.
        container.addView(row);
    }

}
