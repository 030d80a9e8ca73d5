/*
 * Runs a keyword medicine search against the remote stock endpoint and returns the parsed
 * MedicineItem list either through an observable LiveData or through a caller-supplied callback.
 * Both searchMedicine overloads build the same encrypted JSON payload, hand it to
 * Generic_Async_Post and parse its reply. A short keyword, an exception or a null parse result is
 * reported as an empty list, so neither path delivers null.
 */
package com.zalvitia.hp.origami.activities.pharmacy.modal;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.enums.TaskType;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.JsonParse;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MedicineViewModel extends ViewModel {

    /**
     * Holds the latest search result and is written only through postValue, so a write from any
     * thread reaches observers on the main thread.
     */
    private final MutableLiveData<List<MedicineItem>> medicinesLiveData = new MutableLiveData<>();

    public LiveData<List<MedicineItem>> getMedicines() {
        return medicinesLiveData;
    }

    public void searchMedicine(Context context, String keyword) {
        // A keyword shorter than three characters after trimming, for example "ab " which trims to
        // 2, skips the network and publishes an empty list, clearing any earlier results.
        if (keyword == null || keyword.trim().length() < 3) {
            medicinesLiveData.postValue(Collections.emptyList());
            return;
        }

        try {
            // Build request payload
            JSONObject json = new JSONObject();
            json.put("keyword", keyword);

            // Upload object
            UploadObject upload = new UploadObject();
            upload.setUrl("https://www.clinic-portal.example/portal/api/version_two");
            upload.setMethordName("/medicine_search_stock");
            upload.setTasktype(TaskType.MEDICINE_SEARCH);
            upload.setParam(EncryptDecrypt.encrypt(json.toString()));

            // Call async
            Generic_Async_Post asyncTask = new Generic_Async_Post(context, (result, taskType) -> {
                try {
                    // A completion for any other task type returns without posting, so the
                    // previous results stay in place.
                    if (taskType != TaskType.MEDICINE_SEARCH) return;

                    SuccessResponse response = JsonParse.getSuccessResponseUp(result.getResponse());
                    List<MedicineItem> medicineList = JsonParse.parseMedicineItems(response.getData());

                    // A null list from the parser becomes an empty list here.
                    medicinesLiveData.postValue(medicineList != null ? medicineList : Collections.emptyList());
                } catch (Exception e) {
                    // Any exception while unwrapping or parsing the reply publishes an empty list
                    // instead of keeping stale results.
                    medicinesLiveData.postValue(Collections.emptyList());
                }
            }, TaskType.MEDICINE_SEARCH);

            asyncTask.execute(upload);
        } catch (Exception e) {
            // Failures while building or encrypting the payload, or while starting the task, also
            // end in an empty list.
            medicinesLiveData.postValue(Collections.emptyList());
        }
    }


    /**
     * Lets a caller receive results directly instead of observing getMedicines; the overload below
     * uses it.
     */
    public interface SearchCallback {
        void onResult(List<MedicineItem> items);
    }

    /**
     * Sends the same request as the LiveData overload but reports only to callback and leaves
     * medicinesLiveData unchanged; callback must be non-null because even the short-keyword path
     * calls it, and it is not called if the completion reports another task type.
     */
    public void searchMedicine(Context context, String keyword, SearchCallback callback) {
        if (keyword == null || keyword.trim().length() < 3) {
            callback.onResult(Collections.emptyList());
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("keyword", keyword);

            UploadObject upload = new UploadObject();
            upload.setUrl("https://www.clinic-portal.example/portal/api/version_two");
            upload.setMethordName("/medicine_search_stock");
            upload.setTasktype(TaskType.MEDICINE_SEARCH);
            upload.setParam(EncryptDecrypt.encrypt(json.toString()));

            Generic_Async_Post asyncTask = new Generic_Async_Post(context, (result, taskType) -> {
                try {
                    if (taskType != TaskType.MEDICINE_SEARCH) return;

                    SuccessResponse response = JsonParse.getSuccessResponseUp(result.getResponse());
                    List<MedicineItem> medicineList = JsonParse.parseMedicineItems(response.getData());

                    callback.onResult(medicineList != null ? medicineList : Collections.emptyList());
                } catch (Exception e) {
                    callback.onResult(Collections.emptyList());
                }
            }, TaskType.MEDICINE_SEARCH);

            asyncTask.execute(upload);
        } catch (Exception e) {
            callback.onResult(Collections.emptyList());
        }
    }

}
