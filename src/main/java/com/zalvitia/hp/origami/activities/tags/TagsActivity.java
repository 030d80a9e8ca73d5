/*
 * Lets the user list, add and rename tags held by a remote service. onCreate wires the add button
 * and a long-press rename dialog, then starts a GET of the tag list. The add button goes through
 * serviceTags to a save POST, and the dialog's OK button posts an update. Each request runs on a
 * Generic_Async task that reports back through onTaskCompleted with its TaskType. That method
 * fills the list for GET_TAGS and, after a save or update, shows the server's message and calls
 * Tags() to fetch the list again.
 */
package com.zalvitia.hp.origami.activities.tags;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvitia.hp.origami.Adapter.TagsListAdapter;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.TagsPojo;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Every request this screen starts passes the activity as its listener, so all three task types
 * return to the one onTaskCompleted.
 */
public class TagsActivity extends AppCompatActivity implements AsyncTaskListenerObject {


    Button add;
    /**
     * Input for a new tag name; it is cleared after a reload that finds tags, and after a GET that
     * fails.
     */
    EditText tag_;
    ListView listView;
    /**
     * It stays null until a GET_TAGS response with at least one tag.
     */
    TagsListAdapter tagsListAdapter;
    /**
     * One dialog helper reused for every message this screen shows.
     */
    CustomDialog CD = new CustomDialog();

