/*
 * Feeds a list-style view with one row per patient follow-up record, showing the patient name, the
 * follow-up date and the record creation date. The constructor keeps the caller's list, and
 * getCount, getItem and getView all read it by position, so changes to that list appear once the
 * view is told to refresh. Rows are reused through a ViewHolder stored as the row's tag, so the
 * findViewById lookups run only when a row is first inflated.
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

import com.zalvitia.hp.origami.Modals.PatientFollowUpPojo;
import com.zalvitia.hp.origami.R;

import java.util.List;

public class FollowUpAdapter extends BaseAdapter {

        private final Context context;
        private final List<PatientFollowUpPojo> patientsList;
        private final LayoutInflater inflater;

        public FollowUpAdapter(Context context, List<PatientFollowUpPojo> patientsList) {
            this.context = context;
            this.patientsList = patientsList;
            this.inflater = LayoutInflater.from(context);
        }

         /**
          * Caches the four child views of one inflated row, so a recycled row can be rebound
          * without searching its view hierarchy again.
          */
         static class ViewHolder {
            ImageView ivProfile;
            TextView tvName, tvFollowUpDate,tvCreatedDate;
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
            // The id comes from the patient id, so two follow-up records for the same patient
            // report the same id.
            return patientsList.get(position).getPatientId().intValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_follow_up_list, viewGroup, false);
                holder = new ViewHolder();
                holder.ivProfile = convertView.findViewById(R.id.ivProfile);
                holder.tvName = convertView.findViewById(R.id.tvName);
                holder.tvFollowUpDate = convertView.findViewById(R.id.tvFollowUpDate);
                holder.tvCreatedDate= convertView.findViewById(R.id.tvCreatedDate);

                // Stored as the tag so the else branch can recover it when the same row comes back
                // as convertView.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every field is set again on each call, because a recycled row still shows the texts
            // of its previous position.
            PatientFollowUpPojo item = patientsList.get(position);


            // The blink animation is loaded and started on every bind, including rebinds of
            // recycled rows, so the creation-date text restarts its animation whenever a row
            // scrolls into view.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.blink_slow);
            holder.tvCreatedDate.startAnimation(anim);
            holder.tvName.setText(item.getPatientName());

            holder.tvFollowUpDate.setText("Follow Up Dates:- "+item.getFollowUpDate());
            holder.tvCreatedDate.setText("Record Creation Dates:- "+item.getCreatedDate());


            return convertView;
        }
    }
