/*
 * Binds inbox tickets to rows of a RecyclerView. setItems replaces the whole list and redraws
 * everything, while addItems appends a further page and announces only the new range.
 * onBindViewHolder maps each ticket's status code to a label and background through statusLabel,
 * and sends taps to the ICallListErrorListioner given to the constructor.
 */
package com.renvevan.nsfeedback.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevan.nsfeedback.R;
import com.renvevan.nsfeedback.data.model.ListError;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the inbox: the ticket text, its creation time, its status label and a dot while a
 * support reply is unread ("readed" is "0"). A tap hands the ticket to the listener.
 */
public class ListNotificationErrorAdapter extends RecyclerView.Adapter<ListNotificationErrorAdapter.ViewHolder> {
    private final Context context;
    private final ICallListErrorListioner listener;
    private final List<ListError.Item> items = new ArrayList<>();

    public ListNotificationErrorAdapter(Context context, ICallListErrorListioner listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<ListError.Item> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end and notifies only the inserted range, so rows already shown keep their
     * place; adding 3 items to 10 held ones reports positions 10 to 12 as new.
     */
    public void addItems(List<ListError.Item> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_error, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ListError.Item item = items.get(position);
        holder.txtInformation.setText(item.getInformation());
        holder.txtTimeCreate.setText(item.getTimecreate());
        // statusLabel returns a pair: index 0 is the string resource and index 1 the drawable
        // resource.
        int[] label = statusLabel(item.getStatus());
        holder.txtStatus.setText(label[0]);
        holder.txtStatus.setBackground(ContextCompat.getDrawable(context, label[1]));
        // Only the exact text "0" shows the dot; null or any other value hides it.
        holder.viewUnread.setVisibility("0".equals(item.getReaded()) ? View.VISIBLE : View.GONE);
        // The lambda captures the item bound here, so a recycled row reports the ticket it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.callListNotifocationErrorDialog(item));
    }

    /**
     * Compares as text; String.valueOf turns a null status into "null", which falls to the
     * default, as do "1" and any unknown code.
     */
    private static int[] statusLabel(String status) {
        switch (String.valueOf(status)) {
            case "2":
                return new int[]{R.string.has_received, R.drawable.selector_green_rd8};
            case "3":
                return new int[]{R.string.waiting_reply, R.drawable.selector_grey_rd8};
            case "4":
                return new int[]{R.string.processing, R.drawable.selector_red_rd8};
            case "5":
                return new int[]{R.string.done, R.drawable.selector_green2_rd8};
            default:
                return new int[]{R.string.not_received, R.drawable.selector_grey2_rd8};
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtInformation;
        final TextView txtTimeCreate;
        final TextView txtStatus;
        final View viewUnread;

        ViewHolder(View view) {
            super(view);
            txtInformation = view.findViewById(R.id.txtInformation);
            txtTimeCreate = view.findViewById(R.id.txtTimeCreate);
            txtStatus = view.findViewById(R.id.txtStatus);
            viewUnread = view.findViewById(R.id.viewUnread);
        }
    }

    public interface ICallListErrorListioner {
        void callListNotifocationErrorDialog(ListError.Item item);
    }
}
