// Small working replacement for stfalcon ChatKit's MessagesList (not served here): a RecyclerView
// that stacks messages from the bottom, newest last on screen.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {
    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter keeps the newest message at position 0; a reversed layout shows it at the bottom.
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));
    }
}
