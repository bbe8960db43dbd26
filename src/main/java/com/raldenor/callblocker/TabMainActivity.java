/*
 * Main screen with two tab buttons that swap a call-log fragment and a blacklist fragment in one
 * container. onCreate first asks for READ_CALL_LOG and READ_CONTACTS. The call-log tab opens at
 * once if these are already held, otherwise it opens once the permission result arrives.
 * CALL_PHONE is requested separately, and a banner ad is loaded. mCurrentTab records the shown tab
 * so that back presses can go to the call-log fragment first.
 */
package com.raldenor.callblocker;

import android.Manifest.permission;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.raldenor.callblocker.fragments.BlackListFragment;
import com.raldenor.callblocker.fragments.CallLogFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TabMainActivity extends AppCompatActivity implements View.OnClickListener{
    private Button mBlockTab, mLogTab;
    /**
     * Both fragments are created lazily on first use and then reused, so switching tabs keeps the
     * same instances.
     */
    private CallLogFragment mCallLogFragment;
    private BlackListFragment mBlockListFragment;

    private static final int READ_PHONE_STATE_CODE = 100;
    private static final int PERMIT_REQ_CODE = 101;
    private static final int REQUEST_CALL_PHONE = 99;

    public static final String TAG_CALL_LOG = "TAG_CALL_LOG";
    public static final String TAG_BLOCK_LIST = "TAG_BLOCK_LIST";
    public static final String INTENT_VIEW_CALL_LOG = "INTENT_VIEW_CALL_LOG";
    private String mCurrentTab;
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_main);

        mBlockTab = (Button) findViewById(R.id.btn_tab_block);
        mLogTab = (Button) findViewById(R.id.btn_tab_log);
        mBlockTab.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mLogTab.setOnClickListener(this);
        // The call-log tab waits for the permission answer when either permission is missing,
        // because the fragment reads the call log and contacts.
        if ( ActivityCompat.checkSelfPermission(this, permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission.READ_CALL_LOG, permission.READ_CONTACTS},
                    PERMIT_REQ_CODE);
        }else {
            openFragment(TAG_CALL_LOG);
        }
        // Requested independently of the earlier request, so two permission dialogs may be queued,
        // and each result comes back through onRequestPermissionsResult.
        int checkPermission = ContextCompat.checkSelfPermission(TabMainActivity.this, permission.CALL_PHONE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TabMainActivity.this, new String[] {permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the call-log tab for every request code and whether or not the permissions were
        // granted.
        openFragment(TAG_CALL_LOG);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the INTENT_VIEW_CALL_LOG action switches tabs, and other intents leave the current
        // tab as it is.
        if(INTENT_VIEW_CALL_LOG.equals(intent.getAction())){
            openFragment(TAG_CALL_LOG);
        }
    }

    /**
     * Expects TAG_BLOCK_LIST or TAG_CALL_LOG. Tab button selection follows the chosen tag, and the
     * call-log fragment is told through onTabChange when the user leaves it.
     */
    private void openFragment(String tag){
        Fragment fragment = null;
        mCurrentTab = tag;
        if(tag.equals(TAG_BLOCK_LIST)){
            if(mBlockListFragment == null)
                mBlockListFragment = new BlackListFragment();
            fragment = mBlockListFragment;
            mBlockTab.setSelected(true);
            mLogTab.setSelected(false);
            if(mCallLogFragment != null)
                mCallLogFragment.onTabChange();
        }else if(tag.equals(TAG_CALL_LOG)){
            if(mCallLogFragment == null)
                mCallLogFragment = new CallLogFragment();
            fragment = mCallLogFragment;
            mBlockTab.setSelected(false);
            mLogTab.setSelected(true);
        }
        getFragmentManager().beginTransaction().replace(R.id.main_container , fragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_tab_log:
                openFragment(TAG_CALL_LOG);
                break;
            case R.id.btn_tab_block:
                openFragment(TAG_BLOCK_LIST);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the call-log tab, the fragment gets the back press first and the activity handles it
        // only when onBackPress returns false. On any other tab, back goes straight to the
        // activity.
        if(!mCurrentTab.equals(TAG_CALL_LOG) || !mCallLogFragment.onBackPress()){
            super.onBackPressed();
        }
    }
}
