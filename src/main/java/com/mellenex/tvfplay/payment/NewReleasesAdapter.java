/*
 * Binds each ContentItem of the given list to a row_releasing_soon card, filling its two text
 * views from the item's telemetry data. A tap on a card passes that item to the
 * EpisodeClickListener. The list is held as given, not copied, so changing it later needs the
 * matching notify call.
 */
package com.mellenex.tvfplay.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

import customobjects.responces.TelemetryData;

import java.util.List;

/**
 * The "releasing soon" rail of the plan chooser: one card per episode, named by its telemetry
 * data (episode and series name). A tap hands the episode to the listener, which opens the player.
 */
class NewReleasesAdapter extends RecyclerView.Adapter<NewReleasesAdapter.ReleaseViewHolder> {
    private final Context context;
    private final List<ContentItem> items;
    private final PaymentActivity.EpisodeClickListener listener;

    NewReleasesAdapter(Context context, List<ContentItem> items, PaymentActivity.EpisodeClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ReleaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_releasing_soon, parent, false);
        return new ReleaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReleaseViewHolder holder, int position) {
        ContentItem item = items.get(position);
        TelemetryData telemetryData = item.getTelemetryData();
        // A missing telemetry object shows empty texts rather than stale ones left on a reused
        // card.
        holder.titleText.setText(telemetryData != null ? telemetryData.getEnName() : "");
        holder.seriesText.setText(telemetryData != null ? telemetryData.getEnSeriesName() : "");
        // The click listener is set again on every bind, so a reused card always hands out the
        // item at its current position.
        holder.itemView.setOnClickListener(view -> listener.onEpisodeSelected(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the rail shows no cards.
        return items == null ? 0 : items.size();
    }

    static class ReleaseViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView seriesText;

        ReleaseViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvReleasingSoonTitle);
            seriesText = itemView.findViewById(R.id.tvReleasingSoonSeries);
        }
    }
}
