package com.zalvitia.hp.origami.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvitia.hp.origami.LoginScreen;
import com.zalvitia.hp.origami.Modals.ModulesPojo;
import com.zalvitia.hp.origami.Presentation.CustomDialog;
import com.zalvitia.hp.origami.R;
import com.zalvitia.hp.origami.SubModulesActivity;
import com.zalvitia.hp.origami.utilities.Preferences;

import java.util.ArrayList;

public class HomeGridViewAdapter extends RecyclerView.Adapter<HomeGridViewAdapter.ModuleViewHolder> {

    private final Context context;
    private final ArrayList<ModulesPojo> modules;
    /**
     * One dialog helper is shared by the info buttons of all cells.
     */
    private final CustomDialog CD;

    public HomeGridViewAdapter(Context context, ArrayList<ModulesPojo> modules) {
        this.context = context;
        this.modules = modules;
        this.CD = new CustomDialog();
    }

    @NonNull
    @Override
    public ModuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.home_gridview_model, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ModuleViewHolder holder, int position) {
        ModulesPojo module = modules.get(position);

        // Set name
        holder.nameTxt.setText(module.getName());

        // Load image
        String logoPath = module.getLogo();
        // Only an http or https prefix counts as remote; a value such as "icon_home" goes to the
        // drawable lookup below.
        if (logoPath != null && (logoPath.startsWith("http://") || logoPath.startsWith("https://"))) {
            Glide.with(context)
                    .load(logoPath)
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .into(holder.img);
        } else {
            // getIdentifier resolves the name against this app's own package at bind time, and a
            // null logo skips the lookup and gives 0.
            int imageResource = logoPath == null ? 0 : context.getResources().getIdentifier(logoPath, "drawable", context.getPackageName());
            // A missing logo, or one that names no drawable (getIdentifier gives 0), shows
            // app_logo instead.
            if (imageResource != 0) {
                Glide.with(context)
                        .load(imageResource)
                        .placeholder(R.drawable.app_logo)
                        .error(R.drawable.app_logo)
                        .into(holder.img);
            } else {
                Glide.with(context)
                        .load(R.drawable.app_logo)
                        .into(holder.img);
            }
        }

        // Info icon click
        holder.infoButton.setOnClickListener(v -> CD.showDialog((Activity) context, module.getDescription()));

        // Item click
        holder.itemView.setOnClickListener(v -> {
            // The logout tile is picked by its displayed name, compared without regard to case,
            // not by its id.
            if (module.getName().equalsIgnoreCase("Logout")) {
                Preferences.getInstance().clearPreferences(context);
                Intent intent = new Intent(context, LoginScreen.class);
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so pressing
                // back on the login screen cannot return to the home grid after the preferences
                // are cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                Intent i_common = new Intent(context, SubModulesActivity.class);
                // SubModulesActivity reads these two extras in onCreate: module_id goes into the
                // sub-module request and module_name becomes the heading.
                i_common.putExtra("module_id", module.getId());
                i_common.putExtra("module_name", module.getName());
                context.startActivity(i_common);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    /**
     * Holds the three child views of home_gridview_model, looked up once when the holder is
     * created.
     */
    static class ModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView nameTxt;
        ImageButton infoButton;

        public ModuleViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.spacecraftImg);
            nameTxt = itemView.findViewById(R.id.nameTxt);
            infoButton = itemView.findViewById(R.id.infoButton);
        }
    }
}
