/*
 * Binds a list of LogItem rows to a RecyclerView and picks the header or call layout from each
 * item's getType(). The adapter keeps the caller's list object, not a copy, so whoever owns it
 * must call the notify methods after changing it. Selection flags live on the items themselves, so
 * setSelectionMode(false) and a tap in selection mode both change that shared list. A tap flips
 * one item's flag, redraws that row and passes the new total to OnItemClick.
 */
package com.raldenor.callblocker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldenor.callblocker.R;
import com.raldenor.callblocker.Utils;
import com.raldenor.callblocker.models.CallLog;
import com.raldenor.callblocker.models.CallLogHeader;
import com.raldenor.callblocker.models.LogItem;

import java.util.List;

/**
 * Shows day headers and blocked calls, each row by its LogItem type. In selection mode a tap on
 * a call toggles its selection and reports how many are selected.
 */
public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClick {
        /**
         * size is the number of flagged items in the whole list after the tap, counted again each
         * time rather than tracked.
         */
        void onItemSelectChange(int size);
    }

    private final Context mContext;
    private final List<LogItem> mData;
    private final OnItemClick mListener;
    private boolean mSelectionMode;

    public CallLogAdapter(Context context, List<LogItem> data, OnItemClick listener) {
        mContext = context;
        mData = data;
        mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type value is the view type; onCreateViewHolder treats every value other
        // than TYPE_HEADER as a call row.
        return mData.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == LogItem.TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.call_log_header, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.call_log_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogItem item = mData.get(position);
        // The holder class matches the item type because onCreateViewHolder chose it from
        // getItemViewType for this position, so the casts below hold.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(((CallLogHeader) item).getTitle());
        } else {
            CallLog log = (CallLog) item;
            ItemHolder itemHolder = (ItemHolder) holder;
            // TextUtils.isEmpty covers both null and "", so a call without a stored name shows its
            // number instead.
            itemHolder.name.setText(TextUtils.isEmpty(log.getCallerName()) ? log.getNumber() : log.getCallerName());
            itemHolder.time.setText(Utils.getSystemTimeFormat(mContext, log.getTime()));
            // Set on every bind, so a recycled row never keeps the selected look of the call it
            // showed before.
            itemHolder.itemView.setSelected(log.isSelected());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Leaving selection mode clears every selection.
     */
    public void setSelectionMode(boolean selectionMode) {
        mSelectionMode = selectionMode;
        // Entering selection mode changes nothing on screen; only leaving it clears every item's
        // flag and redraws the whole list.
        if (!selectionMode) {
            for (LogItem item : mData) {
                item.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Scans every item on each call, so a tap costs time in proportion to the list length.
     */
    private int getSelectedCount() {
        int count = 0;
        for (LogItem item : mData) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_header);
        }
    }

    /**
     * Not static, because onClick reads mSelectionMode, mData and mListener from the enclosing
     * adapter.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView time;

        ItemHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_name);
            time = (TextView) view.findViewById(R.id.tv_time);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the row has been removed or is waiting on a pending update, so
            // there is no item to toggle; outside selection mode a tap does nothing.
            if (!mSelectionMode || position == RecyclerView.NO_POSITION) {
                return;
            }
            LogItem item = mData.get(position);
            item.setSelected(!item.isSelected());
            notifyItemChanged(position);
            mListener.onItemSelectChange(getSelectedCount());
        }
    }
}
