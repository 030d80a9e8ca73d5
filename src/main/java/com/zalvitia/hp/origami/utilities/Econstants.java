/*
 * Holds the string constants used as colour category names, server base addresses, endpoint paths
 * and a network error message, plus a few static helpers. createOfflineObject packs a request and
 * its response into a ResponsePojoGet. The two waste helpers fold a daily log's entries into
 * per-colour results keyed by the YELLOW, RED, BLUE and WHITE constants. Both helpers seed every
 * colour key before reading any entry, so callers can read any colour without a null check even
 * when the log is empty or missing.
 */
package com.zalvitia.hp.origami.utilities;

import com.zalvitia.hp.origami.Modals.ResponsePojoGet;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwDailyLogResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwLogEntryResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.WasteCategoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Econstants {
    /**
     * These names double as map keys in groupWasteData and calculateWasteSummary. An entry's
     * category name must equal one of them after trimming, with matching case, to be counted under
     * that colour.
     */
    public static final String YELLOW = "Yellow";
    public static final String RED = "Red";
    public static final String BLUE = "Blue";
    public static final String WHITE = "White";
    /**
     * An extra key that only calculateWasteSummary adds, holding the sum over all entries; it is
     * not a colour, and groupWasteData never uses it.
     */
    public static final String TOTAL = "TOTAL";

    /**
     * The endpoint paths below each begin with a slash and these bases end without one, so joining
     * a base with a path gives a single separator.
     */
    public static final String base_url_reports = "https://www.service.example/origami/api";
    public static final String base_url = "https://www.service.example/origami/api/version_two";
    public static final String BASE_URL_DOWNLOAD = "https://www.service.example/origami";
    public static final String abha_url = "https://192.168.29.79:8080/abha_api";
    public static final String base_url_download_methord = "/invoice/download";

    public static final String loginMethod = "/login";
    public static final String get_hcf = "/get_hcf";
    public static final String methordGetModule = "/getModulesSubModules";
    public static final String tagsMethord = "/tags";

    public static final String mobileUpdateSendOtp = "/mobile_update_send_otp";
    public static final String mobileVerifySendOtp = "/mobile_update_verify_otp";
    public static final String requestEmailVerification = "/request_email_verification";
    public static final String methodDailyReport = "/report/view-daily-report";
    // BMW Categories & Sub Categories
    public static final String bmw_category = "/get_bmw_categories";
    public static final String bmw_sub_category = "/get_bmw_subcategories";
    public static final String bmw_save_handover_status = "/get_bmw_handover_status";
    public static final String bmw_save_handover_status_date = "/get_bmw_handover_status_date";
    public static final String bmw_save_waste_generated = "/bmw_save_waste_generated";
    public static final String daily_log_handover_save = "/daily_log_handover_save";
    public static final String get_daily_log_by_date = "/getDailyLogByDate";
    public static final String bmw_check_status_waste= "/checkStatusWaste";
    public static final String bmw_submit_handover= "/submitBmwHandover";
    public static final String medicineSearchStock = "/medicine_search_stock";




    // abha methords
    public static final String abhaPublicKey = "/abha_public_key";
    public static final String abhaSessionsMethod = "/abha_sessions";


    public static final String getAbhaSessionsMethod = "/abha_address_suggestion";

    public static final String verifyUsingAadhaarOTPAbhaAddress = "/abha_number_get_aadhaar_otp";
    public static final String verifyUsingAbhaOTPAbhaAddress = "/abha_number_get_abha_otp";

    public static final String abhaGetOtp = "/otp";
    public static final String abhaNumberAadhaarVerifyOTP = "/abha_number_verify_aadhaar_otp";
    public static final String abhaNumberAbhaVerifyOTP = "/abha_number_verify_abha_otp";

    public static final String saveAbhaAddress = "/abha_address_save";

    public static final String genderMethod = "/genders";
    public static final String consultationType = "/consultation_type";


    public static final String getTests = "/getTests";
    public static final String getTestsNew = "/get_test_lab_onboarded";

    public static final String labReport = "/labReport";

    //Register Section
    public static final String savePatient = "/savePatient";
    public static final String savePatientGeneric = "/savePatientGeneric";
    public static final String savePatientFollowUp = "/savePatientFollowUp";
    public static final String savePatientSalePharmacy = "/savePatientSalePharmacy";

    public static final String savePatientOpdCharges = "/save_patient_opd_charges";
    public static final String savePatientTestLabRevive = "/save_patient_test_lab_revive";




    public static final String getPatientRecordsAll = "/getPatientRecordsAll";
    public static final String getPatientRecordsFollowUp = "/getPatientFollowUp";
    public static final String getPatientFollowUpAll = "/getPatientFollowUpAll";
    public static final String getPatientRecords = "/getPatientRecords";
    public static final String saveRegisteredPatientRecords = "/saveRegisteredPatientRecords";


    //register methord
    public static final String getSubModules = "/getSubModules";
    public static final String registrationModesMethod = "/getRegistrationModes";
    public static final String getReferredByMethod = "/getReferredBy";
    public static final String ageTypes = "/ageTypes";
    public static final String bloodGroup = "/bloodGroup";
    public static final String getRegisteredGenericPatients = "/getRegisteredGenericPatients";
    public static final String getProcedureType = "/getProceduresType";
    public final static String saveProcedurePerformed = "/saveProcedurePerformed";
    public static final String saveTags = "/saveTags";
    // get profile Details
    public static final String getProfileDetails = "/abha_get_profile_details";
    public static final String getAbhaCard = "/abha_get_card";
    public static final String createAbha = "/profile-login/create-abha";
    // New methods for Verifications
    public static final String verifyByAadhaarGetOtp = "/verify_by_aadhaar_get_otp";
    public static final String verifyByAadhaarVerifyOtp = "/verify_by_aadhaar_verify_otp";
    public static final String verifyByMobileGetOtp = "/verify_by_mobile_get_otp";
    public static final String verifyByMobileVerifyOtp = "/verify_by_mobile_verify_otp";
    public static final String updateTags = "/updateTag";

    public static final String update_waste_log_entity = "/update_waste_log_entity";

    // Network Messages
    public final static String internetNotAvailable = "Internet not Available. Please Connect to Internet and try again.";

    /**
     * True only for a non-null string with at least one character; nothing is trimmed, so a string
     * of spaces counts as not empty.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Copies the five arguments one for one into a new ResponsePojoGet, with Code going into the
     * response code field; none of them is checked.
     */
    public static ResponsePojoGet createOfflineObject(String url, String requestParams, String response,String Code, String functionName) {
        ResponsePojoGet responsePojoGet = new ResponsePojoGet();
        responsePojoGet.setUrl(url);
        responsePojoGet.setRequestParams(requestParams);
        responsePojoGet.setResponse(response);
        responsePojoGet.setFunctionName(functionName);
        responsePojoGet.setResponseCode(Code);
        return responsePojoGet;
    }

    /**
     * For each of the four colours, returns the matching entries, how many there are and their
     * summed grams.
     */
    public static Map<String, WasteCategoryData> groupWasteData(BmwDailyLogResponse response) {

        Map<String, WasteCategoryData> map = new HashMap<>();

        map.put(Econstants.YELLOW, new WasteCategoryData());
        map.put(Econstants.RED, new WasteCategoryData());
        map.put(Econstants.BLUE, new WasteCategoryData());
        map.put(Econstants.WHITE, new WasteCategoryData());

        // Initialize lists & counts
        for (String cat : map.keySet()) {
            // The loop below calls getItems().add and adds to the count and the total, so all
            // three must be set here before any entry arrives.
            map.get(cat).setItems(new ArrayList<>());
            map.get(cat).setCount(0);
            map.get(cat).setTotalQuantity(0.0);
        }

        // A null response or entry list gives the four empty colour groups, not null.
        if (response == null || response.getEntries() == null)
            return map;

        for (BmwLogEntryResponse entry : response.getEntries()) {

            String category = entry.getCategoryName();
            // Null grams count as zero, so such an entry still adds one to its colour's count.
            double qty = entry.getQuantityGrams() != null ? entry.getQuantityGrams() : 0;

            if (category != null) {
                // Trimming lets " Red " match RED, but matching is case-sensitive, so "red" or
                // "Green" entries land in no group.
                category = category.trim();

                if (map.containsKey(category)) {

                    WasteCategoryData data = map.get(category);

                    data.getItems().add(entry);
                    data.setCount(data.getCount() + 1);
                    data.setTotalQuantity(data.getTotalQuantity() + qty);
                }
            }
        }

        return map;
    }

    /**
     * Sums grams per colour and overall. Unlike groupWasteData, TOTAL also includes entries whose
     * category is null or unknown. Example: Yellow 100, " Red " 50 and Green 20 give Yellow 100.0,
     * Red 50.0, Blue 0.0, White 0.0 and TOTAL 170.0.
     */
    public static Map<String, Double> calculateWasteSummary(BmwDailyLogResponse response) {

        Map<String, Double> wasteMap = new HashMap<>();

        wasteMap.put(Econstants.YELLOW, 0.0);
        wasteMap.put(Econstants.RED, 0.0);
        wasteMap.put(Econstants.BLUE, 0.0);
        wasteMap.put(Econstants.WHITE, 0.0);

        double total = 0.0;

        // With no response or no entries, every colour and TOTAL stay at 0.0.
        if (response != null && response.getEntries() != null) {

            for (BmwLogEntryResponse entry : response.getEntries()) {

                String category = entry.getCategoryName();

                double qty = entry.getQuantityGrams() != null
                        ? entry.getQuantityGrams()
                        : 0;

                if (category != null) {

                    category = category.trim();

                    if (wasteMap.containsKey(category)) {

                        wasteMap.put(category,
                                wasteMap.get(category) + qty);

                    }
                }

                // This sits outside the category check, so TOTAL can exceed the sum of the four
                // colour values.
                total += qty;
            }
        }

        // TOTAL is added only after the loop, so an entry whose category is "TOTAL" matches no key
        // and counts only toward the overall sum.
        wasteMap.put(TOTAL, total);

        return wasteMap;
    }


}
