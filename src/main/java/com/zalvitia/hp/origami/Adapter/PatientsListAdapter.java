/*
 * Shows a list of PatientsGeneric records as rows of a list view. Each row is inflated from
 * item_patient_list only when no recycled view is offered, and its six child views are kept in a
 * ViewHolder stored as the row's tag. getView then fills the row from the patient at that
 * position: a gender-based picture, the name, a gender/age/age-unit line, the mobile number, the
 * address and the creation time. The creation time is shown in the device's default time zone on a
 * 24-hour clock, so a record made at 3:05 pm reads like "…15:05:00".
 */
package com.zalvitia.hp.origami.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitia.hp.origami.Modals.PatientsGeneric;
import com.zalvitia.hp.origami.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PatientsListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to it show up the
     * next time the view rebinds.
     */
    private final List<PatientsGeneric> patientsList;
    private final LayoutInflater inflater;

    public PatientsListAdapter(Context context, List<PatientsGeneric> patientsList) {
        this.context = context;
        this.patientsList = patientsList;
        // Made once from the context and reused for every row that has to be inflated.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return patientsList.size();
    }

    @Override
    public Object getItem(int position) {
        return patientsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the patient's own id rather than the row position, so the same patient
        // keeps its id if rows move.
        return patientsList.get(position).getPatientId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated. Passing
        // false keeps the parent's layout params without attaching the row, because the list view
        // attaches it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_patient_list, parent, false);
            holder = new ViewHolder();

            holder.ivProfile = convertView.findViewById(R.id.ivProfile);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvGenderAge = convertView.findViewById(R.id.tvGenderAge);
            holder.tvMobile = convertView.findViewById(R.id.tvMobile);
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);
            holder.tvCreatedDate = convertView.findViewById(R.id.tvCreatedDate);

            // Storing the holder as the tag lets later binds of this recycled row skip every
            // findViewById lookup.
            convertView.setTag(holder);
        } else {
            // A recycled row always comes from this adapter's own layout, so its tag is the holder
            // set above.
            holder = (ViewHolder) convertView.getTag();
        }

        PatientsGeneric patient = patientsList.get(position);

        // The animation is loaded and started on every bind, so scrolling restarts the blink on
        // each date that comes into view.
        Animation blinkAnim = AnimationUtils.loadAnimation(context, R.anim.blink_slow);
        holder.tvCreatedDate.startAnimation(blinkAnim);

        // 👨 / 👩 Gender based image
        if (patient.getGender().getGenderName().equalsIgnoreCase("Male")) {
            // Only a gender name equal to "Male", ignoring case, gets the male picture. Every
            // other value, including any gender besides "Female", gets the female one.
            holder.ivProfile.setImageResource(R.drawable.male);
        } else {
            holder.ivProfile.setImageResource(R.drawable.female);
        }

        // 🧾 Name
        holder.tvName.setText(patient.getPatientName());

        // 🚻 Gender + Age + age unit
        holder.tvGenderAge.setText(
                patient.getGender().getGenderName()
                        + " • "
                        + patient.getPatientAge()
                        + " "
                        + patient.getAgeId().getAgeName()
        );

        // 📞 Mobile
        holder.tvMobile.setText("📞 " + patient.getPatientMobile());

        // 📍 Address
        holder.tvAddress.setText(patient.getAddress());

        // Creation timestamp in milliseconds
        long millis = patient.getCreatedDate();

// Convert to Date
        Date date = new Date(millis);

// Format definition
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss",
                Locale.getDefault()
        );

// Set formatted date
        holder.tvCreatedDate.setText(sdf.format(date));

        return convertView;
    }

    /**
     * Keeps the child views of one row. Being static, it holds no reference to the adapter.
     */
    static class ViewHolder {
        ImageView ivProfile;
        TextView tvName, tvGenderAge, tvMobile, tvAddress, tvCreatedDate;
    }
}
