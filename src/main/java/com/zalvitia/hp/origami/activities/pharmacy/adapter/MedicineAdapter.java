/*
 * Runs an editable list of medicine sale rows, each backed by a MedicineItem in a list shared by
 * reference with the caller. Typing a product name of three or more non-space characters asks the
 * view model to search, and the results are grouped by name in the name field's dropdown. Picking
 * a name resets the row and fills a batch spinner sorted by expiry. Choosing a batch copies its
 * product id, prices and stock into the row, and from then on the row is frozen (product id
 * non-zero) and binds read-only. Quantity and discount edits recompute the row total and tell the
 * listener, while each holder's blockTextChange flag keeps text the code sets itself from
 * triggering recalculation.
 */
package com.zalvitia.hp.origami.activities.pharmacy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.activities.pharmacy.SimpleTextWatcher;
import com.zalvitia.hp.origami.activities.pharmacy.modal.MedicineItem;
import com.zalvitia.hp.origami.activities.pharmacy.modal.MedicineViewModel;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MedicineAdapter extends RecyclerView.Adapter<MedicineAdapter.ViewHolder> {

    private final Context context;
    /**
     * Same list object the caller passed in; rows are removed from it here and it is scanned for
     * already-added products and batches, so the caller sees every change.
     */
    private final List<MedicineItem> list;
    /**
     * Called after each recalculation and row removal so the owner can refresh an overall total.
     */
    private final OnTotalChangeListener listener;
    private final MedicineViewModel viewModel;
    private final RecyclerView recyclerView;
    private final CustomDialog CD = new CustomDialog();

    public interface OnTotalChangeListener { void onTotalChanged(); }

    public MedicineAdapter(Context context, List<MedicineItem> list,
                           OnTotalChangeListener listener,
                           MedicineViewModel viewModel,
                           RecyclerView recyclerView) {
        this.context      = context;
        this.list         = list;
        this.listener     = listener;
        this.viewModel    = viewModel;
        this.recyclerView = recyclerView;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's hashCode, which the stable-id setting in the constructor
        // relies on.
        return list.get(position).hashCode();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_medicine_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MedicineItem item = list.get(position);

        // A row counts as frozen once a batch has been chosen, because only batch selection sets a
        // non-zero product id. Expiry, MRP and GST are never editable since they always come from
        // the chosen batch.
        boolean isFrozen = item.getProductId() != 0;
        holder.etName.setEnabled(!isFrozen);
        holder.spBatch.setEnabled(!isFrozen);
        holder.etExpiry.setEnabled(false);
        holder.etMrp.setEnabled(false);
        holder.etGst.setEnabled(false);
        holder.etQty.setEnabled(!isFrozen);
        holder.etDiscount.setEnabled(!isFrozen);

        // Holders are recycled, so the flag is cleared in case a previous row left it set.
        holder.blockTextChange = false;

        // Remove watchers before setting text
        if (holder.nameWatcher != null) holder.etName.removeTextChangedListener(holder.nameWatcher);
        // The watchers are also removed so that repeated binds of a recycled holder do not stack
        // several watchers, each tied to a different row's item.
        if (holder.calcWatcher != null) {
            holder.etQty.removeTextChangedListener(holder.calcWatcher);
            holder.etMrp.removeTextChangedListener(holder.calcWatcher);
            holder.etDiscount.removeTextChangedListener(holder.calcWatcher);
            holder.etGst.removeTextChangedListener(holder.calcWatcher);
        }

        // Set fields
        holder.etName.setText(item.getNameOfProduct());
        holder.etExpiry.setText(item.getExpiryDate());
        // A quantity of 0 is shown as an empty field rather than "0".
        holder.etQty.setText(item.getQuantitySold() == 0 ? "" : String.valueOf(item.getQuantitySold()));
        holder.etMrp.setText(String.valueOf(item.getMrp()));
        holder.etDiscount.setText(String.valueOf(item.getDiscountPercent()));
        // A GST of zero shows as "0" rather than the "0.0" that String.valueOf would give.
        holder.etGst.setText(item.getGstPercent() == 0 ? "0" : String.valueOf(item.getGstPercent()));
        holder.tvTotal.setText("Total: ₹ " + String.format("%.2f", item.getTotalAmount()));
        holder.tvStock.setText("Stock: " + item.getStockAvailable());
        holder.tvBatchDisplay.setText(isFrozen ? item.getBatchNumber() : "-");

        // A frozen row shows its own picked batch (the holder may have served another row)
        if (isFrozen) {
            // With a one-element list the spinner shows the placeholder plus this row's batch, and
            // setupBatchSpinner selects index 1 and disables it.
            setupBatchSpinner(holder, item, Collections.singletonList(item));
        } else {
            // Empty spinner
            ArrayAdapter<String> empty = new ArrayAdapter<>(context,
                    android.R.layout.simple_spinner_item,
                    new ArrayList<String>() {{ add("-- Select Batch --"); }});
            holder.spBatch.setAdapter(empty);
        }

        // Delete row
        holder.btnRemove.setOnClickListener(v -> {
            // The live adapter position is read at click time because earlier removals shift rows
            // after this holder was bound; NO_POSITION means the holder is no longer attached to a
            // row.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                list.remove(pos);
                notifyItemRemoved(pos);
                listener.onTotalChanged();
            }
        });

        // Name watcher
        holder.nameWatcher = new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                if (holder.blockTextChange) return;
                String term = s.toString().trim();
                // Whitespace is ignored when counting, so "pa ra" (4 letters) triggers a search
                // but "a b" (2 letters) does not.
                if (term.replaceAll("\\s+", "").length() >= 3) {
                    viewModel.searchMedicine(context, term, data ->
                            showGroupedDropdown(holder, item, data));
                }
            }
        };
        holder.etName.addTextChangedListener(holder.nameWatcher);

        // Calculation watcher
        holder.calcWatcher = new SimpleTextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                if (holder.blockTextChange) return;
                // The watcher captures the item bound at this time, which is why it is replaced on
                // every bind.
                recalculate(holder, item);
            }
        };
        // Only quantity and discount get the calculation watcher; MRP and GST change only through
        // code.
        holder.etQty.addTextChangedListener(holder.calcWatcher);
        holder.etDiscount.addTextChangedListener(holder.calcWatcher);
    }

    // =========================
    // Grouped dropdown
    // =========================
    private void showGroupedDropdown(ViewHolder holder, MedicineItem item, List<MedicineItem> data) {
        // An empty or null result still opens the dropdown, showing a single red "No product
        // found" entry with no click handling.
        if (data == null || data.isEmpty()) {
            List<String> noResult = new ArrayList<>();
            noResult.add("No product found");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_dropdown_item_1line, noResult) {
                @Override public View getDropDownView(int pos, View cv, ViewGroup p) {
                    TextView tv = (TextView) super.getDropDownView(pos, cv, p);
                    tv.setTextColor(Color.RED);
                    return tv;
                }
            };
            holder.etName.setAdapter(adapter);
            holder.etName.showDropDown();
            holder.etName.setOnItemClickListener(null);
            return;
        }

        // Group by name
        Map<String, List<MedicineItem>> grouped = new LinkedHashMap<>();
        for (MedicineItem m : data) {
            String name = m.getNameOfProduct();
            if (!grouped.containsKey(name)) grouped.put(name, new ArrayList<>());
            grouped.get(name).add(m);
        }

        // Precompute selected product IDs for greying out
        Map<Long, Boolean> selectedIds = new HashMap<>();
        for (MedicineItem m : list) {
            if (m.getProductId() != 0) {
                selectedIds.put(m.getProductId(), true);
            }
        }

        // The typed text filters the shown list, so a position is turned into its name first and
        // the name's batches are looked up in the map.
        List<String> displayNames = new ArrayList<>(grouped.keySet());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_dropdown_item_1line,
                displayNames) {
            @Override
            public View getDropDownView(int pos, View cv, ViewGroup p) {
                TextView tv = (TextView) super.getDropDownView(pos, cv, p);
                List<MedicineItem> batches = grouped.get(getItem(pos));

                // Check if ALL batches for this product are already selected
                boolean allSelected = true;
                for (MedicineItem b : batches) {
                    if (!selectedIds.containsKey(b.getProductId())) {
                        allSelected = false;
                        break;
                    }
                }

                if (allSelected) {
                    tv.setTextColor(Color.GRAY); // greyed out
                    tv.setText(getItem(pos) + " (Already Added)");
                } else {
                    tv.setTextColor(Color.parseColor("#800000"));
                }
                return tv;
            }
        };

        holder.etName.setAdapter(adapter);
        holder.etName.showDropDown();

        holder.etName.setOnItemClickListener((parent, view, pos, id) -> {
            // pos counts in the list as the typed text has filtered it.
            String picked = adapter.getItem(pos);
            List<MedicineItem> batches = grouped.get(picked);

            // Sort batches by expiry date (dd/MM/yyyy), missing dates last
            Collections.sort(batches, new Comparator<MedicineItem>() {
                @Override
                public int compare(MedicineItem a, MedicineItem b) {
                    if (a.getExpiryDate() == null) return 1;
                    if (b.getExpiryDate() == null) return -1;
                    DateTimeFormatter expiry = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                    return LocalDate.parse(a.getExpiryDate(), expiry).compareTo(LocalDate.parse(b.getExpiryDate(), expiry));
                }
            });

            // setText with filtering off, plus the flag, keeps the picked name from starting a new
            // search.
            holder.blockTextChange = true;
            holder.etName.setText(picked, false);
            holder.blockTextChange = false;

            // Reset item
            item.setProductId(0L);
            item.setStockAvailable(0);
            item.setMrp(0.0);
            item.setGstPercent(0.0);
            item.setBatchNumber("");
            item.setExpiryDate("");
            // The flag is already false here, so clearing quantity and discount fires the
            // calculation watcher, which recomputes the item with MRP 0, zeroes its total and
            // notifies the listener.
            clearRowFields(holder);

            // Combined stock
            int totalStock = 0;
            // The sum over all batches of the name is shown until a single batch is chosen.
            for (MedicineItem b : batches) totalStock += b.getStockAvailable();
            holder.tvStock.setText("Stock: " + totalStock + " (all batches)");

            // Populate batch spinner – first item is placeholder
            setupBatchSpinner(holder, item, batches);

            holder.etName.dismissDropDown();
        });
    }

    // =========================
    // Batch Spinner setup
    // =========================
    private void setupBatchSpinner(ViewHolder holder, MedicineItem item, List<MedicineItem> batches) {
        List<String> batchLabels = new ArrayList<>();
        // Spinner position 0 is this placeholder, so batch i in the list is at position i + 1.
        batchLabels.add("-- Select Batch --"); // Placeholder
        for (MedicineItem b : batches) {
            batchLabels.add("Batch: " + b.getBatchNumber()
                    + " | " + b.getExpiryDate()
                    + " | Stock: " + b.getStockAvailable()
                    + " | MRP: ₹" + b.getMrp());
        }

        // The old listener is removed before the adapter is swapped so that setting the new
        // adapter and selection cannot run a stale handler.
        holder.spBatch.setOnItemSelectedListener(null);
        ArrayAdapter<String> batchAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, batchLabels);
        batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.spBatch.setAdapter(batchAdapter);

        // A row whose batch is picked shows it, locked and without a listener; otherwise the
        // placeholder shows (no auto-selection)
        boolean picked = item.getProductId() != 0;
        // For a frozen row the item itself is in the list (the singleton from binding), so indexOf
        // gives 0 and position 1 is selected.
        holder.spBatch.setSelection(picked ? batches.indexOf(item) + 1 : 0, false);
        holder.spBatch.setEnabled(!picked);
        if (picked) return;

        // The listener is attached in a posted task, after the selection above has been applied.
        // Any placeholder callback would return early at position 0 anyway.
        holder.spBatch.post(() -> {
            holder.spBatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        // Placeholder selected: do nothing
                        return;
                    }
                    // Position minus one undoes the placeholder offset, for example position 2
                    // picks batches.get(1).
                    MedicineItem selected = batches.get(position - 1);

                    // Check if this batch is already in the list
                    for (MedicineItem m : list) {
                        // Batch numbers are compared without regard to case across the other rows
                        // of the same product. Reverting to the placeholder re-enters this
                        // listener with position 0, which returns at once.
                        if (m != item && m.getProductId() == selected.getProductId()
                                && selected.getBatchNumber().equalsIgnoreCase(m.getBatchNumber())) {
                            // The context must be an Activity here, or the cast throws.
                            CD.showDialog((Activity) context, "This batch is already added.");
                            holder.spBatch.setSelection(0); // revert to placeholder
                            return;
                        }
                    }

                    // The calculation watcher is blocked while the batch's values are copied in.
                    // Quantity is then cleared and discount reset to 0 for the new batch, and the
                    // row is recalculated from them.
                    holder.blockTextChange = true;
                    item.setProductId(selected.getProductId());
                    item.setNameOfProduct(selected.getNameOfProduct());
                    item.setStockId(selected.getStockId());
                    item.setBatchNumber(selected.getBatchNumber());
                    item.setExpiryDate(selected.getExpiryDate());
                    item.setMrp(selected.getMrp());
                    item.setGstPercent(selected.getGstPercent());
                    item.setStockAvailable(selected.getStockAvailable());

                    holder.etExpiry.setText(selected.getExpiryDate());
                    holder.etMrp.setText(String.valueOf(selected.getMrp()));
                    holder.etGst.setText(selected.getGstPercent() == 0 ? "0" : String.valueOf(selected.getGstPercent()));
                    holder.tvStock.setText("Stock: " + selected.getStockAvailable());
                    holder.tvBatchDisplay.setText(selected.getBatchNumber());
                    holder.etQty.setText("");
                    holder.etDiscount.setText("0");
                    holder.blockTextChange = false;
                    // One explicit recalculation after unblocking gives quantity 0 and a total of
                    // 0 for the fresh batch, and notifies the listener.
                    recalculate(holder, item);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        });
    }

    // =========================
    // Recalculate
    // =========================
    private void recalculate(ViewHolder holder, MedicineItem item) {
        // Empty or unparsable fields count as 0, so partial input never throws.
        int qty = safeParseInt(holder.etQty);
        double mrp = safeParseDouble(holder.etMrp);
        double discount = safeParseDouble(holder.etDiscount);
        double gst = safeParseDouble(holder.etGst);

        // Quantity is capped at stock only when stock is positive. For example, stock 5 and typed
        // 8 sets the error "Max 5" and uses 5, while stock 0 applies no cap. The field text itself
        // is left at 8.
        if (qty > item.getStockAvailable() && item.getStockAvailable() > 0) {
            holder.etQty.setError("Max " + item.getStockAvailable());
            qty = item.getStockAvailable();
        }

        item.setQuantitySold(qty);
        item.setDiscountPercent(discount);

        // Discount applies to quantity times MRP, and GST applies to the discounted amount. With
        // qty 3, MRP 100, discount 10 and GST 12: base 300, discount 30, GST 32.4 on 270, total
        // 302.4, shown as "302.40".
        double base = qty * mrp;
        double discountAmt = base * discount / 100;
        double gstAmt = (base - discountAmt) * gst / 100;
        item.setTotalAmount((base - discountAmt) + gstAmt);

        holder.tvTotal.setText("Total: ₹ " + String.format("%.2f", item.getTotalAmount()));
        listener.onTotalChanged();
    }

    // =========================
    // Clear fields
    // =========================
    private void clearRowFields(ViewHolder holder) {
        // Resets only the views, not the item; the caller resets the item's fields separately.
        holder.tvBatchDisplay.setText("-");
        holder.etExpiry.setText("");
        holder.etMrp.setText("0");
        holder.etGst.setText("0");
        holder.etQty.setText("");
        holder.etDiscount.setText("0");
        holder.tvTotal.setText("Total: ₹ 0.00");
    }

    @Override
    public int getItemCount() { return list.size(); }

    /**
     * Returns 0 for empty or non-integer text, for example "12a" gives 0 and " 7 " gives 7. Values
     * beyond int range also throw NumberFormatException and so give 0.
     */
    private int safeParseInt(EditText et) {
        try {
            String v = et.getText().toString().trim();
            return v.isEmpty() ? 0 : Integer.parseInt(v);
        } catch(NumberFormatException e) { return 0; }
    }

    /**
     * Same rule as safeParseInt: blank or unparsable text gives 0.0.
     */
    private double safeParseDouble(EditText et) {
        try {
            String v = et.getText().toString().trim();
            return v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch(NumberFormatException e) { return 0; }
    }

    // =========================
    // ViewHolder
    // =========================
    public class ViewHolder extends RecyclerView.ViewHolder {
        AutoCompleteTextView etName;
        Spinner spBatch;
        TextView tvBatchDisplay, tvTotal, tvStock;
        EditText etExpiry, etQty, etMrp, etDiscount, etGst;
        ImageView btnRemove;

        TextWatcher calcWatcher, nameWatcher;
        boolean blockTextChange = false;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            etName = itemView.findViewById(R.id.etMedicineName);
            spBatch = itemView.findViewById(R.id.spBatch);
            tvBatchDisplay = itemView.findViewById(R.id.tvBatchDisplay);
            etExpiry  = itemView.findViewById(R.id.etExpiry);
            etQty     = itemView.findViewById(R.id.etQty);
            etMrp     = itemView.findViewById(R.id.etMrp);
            etDiscount= itemView.findViewById(R.id.etDiscount);
            etGst     = itemView.findViewById(R.id.etGst);
            tvTotal   = itemView.findViewById(R.id.tvItemTotal);
            tvStock   = itemView.findViewById(R.id.tvStock);
            btnRemove = itemView.findViewById(R.id.btnRemove);

            etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // The dropdown can show from one character, though the name watcher only searches from
            // three non-space characters.
            etName.setThreshold(1);
        }
    }
}
