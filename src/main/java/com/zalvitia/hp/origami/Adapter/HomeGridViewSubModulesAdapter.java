/*
 * Shows the sub-modules of one module in a grid and sends a tap on each tile to the screen for
 * that sub-module, chosen mostly by its string id. It keeps two references: orggridHome, the full
 * list passed in, and gridHome, the list currently shown, and both start as that same list. The
 * filter searches orggridHome by name and swaps gridHome for the matches, while getCount, getItem
 * and getView read gridHome, so the grid follows the last successful filter. As on the home grid,
 * the context must be an Activity, because the dialogs cast it to one.
 */
package com.zalvitia.hp.origami.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvitia.hp.origami.Modals.SubModulesPojo;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.SearchRecord;
import com.zalvitia.hp.origami.activities.abha.activity.AbhaActivity;
import com.zalvitia.hp.origami.activities.biomedical.activity.DailyWasteGeneratedActivity;
import com.zalvitia.hp.origami.activities.biomedical.activity.WasteHandledNew;
import com.zalvitia.hp.origami.activities.daily_report.DailyReportActivity;
import com.zalvitia.hp.origami.activities.lab_revivve.PatientRegistrationGenericLabRevive;
import com.zalvitia.hp.origami.activities.lab_revivve.SearchRecordLabRevive;
import com.zalvitia.hp.origami.activities.opd.PatientRegistrationGenericOPD;
import com.zalvitia.hp.origami.activities.opd.SearchRecordOpd;
import com.zalvitia.hp.origami.activities.pharmacy.PatientRegistrationGenericPharmacy;
import com.zalvitia.hp.origami.activities.pharmacy.SearchRecordPharmacy;
import com.zalvitia.hp.origami.activities.procedure.SearchRecordProcedure;
import com.zalvitia.hp.origami.activities.registration.PatientRegistrationGeneric;
import com.zalvitia.hp.origami.activities.tags.TagsActivity;
import com.zalvitia.hp.origami.activities.view_history.ViewHistory;

import java.util.ArrayList;
import java.util.List;

public class HomeGridViewSubModulesAdapter extends BaseAdapter implements Filterable {
    Context c;
    /**
     * The list the grid shows; publishResults replaces it whenever a filter matches at least one
     * tile.
     */
    private List<SubModulesPojo> gridHome;
    /**
     * The full list from the constructor; both branches of performFiltering read this one, so
     * narrowing the search text and then widening it again both start from every sub-module.
     */
    private List<SubModulesPojo> orggridHome;
    /**
     * Created lazily by getFilter and then reused, so every filter call goes through the same
     * Filter instance.
     */
    private Filter subModuleFilter;
    CustomDialog CD = new CustomDialog();

    public HomeGridViewSubModulesAdapter(Context c, ArrayList<SubModulesPojo> subModules) {
        this.c = c;
        this.gridHome = subModules;
        this.orggridHome = subModules;
    }

    @Override
    public int getCount() {
        return gridHome.size();
    }

