/*
 * Hosts the website screen and swaps its center area between two children: the add screen when the
 * website table is empty, and the list of existing websites otherwise. It keeps one field for each
 * child. When it shows one, it calls onDestroy on the other and nulls that field, so after a
 * switch only the shown child's field is set. Every switch first gives the main activity a fresh
 * accounts LogsFeatureBean and re-registers the activity with the application. startWebScan opens
 * WebScanActivity with request code 666, and the caller must forward results to
 * handleActivityResult, which reloads the list or opens it with the scanned website.
 */
package com.allania.lvs.connect.works.website;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.LogsFeatureBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.util.CommonUtils;
import com.allania.lvs.connect.util.WearUtils;

import java.util.List;

@SuppressLint("CheckResult")
public class WebsiteFragment extends BaseFragment {

    public ExistWebsiteQRCodeFragment existQRCodeFragment;
    public AddWebsiteQRCodeFragment addQRCodeFragment;
    public FragmentTransaction transaction;
    public FragmentManager childFragmentManager;


    /**
     * Static, so the flag is shared by all instances; showAddQRCode resets it to false.
     */
    public  static  boolean showAddQrCode = false;

    public MainActivity mainActivity;
    public WebsiteFragment(){
        super();
        // Taken from the application at construction; every switch and scan method goes through
        // this reference.
        mainActivity = WearUtils.application.getMainActivity();
    }

    public void resetLogsFeature()
    {
        mainActivity.logsFeatureBean = new LogsFeatureBean(LogsFeatureBean.ACTION_ACCOUNTS);
    }
    public void showExistFragment(){
        // A list child that is attached is reloaded in place; otherwise a new list fragment
        // replaces the center.
        if (existQRCodeFragment != null && existQRCodeFragment.isAdded()){
            existQRCodeFragment.loadWebsites();
        }else {
            showExistQRCode();
        }
    }

    public void showInitialFragment(){
        List<Website> list = DaoUtils.getWebsiteDao().findAllWebsite();
        // A null list and an empty list both mean there are no saved websites, so the add screen
        // is shown.
        if(list == null || list.size() <= 0){
            showAddQRCode();
        }else{
            showExistQRCode();
        }
    }

    // Result of the web scan screen (request code 666)
    public void handleActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only a successful result for code 666, the code startWebScan uses, with non-null data is
        // handled; any other result is ignored.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK){
            if (data != null){
                if (existQRCodeFragment != null && existQRCodeFragment.isAdded()){
                    existQRCodeFragment.loadWebsites();
                }else {
                    // When no list is attached, a new list fragment is created and given the
                    // scanned website from the intent.
                    showExistQRCodeWithBean(data);
                }
            }
        }
    }


    public void refreshExistList() {
        if (existQRCodeFragment != null) {
            // Does nothing when no list fragment exists.
            existQRCodeFragment.restartTimers();
        }
    }

    public void showAddQRCode(){
        showAddQrCode = false;

        resetLogsFeature();
        mainActivity.registerActivityWithApp();
        addQRCodeFragment = new AddWebsiteQRCodeFragment();
        replaceCenterFragment(addQRCodeFragment);
        if (existQRCodeFragment != null){
            existQRCodeFragment.onDestroy();
            existQRCodeFragment = null;
        }
    }

    public void showExistQRCode(){
        resetLogsFeature();
        mainActivity.registerActivityWithApp();
        existQRCodeFragment = new ExistWebsiteQRCodeFragment();
        replaceCenterFragment(existQRCodeFragment);
        if (addQRCodeFragment != null){
            addQRCodeFragment.onDestroy();
            addQRCodeFragment = null;
        }
    }

    public void showExistQRCodeWithBean(Intent data){
        resetLogsFeature();
        mainActivity.registerActivityWithApp();
        existQRCodeFragment = new ExistWebsiteQRCodeFragment();
        try{
            // The website is copied from the result intent into the fragment's arguments under the
            // same key "web_bean_key". A missing extra leaves the fragment without arguments. A
            // failed read or cast is printed, and the list is still shown.
            if (data != null && data.getSerializableExtra("web_bean_key") != null){
                Website website = (Website) data.getSerializableExtra("web_bean_key");
                Bundle bundle = new Bundle();
                bundle.putSerializable("web_bean_key",website);
                existQRCodeFragment.setArguments(bundle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        replaceCenterFragment(existQRCodeFragment);
        if (addQRCodeFragment != null){
            addQRCodeFragment.onDestroy();
            addQRCodeFragment = null;
        }
    }

    public void replaceCenterFragment(BaseFragment fragment){
        // Fetched here in case onActivityCreated has not set it yet.
        if(childFragmentManager == null){
            childFragmentManager = getChildFragmentManager();
        }
        transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_website_center,fragment);
        // commitAllowingStateLoss lets the switch go through even after the host has saved its
        // state, at the cost that the change may be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    public void startWebScan()
    {
        mainActivity.registerActivityWithApp();
        // A pending QR code, if present, is passed as the "webScanCode" extra. It is cleared
        // afterwards in both branches, so each code is used for one launch only.
        if(WearUtils.isEmpty(mainActivity.getPendingQrCode())) {
            CommonUtils.startActivityForResult(mainActivity, WebScanActivity.class, 666);
        }else{
            CommonUtils.startActivityForResultWithExtra(mainActivity, WebScanActivity.class, 666, "webScanCode", mainActivity.getPendingQrCode());
        }
        mainActivity.setPendingQrCode(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(null);
        // The manager is set before the first switch, and the choice between add screen and list
        // matches showInitialFragment.
        childFragmentManager = getChildFragmentManager();
        List<Website> list = DaoUtils.getWebsiteDao().findAllWebsite();
        if(list == null || list.size() <= 0){
            showAddQRCode();
        }else{
            showExistQRCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_website_replace_center, null,false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
