/*
 * Binds emoji rows, which are maps keyed by EmojiTable column names, to grid cells. Each cell
 * shows the content text in an EmojiconTextView. Tapping a cell sends that text plus a newline to
 * the owning EmojiPagerLayout, and a long press briefly restyles the cell so saveViewBitmap can
 * capture it. Locked rows show an overlay until emoji_hua_shared is set, and tapping the overlay
 * opens ShareActivity.
 */
package com.quavoto.inputmethod.pinyin.emoji.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavoto.inputmethod.pinyin.Environment;
import com.quavoto.inputmethod.pinyin.R;
import com.quavoto.inputmethod.pinyin.db.table.EmojiTable;
import com.quavoto.inputmethod.pinyin.emoji.layout.EmojiPagerLayout;
import com.quavoto.inputmethod.pinyin.emoji.widget.EmojiconTextView;
import com.quavoto.inputmethod.pinyin.share.ShareActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmojiPicAdapter extends BaseAdapter {

    Context context;
    EmojiPagerLayout emojiconsLayout;
    ArrayList<HashMap<String, String>> emojiList;

    /**
     * Copies data into a list of its own, so later changes to the caller's list are not seen; use
     * addData to append rows.
     */
    public EmojiPicAdapter(Context context, List<HashMap<String, String>> data, EmojiPagerLayout emojiconsLayout) {
        this.context = context;
        this.emojiconsLayout = emojiconsLayout;
        this.emojiList = new ArrayList<HashMap<String, String>>(data);
    }

    public void addData(List<HashMap<String, String>> data) {
        emojiList.addAll(data);
        // Tells the attached view that the count changed so it redraws with the appended rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return emojiList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return emojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HashMap<String, String> data = emojiList.get(position);
        final ViewHolder holder;
        View itemView = convertView;
        // Styling is applied only when a cell is first inflated; recycled cells keep it and reach
        // their views through the ViewHolder tag.
        if (convertView == null) {
            itemView = View.inflate(context, R.layout.emoji_list_item, null);
            holder = new ViewHolder();
            holder.icon = itemView.findViewById(R.id.emojicon_icon);
            holder.icon.setEmojiconSize(Environment.getInstance().getEmojiPicIconWidth());
            // The text size is two pixels below the icon width, so a width of 60 gives 58 px text.
            holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, Environment.getInstance().getEmojiPicIconWidth() - 2);
            holder.icon.setBackgroundResource(R.drawable.emoji_pic_bg);
            holder.icon.setTextColor(Color.parseColor("#333333"));
            holder.emojiLock = itemView.findViewById(R.id.emoji_lock);
            holder.emojiLock.setImageResource(R.drawable.emoji_share_pic);
            itemView.setPadding(0, 20, 0, 0);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        final String emojiString = data.get(EmojiTable.EMOJI_TABLE_COLUMN_CONTENT);
        holder.icon.setText(emojiString);
        // Listeners are set again on every bind because a recycled cell may last have shown a
        // different row.
        holder.icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiconsLayout.input(emojiString + "\n");
            }
        });

        holder.icon.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View emojiView) {
                // The extra newlines and the save background are in place only while
                // saveViewBitmap runs; both are then restored, so the captured image differs from
                // the visible cell.
                holder.icon.setText(emojiString + "\n\n");
                emojiView.setBackgroundResource(R.drawable.emoji_bg_save);
                EmojiPagerLayout.saveViewBitmap(context, holder.icon);
                holder.icon.setText(emojiString);
                emojiView.setBackgroundResource(R.drawable.emoji_pic_bg);

                return true;
            }
        });


        // The overlay shows only for rows whose lock column equals EMOJI_LOCK, and only while
        // emoji_hua_shared is false. The lock column must be present, since equalsIgnoreCase is
        // called on it.
        if (data.get(EmojiTable.EMOJI_TABLE_COLUMN_LOCK).equalsIgnoreCase(EmojiTable.EMOJI_LOCK) &&
                !context.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getBoolean("emoji_hua_shared", false)) {
            holder.emojiLock.setVisibility(View.VISIBLE);
        } else {
            holder.emojiLock.setVisibility(View.GONE);
        }

        holder.emojiLock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not itself
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("share_type", "emoji_hua_shared");
                context.startActivity(intent);
            }
        });

        return itemView;
    }

    class ViewHolder {
        EmojiconTextView icon;
        ImageView emojiLock;
    }

}
