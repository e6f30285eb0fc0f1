/*
 * RecyclerView adapter for a row of quick comments. The list always starts with the fixed text
 * "Hello", followed by emoji built from the given code points. Emoji whose width, measured with a
 * default Paint, is 7 pixels or less are dropped. A tap passes 0, the position and the shown
 * string to the ClickItemPosition callback.
 */
package com.lanbera.anveshijain.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.utils.Utils;

import java.util.ArrayList;

public class EmojiChatAdapter extends RecyclerView.Adapter<EmojiChatAdapter.ViewHolder> {

    /**
     * Index 0 always holds "Hello", so the first emoji sits at index 1.
     */
    public ArrayList<String> emoji = new ArrayList<>();
    public Context context;
    public ClickItemPosition clickItemPosition;
    /**
     * Used only to measure glyph widths, at the default Paint text size rather than the item
     * TextView's size.
     */
    public Paint mTextPaint = new Paint();

    public EmojiChatAdapter(Context c, int[] emojiData, ClickItemPosition clickItemPosition) {
        context = c;
        this.clickItemPosition = clickItemPosition;
        emoji.add("Hello");
        for (int i = 0; i < emojiData.length; i++) {
            // Each code point is converted twice, once for the width test and once for the stored
            // value.
            if (emojiRenderable(Utils.getEmojiByUnicode(emojiData[i]))) {
                emoji.add(Utils.getEmojiByUnicode(emojiData[i]));
            }
        }
    }

    @Override
    public int getItemCount() {
        return emoji.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji_comment, parent, false);
        return new ViewHolder(view);
    }

    // Keeps only glyphs whose measured width exceeds 7 pixels
    private boolean emojiRenderable(String emoji) {
        return mTextPaint.measureText(emoji) > 7;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.commentText.setText(emoji.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the list is never changed after
                // construction, so it still matches the tapped item.
                clickItemPosition.clickOnItem(0, position, emoji.get(position));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView commentText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            commentText = itemView.findViewById(R.id.tv_instant_comment);
        }
    }

}