    /**
     * Holds the last parsed tag list; each GET_TAGS response with status 200 replaces it, and the
     * result may be null or empty.
     */
    List<TagsPojo> TagsPojoList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags_add);


        add = findViewById(R.id.searchBtn);

        tag_ = findViewById(R.id.tag_);

        listView = findViewById(R.id.listView);


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null or empty text shows a prompt instead of posting; the text is sent as typed,
                // without trimming.
                if (tag_.getText() != null && !tag_.getText().toString().isEmpty()) {
                    serviceTags(tag_.getText().toString());
                } else {
                    CD.showDialog(TagsActivity.this, "Please Enter Tag To be Added.");
                }
            }
        });


        // Long press on a tag opens a dialog to edit its name
        listView.setOnItemLongClickListener((adapterView, view, position, l) -> {
            // Takes the pressed row's tag from the adapter built by the last successful reload.
            TagsPojo tagsPojo = tagsListAdapter.getItem(position);

            final android.app.Dialog dialog = new android.app.Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_custom_tags);

            // Sizes the dialog to 95% of screen width and half its height, so a 1080x1920 screen
            // gives a 1026x960 dialog.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            dialog.getWindow().setLayout(width, height);

            // A transparent window background leaves only the custom layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            EditText text = dialog.findViewById(R.id.dialog_result);
            // Long names can scroll inside the field, which starts out holding the tag's current
            // name.
            text.setMovementMethod(new ScrollingMovementMethod());
            text.setText(tagsPojo.getTagName());


            Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
            Button dialog_close = dialog.findViewById(R.id.dialog_close);

            dialog_close.setOnClickListener(v -> dialog.dismiss());

            dialog_ok.setOnClickListener(v -> {

                // Dismissing first closes the dialog whatever the validation or network outcome.
                dialog.dismiss();
                try {
                    if (text.getText() != null && !text.getText().toString().isEmpty()) {
                        if (AppStatus.getInstance(this).isOnline()) {
                            UploadObject uploadObjectget = new UploadObject();
                            uploadObjectget.setUrl("https://www.health-portal.example/portal/api/version_two");
                            uploadObjectget.setMethordName("/updateTag");


                            uploadObjectget.setTasktype(TaskType.UPDATE_TAG);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The trimmed new name and the tag id go into one JSON object,
                                // which is encrypted as a whole and set as the POST parameter.
                                jsonObject.put("tagName", text.getText().toString().trim());
                                jsonObject.put("tagId", tagsPojo.getTagId().trim());
                                uploadObjectget.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                            } catch (Exception e) {
                                Log.e("Exception: ", e.getLocalizedMessage());
                                e.printStackTrace();
                            }

                            // This line sits after the inner catch, so it is reached whether or
                            // not building the parameter succeeded; the reply arrives as
                            // UPDATE_TAG.
                            new Generic_Async_Post(TagsActivity.this, TagsActivity.this, TaskType.UPDATE_TAG).execute(uploadObjectget);
                        } else {
                            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");

                        }


                    } else {
                        CD.showDialog(this, "Tag Name cannot be empty.");
                    }
                } catch (Exception e) {
                    // Any other exception in the OK handler becomes a dialog rather than escaping
                    // the click listener.
                    CD.showDialog(this, "Something Bad happened. Please reinstall the application and try again.");
                }


            });

            dialog.show();
            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;
        });


        // Initial load of the tag list: the same GET as Tags(), but wrapped so that any exception
        // becomes a dialog.
        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObjectget = new UploadObject();
                uploadObjectget.setUrl("https://www.health-portal.example/portal/api/version_two");
                uploadObjectget.setMethordName("/tags");

                uploadObjectget.setTasktype(TaskType.GET_TAGS);
                new Generic_Async_Get(TagsActivity.this, TagsActivity.this, TaskType.GET_TAGS).execute(uploadObjectget);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");

            }

        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");

        }

    }

    /**
     * Requests the tag list again after a save or update. It has no catch of its own, so an
     * exception here leaves onTaskCompleted, which declares throws Exception.
     */
    private void Tags() {

        if (AppStatus.getInstance(this).isOnline()) {
            UploadObject uploadObjectget = new UploadObject();
            uploadObjectget.setUrl("https://www.health-portal.example/portal/api/version_two");
            uploadObjectget.setMethordName("/tags");

            uploadObjectget.setTasktype(TaskType.GET_TAGS);
            new Generic_Async_Get(TagsActivity.this, TagsActivity.this, TaskType.GET_TAGS).execute(uploadObjectget);
        } else {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");

        }


    }

    /**
     * Sends one new tag name in an encrypted JSON body to the save endpoint; the reply comes back
     * to onTaskCompleted as SAVE_TAG.
     */
    private void serviceTags(String tag) {


        try {
            if (AppStatus.getInstance(this).isOnline()) {
                UploadObject uploadObjectget = new UploadObject();
                uploadObjectget.setUrl("https://www.health-portal.example/portal/api/version_two");
                uploadObjectget.setMethordName("/saveTags");


                uploadObjectget.setTasktype(TaskType.SAVE_TAG);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tagName", tag);
                    // Prints the plain JSON to standard output before it is encrypted.
                    System.out.println(jsonObject.toString());

                    uploadObjectget.setParam(EncryptDecrypt.encrypt(jsonObject.toString()));
                } catch (Exception e) {
                    Log.e("Exception: ", e.getLocalizedMessage().toString());
                    e.printStackTrace();
                }

                new Generic_Async_Post(TagsActivity.this, TagsActivity.this, TaskType.SAVE_TAG).execute(uploadObjectget);
            } else {
                CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");

            }

        } catch (Exception e) {
            CD.showDialog(this, "Something Bad happened . Please reinstall the application and try again.");

        }

    }


    /**
     * Dispatches on taskType through three separate ifs; any given value matches at most one of
     * them.
     */
    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        if (TaskType.GET_TAGS == taskType) {

            // The HTTP code and the status inside the body are each compared as strings to "200".
            // The list is parsed only when both match; otherwise the list view is cleared and the
            // input is emptied.
            if (result.getResponseCode().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                SuccessResponse successResponse = JsonParse.getSuccessResponse(result.getResponse());
                if (successResponse.getStatus().equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                    TagsPojoList = JsonParse.parseTags(successResponse.getData());
                    // A non-empty list gets a fresh adapter over it. A null or empty list clears
                    // the list view but keeps the typed text.
                    if (TagsPojoList != null && !TagsPojoList.isEmpty()) {
                        tagsListAdapter = new TagsListAdapter(TagsActivity.this, TagsPojoList);
                        listView.setAdapter(tagsListAdapter);
                        tag_.setText("");
                    } else {
                        CD.showDialog(TagsActivity.this, "No Tags Found!");
                        listView.setAdapter(null);
                    }
                } else {
                    CD.showDialog(TagsActivity.this, "No Data Found");
                    listView.setAdapter(null);
                    tag_.setText("");
                }
            } else {
                CD.showDialog(TagsActivity.this, "Error: " + result.getResponseCode());
                listView.setAdapter(null);
                tag_.setText("");
            }
        }
        if (TaskType.SAVE_TAG == taskType) {
            // Unlike GET_TAGS, this path reads the message straight from the body with
            // getSuccessResponseUp and shows it, with no response-code check, then reloads via
            // Tags().
            SuccessResponse successResponse = JsonParse.getSuccessResponseUp(result.getResponse());
            CD.showDialog(TagsActivity.this, successResponse.getMessage());
            Tags();
        }
        // An update is handled the same way as a save: the server's message is shown, then the
        // list is reloaded.
        if (TaskType.UPDATE_TAG == taskType) {
            SuccessResponse successResponse = JsonParse.getSuccessResponseUp(result.getResponse());
            CD.showDialog(TagsActivity.this, successResponse.getMessage());
            Tags();
        }
    }
}
