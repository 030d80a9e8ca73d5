/*
 * Registers routes on the given Backend that answer ABHA requests from in-memory state: session
 * tokens, OTP transactions by id, header tokens mapped to ABHA records, and the abhas array. Every
 * route but /abha_sessions first checks access_token against the sessions set, and values the app
 * sends encrypted are decrypted with the private half of an RSA key pair that the constructor
 * makes and whose public half it serves. A flow runs get-OTP then verify: sendOtp stores a
 * transaction with a six-digit OTP and its send time, and checkOtp accepts it only within ten
 * minutes and with the matching OTP. Creating an ABHA, or a verify that finds ABHAs, hands out a
 * header token through abhaReply, and the profile, card and email routes look the ABHA up by that
 * token. error() answers with an ERROR status under HTTP 200.
 */
package com.zalvitia.hp.origami.stub;

/*
 * Stand-in for the ABHA health-ID service, which can't be had. It answers under the abha_api base
 * of the stand-in backend: it issues session tokens, makes an RSA key pair at start and serves its
 * public key and cipher, decrypts what the app encrypts, and keeps a small register of Aadhaar
 * holders (stubs/data.json). Each OTP it sends is generated and printed on the console in place of
 * the SMS. It creates ABHAs, keeps their addresses, and serves their profile and card.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class AbhaService {
    public static final byte[] KEY = "Abha-Gateway-Key".getBytes(StandardCharsets.UTF_8);
    public static final byte[] IV = "Abha-Gateway-IV!".getBytes(StandardCharsets.UTF_8);
    static final String ALGORITHM = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    private static final long OTP_LIFETIME_MS = 10 * 60 * 1000;

    private final Backend backend;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> sessions = new HashSet<>();
    /** Transactions by id: the holder, the OTP sent, when and the mobile it went to. */
    private final Map<String, JsonObject> transactions = new HashMap<>();
    /** Header tokens by value: the ABHA they open. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    public final JsonArray abhas = new JsonArray();
    /** The last OTP sent to each mobile (the SMS a holder would read). */
    public final Map<String, String> sentOtps = new HashMap<>();

    AbhaService(Backend backend) throws Exception {
        this.backend = backend;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        Map<String, Backend.Handler> routes = backend.routes;
        routes.put("/abha_sessions", request -> {
            String token = "session-" + Long.toHexString(random.nextLong());
            sessions.add(token);
            JsonObject session = new JsonObject();
            session.addProperty("accessToken", token);
            session.addProperty("tokenType", "Bearer");
            session.addProperty("expiresIn", "1800");
            return ok("Session created.", session);
        });
        routes.put("/abha_public_key", request -> session(request, () -> {
            JsonObject key = new JsonObject();
            key.addProperty("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            key.addProperty("encryptionAlgorithm", ALGORITHM);
            return ok("Public key.", key);
        }));
        routes.put("/otp", request -> session(request, () -> {
            JsonObject holder = Backend.find(backend.list("aadhaarHolders"), "aadhaar", decrypt(request.str("aadhaar")));
            if (holder == null) return error("No Aadhaar holder with this number.");
            JsonObject sent = sendOtp(holder, holder.get("mobile").getAsString(), null);
            return ok("OTP sent.", sent);
        }));
        routes.put("/profile-login/create-abha", request -> session(request, () -> {
            JsonObject txn = checkOtp(request, "txnId");
            if (txn.has("error")) return error(txn.get("error").getAsString());
            return ok("ABHA created.", abhaReply(createAbha(txn.getAsJsonObject("holder"))));
        }));
        routes.put("/mobile_update_send_otp", request -> session(request, () -> {
            JsonObject txn = transactions.get(request.str("txnId"));
            if (txn == null) return error("No such transaction.");
            return ok("OTP sent.", sendOtp(txn.getAsJsonObject("holder"), decrypt(request.str("mobile")), request.str("txnId")));
        }));
        routes.put("/mobile_update_verify_otp", request -> session(request, () -> {
            JsonObject txn = checkOtp(request, "txnId");
            JsonObject reply = new JsonObject();
            reply.addProperty("success", !txn.has("error"));
            if (txn.has("error")) {
                reply.addProperty("message", txn.get("error").getAsString());
            } else {
                Backend.find(abhas, "aadhaar", txn.getAsJsonObject("holder").get("aadhaar").getAsString()).addProperty("mobile", txn.get("mobile").getAsString());
                reply.addProperty("message", "Mobile number verified.");
            }
            return ok(reply.get("message").getAsString(), reply);
        }));
        routes.put("/request_email_verification", request -> session(request, () -> {
            JsonObject abha = tokens.get(request.str("header_token"));
            String email = decrypt(request.str("email_address"));
            if (abha == null) return error("The ABHA session has expired.");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Invalid email address.");
            abha.addProperty("email", email);
            JsonObject reply = new JsonObject();
            reply.addProperty("txnId", newId());
            reply.addProperty("message", "A verification link was sent to " + email + ".");
            return ok("Verification sent.", reply);
        }));
        routes.put("/abha_address_suggestion", request -> session(request, () -> {
            JsonObject txn = transactions.get(request.str("transaction_id"));
            JsonObject reply = new JsonObject();
            if (txn == null) {
                reply.addProperty("txnId", "");
                JsonObject error = new JsonObject();
                error.addProperty("message", "No such transaction.");
                reply.add("error", error);
                return ok("No suggestions.", reply);
            }
            String[] name = txn.getAsJsonObject("holder").get("name").getAsString().toLowerCase().split("\\s+");
            String year = txn.getAsJsonObject("holder").get("dob").getAsString().substring(6);
            JsonArray suggestions = new JsonArray();
            for (String suggestion : new String[]{name[0] + "." + name[name.length - 1], name[0] + name[name.length - 1] + year, name[0] + "_" + year}) {
                if (Backend.find(abhas, "address", suggestion + "@sbx") == null) suggestions.add(suggestion);
            }
            reply.addProperty("txnId", request.str("transaction_id"));
            reply.add("abhaAddressList", suggestions);
            return ok("Suggestions.", reply);
        }));
        routes.put("/abha_address_save", request -> session(request, () -> {
            JsonObject txn = transactions.get(request.str("transactionId"));
            JsonObject reply = new JsonObject();
            String address = request.str("abha_address");
            boolean taken = false;
            for (JsonElement abha : abhas) {
                for (JsonElement phr : abha.getAsJsonObject().getAsJsonArray("phrAddress")) taken |= phr.getAsString().equals(address);
            }
            JsonObject abha = txn == null ? null : Backend.find(abhas, "aadhaar", txn.getAsJsonObject("holder").get("aadhaar").getAsString());
            reply.addProperty("success", abha != null && !taken);
            reply.addProperty("message", abha == null ? "No ABHA for this transaction." : taken ? "This ABHA address is already taken." : "ABHA address " + address + " saved.");
            if (abha != null && !taken) abha.getAsJsonArray("phrAddress").add(address);
            return ok(reply.get("message").getAsString(), reply);
        }));
        routes.put("/abha_get_profile_details", request -> session(request, () -> {
            JsonObject abha = tokens.get(request.str("header_token"));
            return abha == null ? error("The ABHA session has expired.") : ok("Profile.", fullProfile(abha));
        }));
        routes.put("/abha_get_card", request -> session(request, () -> {
            JsonObject abha = tokens.get(request.str("header_token"));
            return abha == null ? error("The ABHA session has expired.") : card(abha);
        }));
        verification("/abha_number_get_abha_otp", "/abha_number_verify_abha_otp", "abha_number", "abha");
        verification("/abha_number_get_aadhaar_otp", "/abha_number_verify_aadhaar_otp", "abha_number", "aadhaar");
        verification("/verify_by_mobile_get_otp", "/verify_by_mobile_verify_otp", "mobile_number", "mobile");
        verification("/verify_by_aadhaar_get_otp", "/verify_by_aadhaar_verify_otp", "aadhaar_number", "aadhaar");
    }

    interface Work {
        Backend.Reply run() throws Exception;
    }

    private Backend.Reply session(Backend.Request request, Work work) throws Exception {
        return sessions.contains(request.str("access_token")) ? work.run() : error("Invalid or expired session.");
    }

    static Backend.Reply ok(String message, JsonElement data) {
        return Backend.envelope(200, "OK", message, data);
    }

    static Backend.Reply error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "ERROR");
        json.addProperty("message", message);
        json.addProperty("data", message);
        return new Backend.Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String newId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** A value the app encrypted with the public key. */
    public String decrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    /** "Texts" a new OTP to the mobile, in the transaction given or a new one for the holder. */
    private JsonObject sendOtp(JsonObject holder, String mobile, String txnId) {
        String otp = String.format("%06d", random.nextInt(1000000));
        JsonObject txn = new JsonObject();
        txn.add("holder", holder);
        txn.addProperty("otp", otp);
        txn.addProperty("mobile", mobile);
        txn.addProperty("sentAt", System.currentTimeMillis());
        String id = txnId == null ? newId() : txnId;
        transactions.put(id, txn);
        sentOtps.put(mobile, otp);
        System.out.println("[ABHA stand-in] SMS to " + mobile + ": your OTP is " + otp);
        JsonObject sent = new JsonObject();
        sent.addProperty("txnId", id);
        sent.addProperty("success", true);
        sent.addProperty("message", "OTP sent to the mobile number ending with " + mobile.substring(mobile.length() - 4) + ".");
        return sent;
    }

    /** The transaction named by the key, or an object with an error: a wrong or expired OTP. */
    private JsonObject checkOtp(Backend.Request request, String key) throws Exception {
        JsonObject txn = transactions.get(request.str(key));
        JsonObject error = new JsonObject();
        if (txn == null) {
            error.addProperty("error", "No such transaction.");
        } else if (System.currentTimeMillis() - txn.get("sentAt").getAsLong() > OTP_LIFETIME_MS) {
            error.addProperty("error", "The OTP has expired. Please request a new one.");
        } else if (!txn.get("otp").getAsString().equals(decrypt(request.str("otp")))) {
            error.addProperty("error", "Invalid OTP. Please try again.");
        } else {
            return txn;
        }
        return error;
    }

    /** The holder's ABHA, made with a new 14-digit number the first time. */
    private JsonObject createAbha(JsonObject holder) {
        JsonObject abha = Backend.find(abhas, "aadhaar", holder.get("aadhaar").getAsString());
        if (abha != null) return abha;
        String digits = "91" + String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L);
        abha = new JsonObject();
        abha.addProperty("aadhaar", holder.get("aadhaar").getAsString());
        abha.addProperty("abhaNumber", digits.replaceAll("(\\d{2})(\\d{4})(\\d{4})(\\d{4})", "$1-$2-$3-$4"));
        abha.addProperty("mobile", holder.get("mobile").getAsString());
        abha.add("phrAddress", new JsonArray());
        abhas.add(abha);
        return abha;
    }

    private JsonObject holderOf(JsonObject abha) {
        return Backend.find(backend.list("aadhaarHolders"), "aadhaar", abha.get("aadhaar").getAsString());
    }

    /** The tokens (a new header token for this ABHA) and the profile, as a create or verify answers. */
    private JsonObject abhaReply(JsonObject abha) {
        String token = "abha-" + newId();
        tokens.put(token, abha);
        JsonObject holder = holderOf(abha);
        String[] name = holder.get("name").getAsString().split(" ", 2);
        JsonObject profile = new JsonObject();
        profile.addProperty("firstName", name[0]);
        profile.addProperty("lastName", name.length > 1 ? name[1] : "");
        profile.add("abhaNumber", abha.get("abhaNumber"));
        profile.add("phrAddress", abha.get("phrAddress"));
        profile.add("gender", holder.get("gender"));
        profile.add("dob", holder.get("dob"));
        profile.add("mobile", abha.get("mobile"));
        profile.add("photo", holder.get("photo"));
        profile.addProperty("abhaStatus", "ACTIVE");
        JsonObject tokensJson = new JsonObject();
        tokensJson.addProperty("token", token);
        tokensJson.addProperty("refreshToken", "refresh-" + newId());
        tokensJson.addProperty("expiresIn", "1800");
        tokensJson.addProperty("refreshExpiresIn", "86400");
        JsonObject reply = new JsonObject();
        reply.add("createAbhaTokens", tokensJson);
        reply.add("abhaProfile", profile);
        return reply;
    }

    private JsonObject fullProfile(JsonObject abha) {
        JsonObject holder = holderOf(abha);
        String[] dob = holder.get("dob").getAsString().split("-");
        JsonObject profile = new JsonObject();
        profile.add("name", holder.get("name"));
        profile.addProperty("verificationStatus", "VERIFIED");
        profile.add("gender", holder.get("gender"));
        profile.add("ABHANumber", abha.get("abhaNumber"));
        JsonArray phr = abha.getAsJsonArray("phrAddress");
        profile.addProperty("preferredAbhaAddress", phr.size() == 0 ? "" : phr.get(0).getAsString());
        profile.add("mobile", abha.get("mobile"));
        profile.add("address", holder.get("address"));
        profile.addProperty("dayOfBirth", dob[0]);
        profile.addProperty("monthOfBirth", dob[1]);
        profile.addProperty("yearOfBirth", dob[2]);
        profile.add("profilePhoto", holder.get("photo"));
        profile.add("kycPhoto", holder.get("photo"));
        JsonObject localized = new JsonObject();
        localized.add("name", holder.get("localName"));
        localized.add("gender", holder.get("gender"));
        localized.add("localizedLabels", backend.data.get("abhaLabels"));
        profile.add("localizedDetails", localized);
        return profile;
    }

    /** The ABHA card as a PDF: name, ABHA number and address. */
    private Backend.Reply card(JsonObject abha) throws Exception {
        java.io.ByteArrayOutputStream pdf = new java.io.ByteArrayOutputStream();
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        com.lowagie.text.pdf.PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new com.lowagie.text.Paragraph("ABHA Card"));
        document.add(new com.lowagie.text.Paragraph("Name: " + holderOf(abha).get("name").getAsString()));
        document.add(new com.lowagie.text.Paragraph("ABHA number: " + abha.get("abhaNumber").getAsString()));
        document.add(new com.lowagie.text.Paragraph("ABHA address: " + String.join(", ", new com.google.gson.Gson().fromJson(abha.get("phrAddress"), String[].class))));
        document.close();
        return new Backend.Reply(200, "application/pdf", pdf.toByteArray());
    }

    /**
     * An OTP sent to the mobile of what the key names, then on the right OTP the ABHAs it answers:
     * those of that mobile, or the ABHA of that Aadhaar holder or ABHA number (one ABHA a holder).
     */
    private void verification(String getOtp, String verifyOtp, String key, String kind) {
        backend.routes.put(getOtp, request -> session(request, () -> {
            String value = decrypt(request.str(key)).replace("-", "");
            JsonObject holder = null;
            String mobile = null;
            for (JsonElement element : backend.list("aadhaarHolders")) {
                JsonObject h = element.getAsJsonObject();
                JsonObject abha = Backend.find(abhas, "aadhaar", h.get("aadhaar").getAsString());
                boolean match = kind.equals("mobile") ? abha != null && abha.get("mobile").getAsString().equals(value)
                        : kind.equals("aadhaar") && key.equals("aadhaar_number") ? h.get("aadhaar").getAsString().equals(value) && abha != null
                        : abha != null && abha.get("abhaNumber").getAsString().replace("-", "").equals(value);
                if (match) {
                    holder = h;
                    mobile = kind.equals("abha") || kind.equals("mobile") ? abha.get("mobile").getAsString() : h.get("mobile").getAsString();
                }
            }
            if (holder == null) return error("No ABHA was found for " + value + ".");
            return ok("OTP sent.", sendOtp(holder, mobile, null));
        }));
        backend.routes.put(verifyOtp, request -> session(request, () -> {
            JsonObject txn = checkOtp(request, "transactionId");
            JsonObject reply = new JsonObject();
            reply.addProperty("success", !txn.has("error"));
            if (txn.has("error")) {
                reply.addProperty("message", txn.get("error").getAsString());
                return ok(reply.get("message").getAsString(), reply);
            }
            JsonArray accounts = new JsonArray();
            String token = null;
            for (JsonElement element : abhas) {
                JsonObject abha = element.getAsJsonObject();
                boolean answered = key.equals("mobile_number") ? abha.get("mobile").getAsString().equals(txn.get("mobile").getAsString())
                        : abha.get("aadhaar").getAsString().equals(txn.getAsJsonObject("holder").get("aadhaar").getAsString());
                if (!answered) continue;
                JsonObject account = new JsonObject();
                account.add("ABHANumber", abha.get("abhaNumber"));
                account.add("name", holderOf(abha).get("name"));
                account.addProperty("status", "ACTIVE");
                account.add("profilePhoto", holderOf(abha).get("photo"));
                accounts.add(account);
                if (token == null) token = abhaReply(abha).getAsJsonObject("createAbhaTokens").get("token").getAsString();
            }
            reply.addProperty("message", "OTP verified.");
            reply.addProperty("token", token);
            reply.addProperty("refreshToken", "refresh-" + newId());
            reply.addProperty("expiresIn", "1800");
            reply.addProperty("refreshExpiresIn", "86400");
            reply.add("accounts", accounts);
            return ok("OTP verified.", reply);
        }));
    }
}
