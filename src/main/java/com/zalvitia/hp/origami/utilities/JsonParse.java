/*
 * Turns reply bodies into envelopes and model objects. getSuccessResponse splits a body into
 * status, message and data, keeping data as JSON text. The other readers take that data text and
 * either map it by field name with one shared Gson, or fill the shared record, follow-up and token
 * singletons field by field. The record and follow-up readers clear their singleton before filling
 * it, so each parse replaces what was shown before. Callers holding an earlier returned object see
 * it change too, because it is the same instance.
 */
package com.zalvitia.hp.origami.utilities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvitia.hp.origami.InvoiceItemRequestDTO;
import com.zalvitia.hp.origami.Modals.AgeTypesPojo;
import com.zalvitia.hp.origami.Modals.BGPojo;
import com.zalvitia.hp.origami.Modals.ConsultationTypePojo;
import com.zalvitia.hp.origami.Modals.GenderPojo;
import com.zalvitia.hp.origami.Modals.ProcedureType;
import com.zalvitia.hp.origami.Modals.SuccessResponse;
import com.zalvitia.hp.origami.Modals.TagsPojo;
import com.zalvitia.hp.origami.Modals.bmw.BmwHandoverStatusDto;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpHistoryExamination;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpProcedurePojo;
import com.zalvitia.hp.origami.Modals.patient_followUp.FollowUpTreatmentPojo;
import com.zalvitia.hp.origami.Modals.patient_followUp.PatientFollowUpPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientDiagnosisPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientExaminationPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientHistoryPojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientProcedurePojo;
import com.zalvitia.hp.origami.Modals.patient_medicalhistory.PatientRecords;
import com.zalvitia.hp.origami.activities.abha.modal.AbhaVerificationResponseAadhaarOTPVerify;
import com.zalvitia.hp.origami.activities.abha.modal.AbhaVerificationResponseAadhaarOtp;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.abha.modal.EmailVerificationResponse;
import com.zalvitia.hp.origami.activities.abha.modal.OTPPojo;
import com.zalvitia.hp.origami.activities.abha.modal.PreferredAddressResponse;
import com.zalvitia.hp.origami.activities.abha.modal.PublicKey;
import com.zalvitia.hp.origami.activities.abha.modal.SuggestionsReaponse;
import com.zalvitia.hp.origami.activities.abha.modal.TokenPojo;
import com.zalvitia.hp.origami.activities.abha.modal.complete_profile.CompleteProfileAbha;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwDailyLogResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.CBWTFPojo;
import com.zalvitia.hp.origami.Modals.bmw.BMWSubCategoryPojo;
import com.zalvitia.hp.origami.Modals.bmw.BmwWasteReportResponse;
import com.zalvitia.hp.origami.activities.pharmacy.modal.MedicineItem;
import com.zalvitia.hp.origami.Modals.TestsPojo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the replies of the backend and of the ABHA service. Every reply is an envelope
 * {status, message, data}; the objects inside data carry the field names of the pojos.
 */
public class JsonParse {
    /**
     * One Gson serves every reader. Gson instances are thread-safe, so parses on several threads
     * need no locking.
     */
    private static final Gson gson = new Gson();

    /** The envelope of a reply; a body that is no JSON object comes back as the message. */
    public static SuccessResponse getSuccessResponse(String body) {
        SuccessResponse response = new SuccessResponse();
        try {
            // Any parse failure falls to the catch below. For example, an HTML error page becomes
            // status "" with the whole page as its message.
            JSONObject json = new JSONObject(body);
            // optString gives "" for an absent key. A reply without status therefore looks, by
            // status alone, like an unparsable body.
            response.setStatus(json.optString("status"));
            response.setMessage(json.optString("message"));
            Object data = json.opt("data");
            // data is kept as text. An object or array becomes its JSON, and a string or number
            // becomes its plain text. An absent or JSON null data becomes null, which the list
            // readers turn into an empty list. For example, {"data":[{"id":1}]} gives [{"id":1}].
            response.setData(data == null || data == JSONObject.NULL ? null : data.toString());
        } catch (Exception e) {
            // Status "" marks a body that is not a JSON object, and the raw body is kept as the
            // message.
            response.setStatus("");
            response.setMessage(body);
        }
        return response;
    }

