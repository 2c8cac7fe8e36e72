/*
 * Turns a list of Server items into RecyclerView rows built from ServerListViewBinding; each
 * ViewHolder keeps its binding, so onBindViewHolder sets the country text and flag image without
 * looking views up. The adapter keeps a reference to the caller's list, so the row count and row
 * contents follow that list as it stands.
 */
package com.calmeria.rd.kiosk.engine.netcore.vpn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeria.rd.kiosk.engine.netcore.databinding.ServerListViewBinding;
import com.calmeria.rd.kiosk.engine.netcore.vpn.interfaces.NavItemClickListener;
import com.calmeria.rd.kiosk.engine.netcore.vpn.model.Server;

import java.util.ArrayList;

/**
 * The drawer's server list: one row (flag and country) per server. A tap on a row is handed to
 * the NavItemClickListener with the row's position.
 */
public class ServerListRVAdapter extends RecyclerView.Adapter<ServerListRVAdapter.ViewHolder> {
    private ArrayList<Server> serverList;
    private NavItemClickListener listener;

    public ServerListRVAdapter(ArrayList<Server> serverList, NavItemClickListener listener) {
        this.serverList = serverList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is given only for layout parameters; false leaves attaching the row to the
        // RecyclerView, which adds rows itself.
        return new ViewHolder(ServerListViewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.binding.countryTv.setText(serverList.get(position).getCountry());
        holder.binding.iconImg.setImageResource(serverList.get(position).getFlag());
        holder.binding.serverItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, because rows
                // are reused. It can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed, and it is passed on unchanged.
                listener.clickedItem(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return serverList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ServerListViewBinding binding;

        public ViewHolder(ServerListViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
