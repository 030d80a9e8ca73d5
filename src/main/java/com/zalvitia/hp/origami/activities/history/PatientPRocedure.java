/*
 * Builds the procedure form on SectionActivity by binding seven views to pojo fields, filling the
 * nature spinner locally and the type spinner from a server GET. The type spinner stays empty
 * until onTaskCompleted runs. setItems then calls prefill again, so a saved procedure type is
 * selected only once the list has arrived.
 */
package com.zalvitia.hp.origami.activities.history;

import android.os.Bundle;

import com.zalvitia.hp.origami.Modals.ProcedureType;
import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientProcedurePojo;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.interfaces.AsyncTaskListenerObject;
import com.zalvitia.hp.origami.network.Generic_Async_Get;
import com.zalvitia.hp.origami.utilities.AppStatus;
import com.zalvitia.hp.origami.utilities.Econstants;
import com.zalvitia.hp.origami.utilities.JsonParse;

import java.util.List;

/**
 * The procedure section of a medical record, with up to two images: its type comes from
 * /getProceduresType and its nature is ELECTIVE or EMERGENCY.
 */
public class PatientPRocedure extends SectionActivity implements AsyncTaskListenerObject {
    public PatientPRocedure() {
        // Arguments alternate view id, then field name, and the base constructor reads them two at
        // a time, so that order must hold and the count must stay even.
        super(R.layout.activity_patient_procedure, "patient_procedure", PatientProcedurePojo.class,
                R.id.etDate, "date",
                R.id.etProcedureName, "procedureName",
                R.id.etProcedureNotes, "notes",
                R.id.proceduretype_sp, "procedureType",
                R.id.procedurenature_sp, "natureOfProcedure",
                R.id.etImageCaptionOne, "imageOneFileCaption",
                R.id.etImageCaptionTwo, "imageTwoFileCaption");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super must run first because it inflates the layout and loads the passed pojo into
        // values, which setItems needs to reselect the saved nature.
        super.onCreate(savedInstanceState);
        setItems(findViewById(R.id.procedurenature_sp), new String[]{"ELECTIVE", "EMERGENCY"});
        if (AppStatus.getInstance(this).isOnline()) {
            UploadObject upload = new UploadObject();
            upload.setUrl(Econstants.base_url);
            upload.setMethordName("/getProceduresType");
            upload.setTasktype(TaskType.GET_PROCEDURE_TYPE);
            // This activity is the listener, so the reply comes back to onTaskCompleted on the UI
            // thread.
            new Generic_Async_Get(this, this, TaskType.GET_PROCEDURE_TYPE).execute(upload);
        } else {
            CD.showDialog(this, "Internet not Available. Please Connect to Internet and try again.");
        }
    }

    @Override
    public void onTaskCompleted(ResponsePojoGet result, TaskType taskType) throws Exception {
        SuccessResponse response = JsonParse.getSuccessResponse(result.getResponse());
        // Both the HTTP code and the status inside the body must be "200". If either fails, the
        // server message is shown and the spinner keeps no items.
        if (!"200".equals(result.getResponseCode()) || !"200".equals(response.getStatus())) {
            CD.showDialog(this, response.getMessage());
            return;
        }
        List<ProcedureType> types = JsonParse.parseProcedures(response.getData());
        String[] names = new String[types.size()];
        // Only names go into the spinner, so a procedure type is saved as its name, and prefill
        // matches on that name.
        for (int i = 0; i < names.length; i++) names[i] = types.get(i).getProcedureName();
        setItems(findViewById(R.id.proceduretype_sp), names);
    }
}
