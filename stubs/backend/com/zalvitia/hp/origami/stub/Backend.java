package com.zalvitia.hp.origami.stub;

/*
 * Stand-in for the app's backend, which can't be had: a small working replacement on the JDK's
 * HttpServer for local runs and tests. It serves the endpoints of Econstants under any base path
 * (it routes on the endpoint at the end of the url), decrypts the request bodies with the app's
 * shared key, does the work on what it is sent and answers the envelope
 * {"status": "200", "message": ..., "data": ...}. Its reference data (users, clients, roles,
 * modules, lists) comes from stubs/data.json; what the app saves is kept in memory.
 * Start it alone: see README.md.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    /** One endpoint: the decrypted request (null for a GET) and the exchange; returns the reply. */
    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A request: the decrypted JSON body, the raw body and the multipart files, if any. */
    static class Request {
        JsonObject json;
        byte[] raw;
        Map<String, byte[]> files = new LinkedHashMap<>();

        String str(String key) {
            JsonElement value = json == null ? null : json.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    /** A reply: the HTTP code, the content type and the body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static final byte[] KEY = "0r1gam1-Cl1n1c-K".getBytes(StandardCharsets.UTF_8);
    static final byte[] IV = "0r1gam1-Cl1n1c-V".getBytes(StandardCharsets.UTF_8);
    static final Gson gson = new Gson();

    public final JsonObject data;
    final Map<String, Handler> routes = new LinkedHashMap<>();
    public final JsonArray patients = new JsonArray();
    public final JsonArray records = new JsonArray();
    final JsonArray followUps = new JsonArray();
    final JsonArray tags;
    public final JsonArray bills = new JsonArray();
    public final JsonArray procedures = new JsonArray();
    public final JsonArray wasteLogs = new JsonArray();
    final JsonArray stock;
    final java.io.File uploads = java.nio.file.Files.createTempDirectory("origami-uploads").toFile();
    private HttpServer server;
    public final AbhaService abha;

    public Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tags = list("tags").deepCopy();
        stock = list("medicineStock").deepCopy();
        routes.put("/login", this::login);
        routes.put("/getModulesSubModules", this::modules);
        routes.put("/getSubModules", this::subModules);
        routes.put("/tags", request -> ok("Tags found.", tags));
        routes.put("/getProceduresType", request -> ok("Procedure types found.", list("procedureTypes")));
        routes.put("/getPatientRecords", request -> latest(records, "doctorConsultationId", request));
        routes.put("/getPatientFollowUp", request -> latest(followUps, "patientFollowUpId", request));
        routes.put("/saveRegisteredPatientRecords", request -> saveRecord(records, "doctorConsultationId", request));
        routes.put("/savePatientFollowUp", request -> {
            request.json.addProperty("dateOfFollowUp", request.str("nextFollowUpDate"));
            request.json.addProperty("createdAt", System.currentTimeMillis());
            return saveRecord(followUps, "patientFollowUpId", request);
        });
        routes.put("/genders", request -> ok("Genders found.", list("genders")));
        routes.put("/ageTypes", request -> ok("Age types found.", list("ageTypes")));
        routes.put("/bloodGroup", request -> ok("Blood groups found.", list("bloodGroups")));
        routes.put("/savePatientGeneric", this::savePatient);
        routes.put("/getRegisteredGenericPatients", this::searchPatients);
        routes.put("/saveTags", this::saveTag);
        routes.put("/updateTag", this::updateTag);
        routes.put("/getPatientRecordsAll", request -> all(records, request));
        routes.put("/getPatientFollowUpAll", request -> all(followUps, request));
        routes.put("/consultation_type", request -> ok("Consultation types found.", list("consultationTypes")));
        routes.put("/save_patient_opd_charges", this::saveOpdCharges);
        routes.put("/invoice/download", this::downloadInvoice);
        routes.put("/get_test_lab_onboarded", request -> ok("Tests found.", list("labTests")));
        routes.put("/save_patient_test_lab_revive", this::saveLabCharges);
        routes.put("/medicine_search_stock", this::searchStock);
        routes.put("/savePatientSalePharmacy", this::saveSale);
        routes.put("/saveProcedurePerformed", this::saveProcedure);
        routes.put("/get_bmw_categories", request -> ok("Categories found.", list("bmwCategories")));
        routes.put("/get_bmw_subcategories", this::bmwSubcategories);
        routes.put("/bmw_save_waste_generated", this::saveWaste);
        routes.put("/getDailyLogByDate", this::dailyLog);
        routes.put("/get_hcf", request -> ok("CBWTFs found.", list("cbwtfs")));
        routes.put("/get_bmw_handover_status", this::handoverStatus);
        routes.put("/daily_log_handover_save", this::handover);
        routes.put("/report/view-daily-report", this::dailyReport);
        try {
            abha = new AbhaService(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on the port (0: a free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in backend on http://127.0.0.1:" + port + " (set -Dorigami.server to it)");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = null;
            for (String key : routes.keySet()) {
                if (path.endsWith(key) && (endpoint == null || key.length() > endpoint.length())) endpoint = key;
            }
            if (endpoint == null) {
                reply = envelope(404, "404", "No such endpoint: " + path, null);
            } else {
                reply = routes.get(endpoint).handle(read(exchange, path.contains("/abha_api/")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = envelope(500, "500", "Server error: " + e, null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Request read(HttpExchange exchange, boolean abha) throws Exception {
        Request request = new Request();
        request.raw = exchange.getRequestBody().readAllBytes();
        if (request.raw.length == 0) return request;
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (head.contains("filename=\"")) {
                    String name = head.substring(head.indexOf("filename=\"") + 10);
                    request.files.put(name.substring(0, name.indexOf('"')), content.getBytes(StandardCharsets.ISO_8859_1));
                } else if (head.contains("name=\"param\"")) {
                    request.json = decrypt(content, KEY, IV);
                }
            }
        } else {
            String text = new String(request.raw, StandardCharsets.UTF_8).trim();
            request.json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject()
                    : abha ? decrypt(text, AbhaService.KEY, AbhaService.IV) : decrypt(text, KEY, IV);
        }
        return request;
    }

    public static JsonObject decrypt(String text, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(text.trim()));
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static Reply envelope(int code, String status, String message, Object payload) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.add("data", payload instanceof JsonElement ? (JsonElement) payload : gson.toJsonTree(payload));
        return new Reply(code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(String message, Object payload) {
        return envelope(200, "200", message, payload);
    }

    static Reply refuse(String message) {
        return envelope(200, "400", message, null);
    }

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equalsIgnoreCase(value)) return object;
        }
        return null;
    }

    private JsonObject role(Request request) {
        JsonObject role = find(list("roles"), "roleId", request.str("roleId"));
        return role != null && role.get("clientId").getAsString().equals(request.str("clientId")) ? role : null;
    }

    private Reply login(Request request) {
        JsonObject user = find(list("users"), "userName", request.str("userName"));
        if (user == null || !user.get("password").getAsString().equals(request.str("password"))) {
            return refuse("Invalid user name or password.");
        }
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        profile.addProperty("roleName", find(list("roles"), "roleId", profile.get("roleId").getAsString()).get("roleName").getAsString());
        return ok("Login successful.", profile);
    }

    private Reply modules(Request request) {
        JsonObject role = role(request);
        if (role == null) return refuse("No modules for this role.");
        JsonArray modules = new JsonArray();
        for (JsonElement id : role.getAsJsonArray("modules")) {
            JsonObject module = find(list("modules"), "moduleId", id.getAsString()).deepCopy();
            module.remove("subModules");
            modules.add(module);
        }
        return ok("Modules found.", modules);
    }

    private Reply subModules(Request request) {
        JsonObject role = role(request);
        JsonObject module = find(list("modules"), "moduleId", request.str("moduleId"));
        if (role == null || module == null || !role.getAsJsonArray("modules").contains(module.get("moduleId"))) {
            return refuse("This module is not available for your role.");
        }
        return ok("Sub modules found.", module.getAsJsonArray("subModules"));
    }

    /** The record with the id asked for, or the patient's latest when the id is "". */
    private Reply latest(JsonArray store, String idKey, Request request) {
        JsonObject found = null;
        for (JsonElement element : store) {
            JsonObject record = element.getAsJsonObject();
            if (request.str("id").isEmpty() ? record.get("patientId").getAsString().equals(request.str("patientId"))
                    : record.get(idKey).getAsString().equals(request.str("id"))) found = record;
        }
        return found == null ? refuse("No records found.") : ok("Records found.", found);
    }

    /** Stores a record (medical record or follow-up) with a new id, its images and its tags. */
    private Reply saveRecord(JsonArray store, String idKey, Request request) throws IOException {
        JsonObject record = request.json;
        JsonObject patient = find(patients, "patientId", request.str("patientId"));
        record.addProperty(idKey, store.size() + 1);
        record.addProperty("patientName", patient == null ? "" : patient.get("patientName").getAsString());
        record.addProperty("createdDate", System.currentTimeMillis());
        JsonArray files = new JsonArray();
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            java.io.File stored = new java.io.File(uploads, idKey + record.get(idKey) + "_" + file.getKey());
            java.nio.file.Files.write(stored.toPath(), file.getValue());
            files.add(stored.getName());
        }
        record.add("files", files);
        store.add(record);
        if (patient != null) patient.addProperty("tags", request.str("tags"));
        return ok("Saved successfully.", record);
    }

    private Reply savePatient(Request request) {
        if (find(patients, "patientMobile", request.str("patientMobile")) != null) {
            return refuse("A patient with this mobile number is already registered.");
        }
        JsonObject patient = new JsonObject();
        patient.addProperty("patientId", patients.size() + 1);
        for (String key : new String[]{"patientName", "patientAge", "careOf", "address", "email", "hospitalRegNo"}) {
            patient.addProperty(key, request.str(key));
        }
        patient.addProperty("patientMobile", Long.parseLong(request.str("patientMobile")));
        patient.addProperty("emergencyMobile", request.str("emergencyContact").isEmpty() ? 0 : Long.parseLong(request.str("emergencyContact")));
        patient.addProperty("active", true);
        patient.addProperty("deleted", false);
        patient.addProperty("createdDate", System.currentTimeMillis());
        patient.addProperty("tags", "");
        patient.add("gender", find(list("genders"), "genderId", request.str("gender")));
        patient.add("ageId", find(list("ageTypes"), "ageId", request.str("patientAgeType")));
        patient.add("bgId", find(list("bloodGroups"), "bgId", request.str("bloodGroup")));
        patients.add(patient);
        return ok("Patient saved successfully.", patient.get("patientId"));
    }

    /** The patients with that mobile, else whose name contains the text, else with any of the tags. */
    private Reply searchPatients(Request request) {
        JsonArray found = new JsonArray();
        java.util.List<String> wanted = new java.util.ArrayList<>();
        for (String tag : request.str("tags").split(",")) if (!tag.trim().isEmpty()) wanted.add(tag.trim().toLowerCase());
        for (JsonElement element : patients) {
            JsonObject patient = element.getAsJsonObject();
            boolean match;
            if (!request.str("mobileNumber").isEmpty()) {
                match = patient.get("patientMobile").getAsString().equals(request.str("mobileNumber"));
            } else if (!request.str("patientName").trim().isEmpty()) {
                match = patient.get("patientName").getAsString().toLowerCase().contains(request.str("patientName").trim().toLowerCase());
            } else {
                match = false;
                for (String tag : patient.get("tags").getAsString().split(",")) match |= wanted.contains(tag.trim().toLowerCase());
            }
            if (match) found.add(patient);
        }
        return ok(found.size() == 0 ? "No records found." : "Patients found.", found);
    }

    private Reply saveTag(Request request) {
        if (request.str("tagName").trim().isEmpty()) return refuse("Please enter a tag name.");
        if (find(tags, "tagName", request.str("tagName").trim()) != null) return refuse("This tag already exists.");
        JsonObject tag = new JsonObject();
        tag.addProperty("tagId", String.valueOf(tags.size() + 1));
        tag.addProperty("tagName", request.str("tagName").trim());
        tags.add(tag);
        return ok("Tag saved successfully.", tag);
    }

    private Reply updateTag(Request request) {
        JsonObject tag = find(tags, "tagId", request.str("tagId"));
        if (tag == null) return refuse("No such tag.");
        JsonObject same = find(tags, "tagName", request.str("tagName"));
        if (same != null && same != tag) return refuse("This tag already exists.");
        tag.addProperty("tagName", request.str("tagName"));
        return ok("Tag updated successfully.", tag);
    }

    /** The patient's stored records or follow-ups, newest first. */
    private Reply all(JsonArray store, Request request) {
        JsonArray found = new JsonArray();
        for (JsonElement element : store) {
            if (element.getAsJsonObject().get("patientId").getAsString().equals(request.str("patientId"))) found.add(element);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = found.size() - 1; i >= 0; i--) newestFirst.add(found.get(i));
        return newestFirst.size() == 0 ? refuse("No Data Found") : ok("Records found.", newestFirst);
    }

    private Reply saveOpdCharges(Request request) {
        JsonObject type = find(list("consultationTypes"), "consultationTypeId", request.str("consultationTypeId"));
        if (type == null) return refuse("Please select the consultation type.");
        JsonArray items = new JsonArray();
        items.add(item(type.get("consultationDesc").getAsString(), type.get("consultationCharges").getAsDouble()));
        return bill("OPD", request, items, "OPD charges saved successfully.");
    }

    private Reply saveLabCharges(Request request) {
        JsonArray items = new JsonArray();
        for (JsonElement id : request.json.getAsJsonArray("tests")) {
            JsonObject test = find(list("labTests"), "testId", id.getAsString());
            if (test == null) return refuse("No such test: " + id);
            items.add(item(test.get("testName").getAsString(), test.get("testPrice").getAsDouble()));
        }
        if (items.size() == 0) return refuse("Please add at least one test.");
        return bill("LAB", request, items, "Lab test charges saved successfully.");
    }

    /** The stock batches whose product name contains the keyword, ignoring case. */
    private Reply searchStock(Request request) {
        JsonArray found = new JsonArray();
        for (JsonElement batch : stock) {
            if (batch.getAsJsonObject().get("nameOfProduct").getAsString().toLowerCase().contains(request.str("keyword").toLowerCase())) {
                found.add(batch);
            }
        }
        return ok("Medicines found.", found);
    }

    /** Checks each item against its batch (stock, expiry), then lowers the stock and bills the sale. */
    private Reply saveSale(Request request) throws Exception {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy");
        JsonArray items = new JsonArray();
        java.util.List<Runnable> takes = new java.util.ArrayList<>();
        for (JsonElement element : request.json.getAsJsonArray("saleItems")) {
            JsonObject sold = element.getAsJsonObject();
            JsonObject batch = null;
            for (JsonElement candidate : stock) {
                JsonObject b = candidate.getAsJsonObject();
                if (b.get("productId").getAsString().equals(sold.get("medicineId").getAsString())
                        && b.get("batchNumber").getAsString().equalsIgnoreCase(sold.get("batchNumber").getAsString())) batch = b;
            }
            if (batch == null) return refuse("No such batch: " + sold.get("batchNumber").getAsString());
            String name = batch.get("nameOfProduct").getAsString() + " (" + batch.get("batchNumber").getAsString() + ")";
            int quantity = sold.get("quantitySold").getAsInt();
            if (format.parse(batch.get("expiryDate").getAsString()).before(new java.util.Date())) return refuse(name + " has expired.");
            if (quantity > batch.get("stockAvailable").getAsInt()) return refuse(name + ": only " + batch.get("stockAvailable").getAsInt() + " in stock.");
            JsonObject stocked = batch;
            takes.add(() -> stocked.addProperty("stockAvailable", stocked.get("stockAvailable").getAsInt() - quantity));
            double base = quantity * batch.get("mrp").getAsDouble() * (1 - sold.get("discountPercent").getAsDouble() / 100);
            items.add(item(name + " x " + quantity, base * (1 + batch.get("gstPercent").getAsDouble() / 100)));
        }
        if (items.size() == 0) return refuse("Please add at least one medicine.");
        takes.forEach(Runnable::run);
        return bill("PHY", request, items, "Sale saved successfully.");
    }

    /** Stores the procedure with every field sent and bills its type's charge. */
    private Reply saveProcedure(Request request) {
        JsonObject type = find(list("procedureTypes"), "procedureId", request.str("procedureId"));
        if (type == null) return refuse("Please select the Procedure Type");
        procedures.add(request.json.deepCopy());
        JsonArray items = new JsonArray();
        items.add(item(type.get("procedureName").getAsString() + ": " + request.str("procedureName"), type.get("charge").getAsDouble()));
        request.json.addProperty("totalAmount", type.get("charge").getAsDouble());
        return bill("PROC", request, items, "Procedure saved successfully.");
    }

    /** One line of a bill. */
    static JsonObject item(String description, double amount) {
        JsonObject item = new JsonObject();
        item.addProperty("description", description);
        item.addProperty("amount", amount);
        return item;
    }

    /** Stores a bill of a module with its items and payment, gives it an invoice number, answers the invoice. */
    Reply bill(String moduleCode, Request request, JsonArray items, String message) {
        JsonObject patient = find(patients, "patientId", request.str("patientId"));
        if (patient == null) return refuse("No such patient.");
        JsonObject bill = new JsonObject();
        bill.addProperty("invoiceId", bills.size() + 1);
        bill.addProperty("invoiceNumber", moduleCode + "-" + (1000 + bills.size() + 1));
        bill.addProperty("moduleCode", moduleCode);
        bill.addProperty("patientId", patient.get("patientId").getAsLong());
        bill.addProperty("patientName", patient.get("patientName").getAsString());
        bill.addProperty("date", new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date()));
        bill.add("items", items);
        for (String key : new String[]{"onlineAmount", "cashAmount", "totalAmount"}) {
            bill.addProperty(key, request.json.has(key) ? request.json.get(key).getAsDouble() : 0);
        }
        bill.addProperty("variationCheck", request.json.has("variationCheck") && request.json.get("variationCheck").getAsBoolean());
        bill.addProperty("remarks", request.str("remarks"));
        bills.add(bill);
        JsonObject invoice = new JsonObject();
        for (String key : new String[]{"invoiceId", "invoiceNumber", "patientId"}) invoice.add(key, bill.get(key));
        return ok(message, invoice);
    }

    /** The stored bill as a PDF: clinic, patient, date, items, amounts and the payment split. */
    private Reply downloadInvoice(Request request) throws Exception {
        JsonObject bill = find(bills, "invoiceNumber", request.str("invoiceNumber"));
        if (bill == null) return refuse("No invoice " + request.str("invoiceNumber") + " was found.");
        java.io.ByteArrayOutputStream pdf = new java.io.ByteArrayOutputStream();
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        com.lowagie.text.pdf.PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new com.lowagie.text.Paragraph(list("clients").get(0).getAsJsonObject().get("clientName").getAsString()));
        document.add(new com.lowagie.text.Paragraph("Invoice " + bill.get("invoiceNumber").getAsString() + " (" + bill.get("moduleCode").getAsString() + ")"));
        document.add(new com.lowagie.text.Paragraph("Patient: " + bill.get("patientName").getAsString() + "   Date: " + bill.get("date").getAsString()));
        for (JsonElement element : bill.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            document.add(new com.lowagie.text.Paragraph(item.get("description").getAsString() + ": " + String.format("%.2f", item.get("amount").getAsDouble())));
        }
        document.add(new com.lowagie.text.Paragraph(String.format("Total: %.2f   Online: %.2f   Cash: %.2f",
                bill.get("totalAmount").getAsDouble(), bill.get("onlineAmount").getAsDouble(), bill.get("cashAmount").getAsDouble())));
        if (bill.get("variationCheck").getAsBoolean()) {
            document.add(new com.lowagie.text.Paragraph("Variation: " + bill.get("remarks").getAsString()));
        }
        document.close();
        return new Reply(200, "application/pdf", pdf.toByteArray());
    }

    static String today() {
        return new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
    }

    private Reply bmwSubcategories(Request request) {
        JsonArray found = new JsonArray();
        for (JsonElement sub : list("bmwSubcategories")) {
            if (sub.getAsJsonObject().get("categoryId").getAsString().equals(request.str("categoryId"))) found.add(sub);
        }
        return ok("Subcategories found.", found);
    }

    /** Adds the entries to today's log and answers the day's waste by category and subcategory. */
    private Reply saveWaste(Request request) {
        JsonObject log = find(wasteLogs, "logCreatedOn", today());
        if (log == null) {
            log = new JsonObject();
            log.addProperty("dailyLogId", wasteLogs.size() + 1);
            log.addProperty("clientName", list("clients").get(0).getAsJsonObject().get("clientName").getAsString());
            log.addProperty("facilityId", "1");
            log.addProperty("logCreatedOn", today());
            log.addProperty("createdDate", today());
            log.add("entries", new JsonArray());
            wasteLogs.add(log);
        }
        JsonArray entries = log.getAsJsonArray("entries");
        for (JsonElement element : request.json.getAsJsonArray("entries")) {
            JsonObject sent = element.getAsJsonObject(), entry = new JsonObject();
            entry.addProperty("bmwLogEntriesId", entries.size() + 1);
            entry.add("categoryName", sent.get("categoryName"));
            entry.add("subcategoryName", sent.get("subcategoryName"));
            entry.add("quantityGrams", sent.get("quantityGrams"));
            entry.addProperty("isDisposed", 0);
            entry.addProperty("createdDate", today());
            entries.add(entry);
        }
        java.util.Map<String, java.util.Map<String, Double>> byCategory = new java.util.LinkedHashMap<>();
        double total = 0;
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            double grams = entry.get("quantityGrams").getAsDouble();
            byCategory.computeIfAbsent(entry.get("categoryName").getAsString(), k -> new java.util.LinkedHashMap<>())
                    .merge(entry.get("subcategoryName").getAsString(), grams, Double::sum);
            total += grams;
        }
        JsonArray report = new JsonArray();
        for (java.util.Map.Entry<String, java.util.Map<String, Double>> category : byCategory.entrySet()) {
            JsonObject line = new JsonObject();
            JsonArray subcategories = new JsonArray();
            double sum = 0;
            for (java.util.Map.Entry<String, Double> sub : category.getValue().entrySet()) {
                JsonObject subLine = new JsonObject();
                subLine.addProperty("subcategory", sub.getKey());
                subLine.addProperty("quantity", sub.getValue());
                subcategories.add(subLine);
                sum += sub.getValue();
            }
            line.addProperty("category", category.getKey());
            line.addProperty("total_quantity", sum);
            line.add("subcategories", subcategories);
            report.add(line);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("log_date", today());
        reply.add("waste_report", report);
        reply.addProperty("total_quantity", total);
        reply.addProperty("status", "SAVED");
        return ok("Waste generated saved successfully.", reply);
    }

    private Reply dailyLog(Request request) {
        JsonObject log = find(wasteLogs, "logCreatedOn", request.str("date"));
        return log == null ? refuse("No waste was logged on " + request.str("date") + ".") : ok("Daily log found.", log);
    }

    /** The oldest day with waste not yet handed over, or NO_DATA. */
    private Reply handoverStatus(Request request) {
        JsonObject status = new JsonObject();
        status.addProperty("status", "NO_DATA");
        for (JsonElement log : wasteLogs) {
            for (JsonElement entry : log.getAsJsonObject().getAsJsonArray("entries")) {
                if (entry.getAsJsonObject().get("isDisposed").getAsInt() == 0 && status.get("status").getAsString().equals("NO_DATA")) {
                    status.addProperty("status", "PENDING");
                    status.add("previousHandOverDate", log.getAsJsonObject().get("logCreatedOn"));
                }
            }
        }
        return ok("Handover status.", status);
    }

    /** Marks the log's entries disposed to that CBWTF and keeps the handed-over total. */
    private Reply handover(Request request) {
        JsonObject log = find(wasteLogs, "dailyLogId", request.str("dailyLogId"));
        if (log == null) return refuse("No such daily log.");
        if (find(list("cbwtfs"), "cbwtfName", request.str("cbwtfName")) == null) return refuse("Please select a CBWTF.");
        for (JsonElement entry : log.getAsJsonArray("entries")) {
            entry.getAsJsonObject().addProperty("isDisposed", 1);
            entry.getAsJsonObject().addProperty("disposedAt", today());
            entry.getAsJsonObject().addProperty("disposalMethod", "Handed over to " + request.str("cbwtfName"));
        }
        log.addProperty("totalWasteHandedOver", Double.parseDouble(request.str("totalWasteHandedOver")));
        return ok("Waste handed over successfully.", null);
    }

    /** The stored bills of the range summed per section, plus the total row (plain, unwrapped JSON). */
    private Reply dailyReport(Request request) throws Exception {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd-MM-yyyy");
        format.setLenient(false);
        java.util.Date from, to;
        try {
            from = format.parse(request.str("fromDate"));
            to = format.parse(request.str("toDate"));
        } catch (java.text.ParseException e) {
            return new Reply(400, "application/json", "{\"error\":\"Dates must be dd-MM-yyyy.\"}".getBytes(StandardCharsets.UTF_8));
        }
        String[][] sections = {{"OPD", "OPD"}, {"LAB", "Lab"}, {"PHY", "Pharmacy"}, {"PROC", "Procedure"}};
        JsonArray rows = new JsonArray();
        double[] all = new double[3];
        for (String[] section : sections) {
            double[] sums = new double[3];
            boolean any = false;
            for (JsonElement element : bills) {
                JsonObject bill = element.getAsJsonObject();
                java.util.Date day = format.parse(bill.get("date").getAsString());
                if (!bill.get("moduleCode").getAsString().equals(section[0]) || day.before(from) || day.after(to)) continue;
                any = true;
                sums[0] += bill.get("onlineAmount").getAsDouble();
                sums[1] += bill.get("cashAmount").getAsDouble();
                sums[2] += bill.get("totalAmount").getAsDouble();
            }
            if (!any) continue;
            JsonObject row = new JsonObject();
            row.addProperty("section", section[1]);
            row.addProperty("onlinePayment", sums[0]);
            row.addProperty("cashPayment", sums[1]);
            row.addProperty("totalPayment", sums[2]);
            rows.add(row);
            for (int i = 0; i < 3; i++) all[i] += sums[i];
        }
        JsonObject total = new JsonObject();
        total.addProperty("onlinePayment", all[0]);
        total.addProperty("cashPayment", all[1]);
        total.addProperty("totalPayment", all[2]);
        JsonObject report = new JsonObject();
        report.add("reportData", rows);
        report.add("totalRow", total);
        return new Reply(200, "application/json", report.toString().getBytes(StandardCharsets.UTF_8));
    }
}
