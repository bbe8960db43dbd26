/*
 * Builds the settings and blacklist screen in onViewCreated. Each control is first set from the
 * stored value and only then given its listener. The ListView shows mData through
 * BlockNumberAdapter, which was built on that same list object. Every list change (adding from the
 * text field, flipping a row's rule, deleting a row) writes through CallBlockProvider and then
 * calls loadBlockNumbers, which refills mData from the provider and notifies the adapter. The
 * fields are package-private, which lets tests in the same package reach the views.
 */
package com.raldenor.callblocker.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raldenor.callblocker.R;
import com.raldenor.callblocker.Utils;
import com.raldenor.callblocker.models.BlockNumber;
import com.raldenor.callblocker.provider.CallBlockProvider;

import java.util.ArrayList;

/**
 * Block settings and the blacklist. The block mode, "reject out of contact" and the notification
 * switch show the stored values and store each change at once. Numbers are added as an exact or
 * a prefix rule; each row can switch its rule or be deleted, and the list is read again after
 * every change.
 */
public class BlackListFragment extends Fragment implements View.OnClickListener {

    Spinner mModeSpinner;
    CheckBox mRejectOutOfContact;
    CheckBox mNotification;
    EditText mNumberText;
    ListView mListView;
    /**
     * The adapter was built on this exact list object, so it is cleared and refilled in place and
     * never reassigned, or the ListView would keep showing the old list.
     */
    ArrayList<BlockNumber> mData;
    BlockNumberAdapter mAdapter;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.black_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every Utils and provider call below uses this activity context, so they run only while
        // the fragment is attached.
        mContext = getActivity();
        mModeSpinner = (Spinner) view.findViewById(R.id.sp_block_mode);
        mRejectOutOfContact = (CheckBox) view.findViewById(R.id.cb_reject_out_of_contact);
        mNotification = (CheckBox) view.findViewById(R.id.cb_notification);
        mNumberText = (EditText) view.findViewById(R.id.et_number);
        mListView = (ListView) view.findViewById(R.id.lv_block_number);
        view.findViewById(R.id.btn_add_exact).setOnClickListener(this);
        view.findViewById(R.id.btn_add_prefix).setOnClickListener(this);

        // The stored block mode is used directly as the spinner position, and setBlockMode stores
        // the selected position, so the spinner entries must stay in mode order.
        mModeSpinner.setSelection(Utils.getBlockMode(mContext));
        mModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.setBlockMode(mContext, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The box is checked before the listener is attached, so restoring the stored value does
        // not write it back.
        mRejectOutOfContact.setChecked(Utils.getRejectOutOfContactSetting(mContext));
        mRejectOutOfContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Utils.setRejectOutOfContactSetting(mContext, checked);
            }
        });
        mNotification.setChecked(Utils.shouldShowNoti(mContext));
        mNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Stored under pref_notification_key with apply(), which updates the in-memory
                // preferences at once and writes to disk later.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putBoolean(getString(R.string.pref_notification_key), checked).apply();
            }
        });

        mData = new ArrayList<>();
        mAdapter = new BlockNumberAdapter();
        mListView.setAdapter(mAdapter);
        // Runs after setAdapter so the first load is drawn through the adapter.
        loadBlockNumbers();
    }

    /**
     * Adds the typed number as a prefix rule from the prefix button and as an exact rule from the
     * other; an empty number is refused with an error on the field.
     */
    @Override
    public void onClick(View view) {
        // Trimming means a number of only spaces counts as empty; no other format check is made
        // here.
        String number = mNumberText.getText().toString().trim();
        if (number.isEmpty()) {
            mNumberText.setError(getString(R.string.empty_number));
            return;
        }
        BlockNumber blockNumber = new BlockNumber();
        blockNumber.setNumber(number);
        // Any button other than the prefix button gives an exact rule; only the two add buttons
        // are wired to this listener.
        blockNumber.setType(view.getId() == R.id.btn_add_prefix ? BlockNumber.TYPE_PREFIX : BlockNumber.TYPE_EXACT);
        CallBlockProvider.insertBlockNumber(mContext, blockNumber);
        // Cleared only after a successful insert, so a refused empty entry keeps the field's
        // error.
        mNumberText.setText("");
        loadBlockNumbers();
    }

    private void loadBlockNumbers() {
        // The list is reloaded in full from the provider instead of patched, so the rows show the
        // stored ids and the stored order.
        mData.clear();
        mData.addAll(CallBlockProvider.getAllBlockNumber(mContext));
        mAdapter.notifyDataSetChanged();
    }

    class BlockNumberAdapter extends ArrayAdapter<BlockNumber> {

        BlockNumberAdapter() {
            super(mContext, 0, mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound, and both click listeners are attached again with this
            // position's item, so a reused row never acts on the item it showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.block_number_item, parent, false);
            }
            final BlockNumber item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_number)).setText(item.getNumber());
            Button typeButton = (Button) convertView.findViewById(R.id.btn_type);
            // Every type other than TYPE_PREFIX is labelled as exact.
            typeButton.setText(item.getType() == BlockNumber.TYPE_PREFIX ? R.string.rule_prefix : R.string.rule_exact);
            typeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A prefix rule becomes exact and any other value becomes prefix; the new type
                    // is stored first, then the list is read back.
                    item.setType(item.getType() == BlockNumber.TYPE_PREFIX ? BlockNumber.TYPE_EXACT : BlockNumber.TYPE_PREFIX);
                    CallBlockProvider.updateNumber(mContext, item);
                    loadBlockNumbers();
                }
            });
            convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by the stored id; the item stays in mData until the reload.
                    CallBlockProvider.deleteNumber(mContext, item.getId());
                    loadBlockNumbers();
                }
            });
            return convertView;
        }
    }
}