    /** The envelope of a save, update or search reply. */
    public static SuccessResponse getSuccessResponseUp(String body) {
        // Parses the same way as getSuccessResponse; only the name tells which reply is being
        // read.
        return getSuccessResponse(body);
    }

    /** The envelope of a reply of the ABHA service, whose status is "OK" on success. */
    public static SuccessResponse getSuccessResponseAbha(String body) {
        // Does not test for "OK" itself; the caller compares the returned status.
        return getSuccessResponse(body);
    }

    /** The envelope of a bill's save reply, which carries the invoice. */
    public static SuccessResponse getSuccessResponseDownloadInvoice(String body) {
        return getSuccessResponse(body);
    }

    /** The invoice that a save reply carries, or null when it carries none. */
    public static InvoiceItemRequestDTO getInvoiceRequestDTO(String body, String moduleCode) throws JSONException {
        String data = getSuccessResponse(body).getData();
        // data may hold an object, an array or a bare value, and nextValue reveals which one it
        // is.
        Object value = data == null ? null : new JSONTokener(data).nextValue();
        // Only an object with invoiceNumber counts as an invoice. For example, data [] or {"id":5}
        // gives null.
        if (!(value instanceof JSONObject) || !((JSONObject) value).has("invoiceNumber")) return null;
        JSONObject invoice = (JSONObject) value;
        // invoiceId and patientId fall back to 0 when absent. moduleCode comes from the caller,
        // not from the reply.
        return new InvoiceItemRequestDTO(invoice.optLong("invoiceId"), invoice.getString("invoiceNumber"),
                moduleCode, invoice.optLong("patientId"));
    }

