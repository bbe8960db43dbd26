/*
 * Shows the stored call log as a sectioned list and lets the user multi-select entries to delete.
 * onViewCreated connects the RecyclerView to an adapter that shares mData. CallLogLoader refills
 * that same list off the main thread on every onResume and after each delete. Tapping the toolbar
 * item puts the adapter into selection mode and starts an action mode. The adapter then reports
 * selection counts through onItemSelectChange, and when the action mode ends, through onTabChange
 * or the system, the screen returns to its normal state.
 */
package com.raldenor.callblocker.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldenor.callblocker.R;
import com.raldenor.callblocker.adapter.CallLogAdapter;
import com.raldenor.callblocker.models.CallLog;
import com.raldenor.callblocker.models.LogItem;
import com.raldenor.callblocker.provider.CallBlockProvider;

import java.util.ArrayList;

public class CallLogFragment extends Fragment implements CallLogAdapter.OnItemClick {

    RecyclerView mListView;
    TextView mEmptyText;
    CallLogAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so it is only ever cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<LogItem> mData;
    Context mContext;
    /**
     * Delete item of the toolbar menu, kept so onDestroyActionMode can show it again after
     * onOptionsItemSelected hid it.
     */
    MenuItem mDeleteMenu;
    /**
     * Delete item of the action-mode menu; it stays null until onCreateActionMode has run, so
     * onItemSelectChange depends on the action mode being started first.
     */
    MenuItem menuActionDelete;
    ActionMode mAction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_log_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that rows added while the fragment was hidden appear.
        new CallLogLoader().execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (RecyclerView) view.findViewById(R.id.lv_call_log);
        mEmptyText = (TextView) view.findViewById(R.id.tv_empty_call_log);
        mContext = getActivity();
        mData = new ArrayList<>();
        mAdapter = new CallLogAdapter(mContext, mData, this);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(manager);
        mListView.setAdapter(mAdapter);
        // Without this call onCreateOptionsMenu never runs and mDeleteMenu stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.call_log_menu, menu);
        mDeleteMenu = menu.findItem(R.id.menu_delete);
    }

    /**
     * Deletes each selected row one by one on the calling thread, then reloads. Every selected
     * item is cast to CallLog, so a header must never be marked selected or the cast throws.
     */
    private void deleteCallLogs() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isSelected()) {
                CallBlockProvider.deleteCallLog(mContext, ((CallLog) mData.get(i)).getId());
            }
        }
        new CallLogLoader().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whatever item was tapped, the adapter enters selection mode and the action mode starts
        // with a zero count. The tapped item stays hidden until onDestroyActionMode shows
        // mDeleteMenu again.
        mAdapter.setSelectionMode(true);
        mAction = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallBack);
        if (mAction != null)
            mAction.setTitle("0 selected");
        item.setVisible(false);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when it has just left selection mode, telling the caller the back press was
     * consumed; false means normal back handling should go on.
     */
    public boolean onBackPress() {
        boolean check = false;
        if (mAdapter.isSelectionMode()) {
            mAdapter.setSelectionMode(false);
            check = true;
        }
        return check;
    }

    private ActionMode.Callback actionModeCallBack = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The action mode reuses the toolbar menu resource. Its delete item starts hidden, and
            // onItemSelectChange shows it once at least one row is selected.
            mode.getMenuInflater().inflate(R.menu.call_log_menu, menu);
            menuActionDelete = menu.findItem(R.id.menu_delete);
            menuActionDelete.setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Deletes and reloads but leaves the action mode open.
            deleteCallLogs();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the action mode ends, including through onTabChange, so this is the
            // one place that leaves selection mode and shows the toolbar item again.
            mAdapter.setSelectionMode(false);
            mDeleteMenu.setVisible(true);
        }
    };

    @Override
    public void onItemSelectChange(int size) {
        Log.d("bbbb", " iteam select change " + size);
        if (mAction != null)
            mAction.setTitle(size + " selected");
        if (size > 0) {
            menuActionDelete.setVisible(true);
        } else {
            menuActionDelete.setVisible(false);
        }

    }

    /**
     * Reads the logs off the main thread, then refills mData and refreshes the adapter on the main
     * thread in onPostExecute.
     */
    class CallLogLoader extends AsyncTask<Void, Void, ArrayList<LogItem>> {

        @Override
        protected ArrayList<LogItem> doInBackground(Void... params) {
            ArrayList<LogItem> logs = CallBlockProvider.fetchAllCallLogs(mContext);
            Log.d("aaaa", " call log size " + logs.size());
            return logs;
        }

        @Override
        protected void onPostExecute(ArrayList<LogItem> logs) {
            super.onPostExecute(logs);
            // Refilled in place on the main thread because mAdapter holds this same list.
            // notifyDataSetChanged then redraws every row, and the empty text shows only when the
            // load returned nothing.
            mData.clear();
            mData.addAll(logs);
            mAdapter.notifyDataSetChanged();
            if (mData.size() > 0) {
                mEmptyText.setVisibility(View.GONE);
            } else {
                mEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onTabChange() {
        if (mAction != null) {
            // finish() triggers onDestroyActionMode, which clears selection mode before the other
            // tab is shown.
            mAction.finish();
        }
    }
}
