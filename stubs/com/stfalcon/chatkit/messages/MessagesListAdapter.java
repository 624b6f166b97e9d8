// Small working replacement for stfalcon ChatKit's MessagesListAdapter (not served here): rows
// with each message's text and date, on the right for the sender's own messages and on the left
// for others, newest first; reaching the oldest row asks the listener for more.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {
    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int page = 0;
    private int lastLoadMoreCount = -1;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /** Adds the newest message. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) recyclerView.scrollToPosition(0);
    }

    /**
     * Adds older messages after the ones shown. With reverse the given list, oldest first, is
     * turned in place to newest first.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (reverse) Collections.reverse(messages);
        int start = items.size();
        items.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    /** Removes every message. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(parent);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        MESSAGE message = items.get(position);
        IUser user = message.getUser();
        boolean own = user != null && senderId.equals(user.getId());
        holder.bind(message, own, own || user == null ? null : user.getAvatar(), imageLoader);
        int count = items.size();
        // This stub asks for more once for each item count, when the oldest row is bound, whereas
        // ChatKit asks from a scroll listener as the list nears its end.
        if (position == count - 1 && loadMoreListener != null && count != lastLoadMoreCount) {
            lastLoadMoreCount = count;
            int nextPage = ++page;
            // Posted: the listener may add rows, which a RecyclerView refuses during layout.
            holder.itemView.post(() -> {
                if (loadMoreListener != null) loadMoreListener.onLoadMore(nextPage, count);
            });
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        private final LinearLayout row;
        private final LinearLayout column;
        private final ImageView avatar;
        private final TextView text;
        private final TextView date;

        MessageHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = dp(8);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            avatar = new ImageView(parent.getContext());
            row.addView(avatar, new LinearLayout.LayoutParams(dp(32), dp(32)));
            column = new LinearLayout(parent.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            row.addView(column, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text = new TextView(parent.getContext());
            text.setPadding(pad, pad, pad, pad);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            column.addView(text);
            date = new TextView(parent.getContext());
            date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            date.setTextColor(Color.GRAY);
            column.addView(date);
        }

        @SuppressWarnings("deprecation")
        void bind(IMessage message, boolean own, String avatarUrl, ImageLoader imageLoader) {
            int side = own ? Gravity.END : Gravity.START;
            row.setGravity(side);
            column.setGravity(side);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(dp(12));
            bubble.setColor(own ? Color.rgb(33, 150, 243) : Color.rgb(230, 230, 230));
            text.setBackground(bubble);
            text.setTextColor(own ? Color.WHITE : Color.BLACK);
            text.setText(Html.fromHtml(message.getText()));
            Date createdAt = message.getCreatedAt();
            // This stub shows the time and the date together under each message, whereas ChatKit
            // shows only the time in the bubble and puts a date header between days.
            date.setText(createdAt == null ? ""
                    : new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault()).format(createdAt));
            boolean showAvatar = avatarUrl != null && !avatarUrl.isEmpty() && imageLoader != null;
            avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
            if (showAvatar) imageLoader.loadImage(avatar, avatarUrl);
        }

        private int dp(int value) {
            return Math.round(value * itemView.getResources().getDisplayMetrics().density);
        }
    }
}