    /**
     * The List<T> type is built at run time because a Class object alone carries no element type.
     * Null or empty data, or a JSON null, gives an empty modifiable list rather than null. Data
     * that is not a JSON array makes Gson throw.
     */
    private static <T> List<T> list(String data, Class<T> type) {
        Type listType = TypeToken.getParameterized(List.class, type).getType();
        List<T> items = data == null ? null : gson.fromJson(data, listType);
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Each list reader maps one JSON array onto its pojo element by element, matching field names.
     * Unknown fields are ignored, and fields missing from the JSON keep their defaults.
     */
    public static List<TagsPojo> parseTags(String data) { return list(data, TagsPojo.class); }
    public static List<GenderPojo> parseGender(String data) { return list(data, GenderPojo.class); }
    public static List<AgeTypesPojo> parseAgeTypes(String data) { return list(data, AgeTypesPojo.class); }
    public static List<BGPojo> parseBloodGroups(String data) { return list(data, BGPojo.class); }
    public static List<ProcedureType> parseProcedures(String data) { return list(data, ProcedureType.class); }
    public static List<ConsultationTypePojo> parseConsultationTypes(String data) { return list(data, ConsultationTypePojo.class); }
    public static List<MedicineItem> parseMedicineItems(String data) { return list(data, MedicineItem.class); }
    public static List<CBWTFPojo> parseCBWTF(String data) { return list(data, CBWTFPojo.class); }
    public static List<TestsPojo> parseTests(String data) { return list(data, TestsPojo.class); }
    public static List<BMWSubCategoryPojo> parseBmwSubCategories(String data) { return list(data, BMWSubCategoryPojo.class); }

    /**
     * The single-object readers have no null handling of their own; Gson returns null for null
     * data.
     */
    public static BmwWasteReportResponse parseWasteReport(String data) { return gson.fromJson(data, BmwWasteReportResponse.class); }
    public static BmwHandoverStatusDto gethandoverStatus(String data) { return gson.fromJson(data, BmwHandoverStatusDto.class); }
    public static BmwDailyLogResponse getDailyLogResponse(String data) { return gson.fromJson(data, BmwDailyLogResponse.class); }

    /** Fills the medical record being shown from a saved record (the inverse of getFullJson). */
    public static PatientRecords parsePatientRecords(String data) throws JSONException {
        // Data that is not an object throws here, before the shared record is cleared, so a bad
        // reply leaves the shown record untouched.
        JSONObject json = new JSONObject(data);
        PatientRecords records = PatientRecords.getInstance();
        // Clearing first drops any field of the previous patient that this reply lacks.
        records.clear();
        // isNull is true for both a missing key and JSON null, so the id becomes null rather than
        // the text "null".
        records.setPatientId(json.isNull("patientId") ? null : json.getString("patientId"));
        records.setFollowUpDate(json.optString("followUpDate"));
        records.setTags(json.optString("tags"));
        // optJSONObject gives null for a section that is missing or is not an object. That null is
        // handed on to fromJson.
        records.setPatientHistoryPojo(PatientRecords.fromJson(json.optJSONObject("history"), PatientHistoryPojo.class));
        records.setPatientExaminationPojo(PatientRecords.fromJson(json.optJSONObject("examination"), PatientExaminationPojo.class));
        records.setPatientDiagnosis(PatientRecords.fromJson(json.optJSONObject("diagnosis"), PatientDiagnosisPojo.class));
        records.setPatientProcedurePojo(PatientRecords.fromJson(json.optJSONObject("procedure"), PatientProcedurePojo.class));
        return records;
    }

    /** Fills the follow-up being shown from a saved follow-up (the inverse of getFullJsonFollowup). */
    public static PatientFollowUpPojo parsePatientRecordsFollowUp(String data) throws JSONException {
        // Works the same way as parsePatientRecords: bad data throws before the shared follow-up
        // is cleared.
        JSONObject json = new JSONObject(data);
        PatientFollowUpPojo followUp = PatientFollowUpPojo.getInstance();
        followUp.clear();
        // As with records, a missing or JSON null id becomes null.
        followUp.setPatientId(json.isNull("patientId") ? null : json.getString("patientId"));
        followUp.setNextFollowUpDate(json.optString("nextFollowUpDate"));
        followUp.setTags(json.optString("tags"));
        followUp.setFollowUpHistoryExamination(PatientRecords.fromJson(json.optJSONObject("historyExamination"), FollowUpHistoryExamination.class));
        followUp.setFollowUpTreatmentPojo(PatientRecords.fromJson(json.optJSONObject("treatment"), FollowUpTreatmentPojo.class));
        followUp.setFollowUpProcedurePojo(PatientRecords.fromJson(json.optJSONObject("procedure"), FollowUpProcedurePojo.class));
        return followUp;
    }

    /** Fills the ABHA session (TokenPojo) from a session reply. */
    public static TokenPojo parseTokenResponse(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // Unlike the record readers, this one does not clear the session. It overwrites three
        // fields and leaves the rest, such as the public key, as they were.
        TokenPojo token = TokenPojo.getInstance();
        // accessToken is required. A reply without it throws here, before tokenType and expiresIn
        // are changed.
        token.setAccessToken(json.getString("accessToken"));
        token.setTokenType(json.optString("tokenType"));
        token.setExpiresIn(json.optString("expiresIn"));
        return token;
    }

    /**
     * The ABHA readers map a data object onto the ABHA modal classes by field name, with no checks
     * of their own.
     */
    public static PublicKey parsePublicKey(String data) { return gson.fromJson(data, PublicKey.class); }
    public static OTPPojo parseOtp(String data) { return gson.fromJson(data, OTPPojo.class); }
    public static EmailVerificationResponse parseEmailVerificationResponse(String data) { return gson.fromJson(data, EmailVerificationResponse.class); }
    public static SuggestionsReaponse parseSuggestionsResponse(String data) { return gson.fromJson(data, SuggestionsReaponse.class); }
    public static PreferredAddressResponse parsePreferredAddressResponse(String data) { return gson.fromJson(data, PreferredAddressResponse.class); }
    public static CompleteProfileAbha parseAbhaProfileResponse(String data) { return gson.fromJson(data, CompleteProfileAbha.class); }
    public static CreateAbhaResponse parseCreateAbhaResponse(String data) { return gson.fromJson(data, CreateAbhaResponse.class); }
    public static AbhaVerificationResponseAadhaarOtp parseAbhaVerificationResponse(String data) { return gson.fromJson(data, AbhaVerificationResponseAadhaarOtp.class); }
    public static AbhaVerificationResponseAadhaarOTPVerify parseVerifyOTPAadhaarAbhaVerification(String data) { return gson.fromJson(data, AbhaVerificationResponseAadhaarOTPVerify.class); }
}