    @Override
    public Object getItem(int i) {
        return gridHome.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position in the shown list, so after filtering the same tile can
        // report a different id.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // No holder is kept here, so the three child views are looked up on every call, whether
        // the row is new or recycled.
        if (view == null) {
            view = LayoutInflater.from(c).inflate(R.layout.home_gridview_model, viewGroup, false);
        }

        final SubModulesPojo s = (SubModulesPojo) getItem(i);

        ImageView img = view.findViewById(R.id.spacecraftImg);
        TextView nameTxt = view.findViewById(R.id.nameTxt);
        ImageButton infoButton = view.findViewById(R.id.infoButton);

        nameTxt.setText(s.getName());

        // The logo string goes straight to Glide whatever its form, and both the placeholder and
        // the error image fall back to app_logo.
        Glide.with(c)
                .load(s.getLogo())
                .placeholder(R.drawable.app_logo)  // Placeholder while loading
                .error(R.drawable.app_logo)        // Image to show on error
                .into(img);


        // Listeners are set again on each bind and replace those from the view's previous
        // position, so a recycled view opens the sub-module it now shows.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CD.showDialog((Activity) c, s.getDescription());
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ids are compared as strings without regard to case. The checks run in order and
                // the first match wins, so the Follow Up name test is reached only when the id is
                // neither 45 nor 46.
                if (s.getId().equalsIgnoreCase("45")) {

                    // The intent is built on the application context but started through c, the
                    // Activity, so no NEW_TASK flag is needed.
                    Intent i = new Intent(c.getApplicationContext(), TagsActivity.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("46")) {

                    Intent i = new Intent(c.getApplicationContext(), PatientRegistrationGeneric.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    c.startActivity(i);
                } else if (s.getName().equalsIgnoreCase("Follow Up")) {

                    // Follow Up is matched by its display name, so a tile with that name opens
                    // SearchRecord whatever its id.
                    Intent i = new Intent(c.getApplicationContext(), SearchRecord.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("48")) {

                    // Id 48 also opens SearchRecord and passes its own id and name as the extras.
                    Intent i = new Intent(c.getApplicationContext(), SearchRecord.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("49")) {

                    Intent i = new Intent(c.getApplicationContext(), ViewHistory.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("19")) {

                    Intent i = new Intent(c.getApplicationContext(), PatientRegistrationGenericOPD.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    // SINGLE_TOP reuses an instance of the target that is already on top of the
                    // stack instead of stacking a second one, for example after a quick double
                    // tap.
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("20")) {

                    Intent i = new Intent(c.getApplicationContext(), SearchRecordOpd.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                }

                //#### For Lab Revive
                else if (s.getId().equalsIgnoreCase("54")) {

                    Intent i = new Intent(c.getApplicationContext(), PatientRegistrationGenericLabRevive.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("55")) {

                    Intent i = new Intent(c.getApplicationContext(), SearchRecordLabRevive.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                }

                //#### For Procedure
                else if (s.getId().equalsIgnoreCase("43")) {

                    Intent i = new Intent(c.getApplicationContext(), SearchRecordProcedure.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("44")) {

                    // The procedure screen needs a patient, so this tile starts from the patient
                    // search as tile 43 does.
                    Intent i = new Intent(c.getApplicationContext(), SearchRecordProcedure.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                }

                //#### For Pharmacy
                else if (s.getId().equalsIgnoreCase("64")) {

                    Intent i = new Intent(c.getApplicationContext(), PatientRegistrationGenericPharmacy.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                } else if (s.getId().equalsIgnoreCase("65")) {

                    Intent i = new Intent(c.getApplicationContext(), SearchRecordPharmacy.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                }

                //#### For Daily Report
                else if (s.getId().equalsIgnoreCase("75")) {

                    Intent i = new Intent(c.getApplicationContext(), DailyReportActivity.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                }

                //#### For Waste Generated
                else if (s.getId().equalsIgnoreCase("79")) {

                    // The two waste screens get no module_id or module_name extras, unlike the
                    // other tiles.
                    Intent i = new Intent(c.getApplicationContext(), DailyWasteGeneratedActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                }

                //#### For Waste Handled
                else if (s.getId().equalsIgnoreCase("80")) {

                    Intent i = new Intent(c.getApplicationContext(), WasteHandledNew.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                }
                //#### For Abha
                else if (s.getId().equalsIgnoreCase("82")) {

                    Intent i = new Intent(c.getApplicationContext(), AbhaActivity.class);
                    i.putExtra("module_id", s.getId());
                    i.putExtra("module_name", s.getName());
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    c.startActivity(i);
                } else {
                    // Any id not matched above ends here with a not-subscribed message instead of
                    // opening a screen.
                    CD.showDialog((Activity) c, "You are not subscribed to this module.");
                }
            }
        });

        return view;
    }


    @Override
    public Filter getFilter() {
        if (subModuleFilter == null) subModuleFilter = new SubModuleFilter();
        return subModuleFilter;
    }

    /**
     * performFiltering runs off the UI thread and only reads orggridHome, while publishResults
     * runs on the UI thread and is the only place gridHome is replaced.
     */
    private class SubModuleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = orggridHome;
                results.count = orggridHome.size();
            } else {
                // We perform filtering operation on the full list
                List<SubModulesPojo> filteredList = new ArrayList<>();

                for (SubModulesPojo p : orggridHome) {
                    // Matching is a substring test that ignores case, because both sides are
                    // upper-cased: "lab" becomes "LAB", which is found in "LAB REVIVE", so Lab
                    // Revive is kept.
                    if (p.getName().toUpperCase().contains(constraint.toString().toUpperCase()))
                        filteredList.add(p);
                }

                results.values = filteredList;
                results.count = filteredList.size();

            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // When nothing matches, gridHome keeps its previous list and the adapter only signals
            // invalidation, so the last non-empty result stays bound; SubModulesActivity hides the
            // grid when the count is 0.
            if (results.count == 0) {
                notifyDataSetInvalidated();

            } else {
                // results.values here is either orggridHome or the filtered list, both lists of
                // SubModulesPojo, which is why the unchecked cast is suppressed.
                gridHome = (List<SubModulesPojo>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
