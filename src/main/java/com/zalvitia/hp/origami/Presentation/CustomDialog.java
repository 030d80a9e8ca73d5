/*
 * Builds the app's modal dialogs on the given activity. The private message helper fills a
 * layout's result text and wires its OK button to dismiss the dialog and then run an optional
 * action. The public methods differ mainly in that action: nothing, finishing the activity, or
 * opening the ABHA profile. The invoice variant adds a Download button that posts an encrypted
 * request and opens the returned PDF. The waste variant shows one card per colour, and each card
 * opens a list of that colour's entries.
 */
package com.zalvitia.hp.origami.Presentation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalvitia.hp.origami.InvoiceItemRequestDTO;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.Adapter.SubCategoryAdapter;
import com.zalvitia.hp.origami.Modals.UploadObject;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaProfileSection;
import com.zalvitia.hp.origami.activities.abha.modal.CreateAbhaResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.BmwDailyLogResponse;
import com.zalvitia.hp.origami.activities.biomedical.modal.WasteCategoryData;
import com.zalvitia.hp.origami.network.Generic_Async_Post;
import com.zalvitia.hp.origami.utilities.EncryptDecrypt;
import com.zalvitia.hp.origami.utilities.Econstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The app's message dialogs. */
public class CustomDialog {

    /**
     * The layout must contain dialog_result and dialog_ok. A dialog with an action is not
     * cancelable, so back or an outside tap cannot close it without running the action. The dialog
     * is dismissed before the action runs, so finish or a new activity starts with it already
     * gone.
     */
    private Dialog message(Activity activity, int layout, String text, Runnable onOk) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setCancelable(onOk == null);
        ((TextView) dialog.findViewById(R.id.dialog_result)).setText(text);
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dialog.dismiss();
            if (onOk != null) onOk.run();
        });
        dialog.show();
        return dialog;
    }

    public void showDialog(Activity activity, String text) {
        message(activity, R.layout.dialog_custom, text, null);
    }

    /** Shows the message and finishes the activity on OK. */
    public void showDismissActivityDialog(Activity activity, String text) {
        message(activity, R.layout.dialog_custom, text, activity::finish);
    }

    /** Shows the message and on OK opens the ABHA profile. */
    public void showDialogGoToAbhaProfile(Activity activity, String text, CreateAbhaResponse abhaData, String aadhaar) {
        // The extras use the same keys, abha_data and aadhaar, that AadhaarAuthentication passes
        // on to the communication details screen.
        message(activity, R.layout.dialog_custom, text, () -> {
            Intent intent = new Intent(activity, AbhaProfileSection.class);
            intent.putExtra("abha_data", abhaData);
            intent.putExtra("aadhaar", aadhaar);
            activity.startActivity(intent);
        });
    }

    /**
     * Shows the save message with a Download button for the invoice, and finishes the activity on
     * OK. Download posts the request to the invoice service, stores the PDF in the app's files and
     * opens it with ACTION_VIEW through the FileProvider.
     */
    public void showDismissActivityDialogInvoice(Activity activity, String text, InvoiceItemRequestDTO invoice) {
        // The invoice layout must also provide dialog_result and dialog_ok, since message looks
        // them up; OK still finishes the activity.
        Dialog dialog = message(activity, R.layout.dialog_pharmacy_invoice, text, activity::finish);
        TextView status = dialog.findViewById(R.id.dialog_download_status);
        ProgressBar progress = dialog.findViewById(R.id.dialog_progress);
        Button download = dialog.findViewById(R.id.dialog_download);
        download.setOnClickListener(v -> {
            UploadObject upload = new UploadObject();
            upload.setUrl(Econstants.BASE_URL_DOWNLOAD);
            upload.setMethordName(Econstants.base_url_download_methord);
            try {
                // If the invoice cannot be serialized or encrypted, the status line says so and no
                // request is sent.
                upload.setParam(EncryptDecrypt.encrypt(invoice.toJson().toString()));
            } catch (Exception e) {
                status.setText("Could not prepare the download.");
                return;
            }
            progress.setVisibility(View.VISIBLE);
            // The button is disabled while the request runs, so one tap gives one download. The
            // callback enables it again before any check, so it is usable after a failure too.
            download.setEnabled(false);
            new Generic_Async_Post(activity, (result, taskType) -> {
                progress.setVisibility(View.GONE);
                download.setEnabled(true);
                byte[] bytes = result.getResponseBytes();
                // The body is accepted only with code 200 and at least four bytes starting with
                // '%' and 'P', the first characters of a PDF header. An error body such as JSON
                // starting with '{' fails the check, and its text is shown.
                if (!"200".equals(result.getResponseCode()) || bytes == null || bytes.length < 4
                        || bytes[0] != '%' || bytes[1] != 'P') {
                    status.setText("Download failed: " + result.getResponse());
                    return;
                }
                // The file is named after the invoice number and stored in the app's private files
                // directory, so downloading the same invoice again overwrites it.
                File file = new File(activity.getFilesDir(), "invoice_" + invoice.getInvoiceNumber() + ".pdf");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                status.setText("Invoice saved: " + file.getName());
                // The authority is the package name plus .provider. It must match the FileProvider
                // declared for the app, and that provider's paths must cover the files directory.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // The read grant lets the chosen viewer open the content URI without access to the
                // app's storage.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "Open invoice with"));
            }, null).execute(upload);
        });
    }

    /**
     * The day's waste by colour: a card per colour with its count and grams; a card opens the
     * entries of that colour.
     */
    public void showWasteCategoriesData(Activity activity, BmwDailyLogResponse response) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_waste_categories);
        // All four colours must be in the map, because each card's data is used without a null
        // check.
        Map<String, WasteCategoryData> groups = Econstants.groupWasteData(response);
        // cards and colours are matched by index: each row holds a card view and its label, in the
        // same order as the colours array.
        int[][] cards = {{R.id.cardYellow, R.id.yellowTv}, {R.id.cardRed, R.id.redTv},
                {R.id.cardBlue, R.id.blueTv}, {R.id.cardWhite, R.id.whiteTv}};
        String[] colours = {Econstants.YELLOW, Econstants.RED, Econstants.BLUE, Econstants.WHITE};
        for (int i = 0; i < cards.length; i++) {
            WasteCategoryData data = groups.get(colours[i]);
            ((TextView) dialog.findViewById(cards[i][1])).setText(colours[i] + ": " + data.getCount()
                    + " entries, " + data.getTotalQuantity() + " g");
            String colour = colours[i];
            dialog.findViewById(cards[i][0]).setOnClickListener(v -> {
                Dialog list = new Dialog(activity);
                list.setContentView(R.layout.dialog_subcategories);
                list.setTitle(colour);
                ((ListView) list.findViewById(R.id.list)).setAdapter(new SubCategoryAdapter(activity, data.getItems()));
                list.findViewById(R.id.close).setOnClickListener(c -> list.dismiss());
                list.show();
            });
        }
        dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
