/*
 * Shows the enabled websites stored in the website DAO as a list, adds new ones through a QR scan,
 * deletes them after a long-press confirmation, and edits the tip levels of one chosen website in
 * an overlay panel. Data moves from DaoUtils.getWebsiteDao().findAllWebsite(), through an isEnable
 * filter, into websiteAdapter. EventBus events, registered in onActivityCreated and unregistered
 * in onDestroyView, then drive refreshes, tip-setting toggles, level edits and deletions. The
 * fields website and levelList hold the panel's state and are written back through
 * TipsUtil.saveTipSettings. onCreateView has to run first, because loadWebsites and the event
 * handlers use the adapter and views it creates.
 */
package com.allania.lvs.connect.works.website;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.adapter.TipsSettingAdapter;
import com.allania.lvs.connect.adapter.WebsiteAdapter;
import com.allania.lvs.connect.bean.ChangeEmailEvent;
import com.allania.lvs.connect.bean.ChangeWebsiteEvent;
import com.allania.lvs.connect.bean.CheckLoginRemoveRefreshEvent;
import com.allania.lvs.connect.bean.DeleteTipsSettingEvent;
import com.allania.lvs.connect.bean.OpenTipsSettingEvent;
import com.allania.lvs.connect.bean.ScanGQMessage;
import com.allania.lvs.connect.bean.SettingTipBeanEvent;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.bean.TipsLevelSettingBean;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.broadcase.NetWorkStateReceiver;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.util.DxLiveUtil;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LoginUtil;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.LogsByFeature;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.TipsUtil;
import com.allania.lvs.connect.util.TokenUtils;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.widget.TipsEditPop;
import com.allania.lvs.connect.works.link.ControlLinkFragment;
import com.allania.lvs.connect.works.plugins.TipHttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint({})
public class ExistWebsiteQRCodeFragment extends BaseFragment {
    public Unbinder unbinder;
    @BindView(R.id.exist_list)
    public ListView existList;
    @BindView(R.id.empty_notice)
    public TextView emptyNotice;
    @BindView(R.id.data_empty)
    public LinearLayout dataEmpty;
    @BindView(R.id.linearLayout)
    public LinearLayout linearLayout;
    @BindView(R.id.empty_title)
    public TextView emptyTitle;
    @BindView(R.id.list_bottom_action)
    public TextView listBottomAction;
    @BindView(R.id.iv_setting_back)
    public ImageView ivSettingBack;
    @BindView(R.id.default_setting)
    public LinearLayout defaultSetting;
    @BindView(R.id.create_self_setting)
    public LinearLayout createSelfSetting;
    @BindView(R.id.ll_setting)
    public LinearLayout llSetting;
    @BindView(R.id.level_recycler_view)
    public RecyclerView levelRecyclerView;
    @BindView(R.id.tv_add_level)
    public TextView tvAddLevel;
    @BindView(R.id.ll_add_level)
    public LinearLayout llAddLevel;
    @BindView(R.id.ll_select_setting)
    public LinearLayout llSelectSetting;
    @BindView(R.id.ll_setting_level)
    public LinearLayout llSettingLevel;
    public WebsiteAdapter websiteAdapter;
    // The website whose tip-level panel is open, set by showWebsiteSetting. It is null while the
    // panel is closed (back button or ChangeWebsiteEvent), and the level saves write to whatever
    // it holds.
    public Website website;
    public TipsSettingAdapter levelAdapter;
    // The levels shown in the panel. TipsUtil.defaultTipLevels and parseTipLevels may replace the
    // reference, which is why showLevelSettings builds a new adapter over the current list each
    // time.
    public List<TipsLevelSettingBean> levelList = new ArrayList<>();
    // Level editor popup created in onCreateView with this fragment. It is opened with (null, 0,
    // false) for a new custom setting, (null, -1, false) from the add button, and (bean, position,
    // true) for a SettingTipBeanEvent.
    public TipsEditPop tipsEditPop;
    // Kept as a field so a ChangeEmailEvent can dismiss a delete dialog that is still showing.
    public CommonDialog confirmDialog;
    public WebsiteFragment websiteFragment;


    public ExistWebsiteQRCodeFragment() {
        // The WebsiteFragment is read from the main activity's websiteFragment field when this
        // fragment is constructed. Every later websiteFragment.mainActivity call depends on it, so
        // the main activity must already exist before this fragment is created.
        websiteFragment = WearUtils.app.getMainActivity().websiteFragment;
    }

    // Android runs onCreateView before onActivityCreated, so websiteAdapter already exists when
    // loadWebsites fills it here.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(null);
        // Register EventBus
        EventBus.getDefault().register(this);
        // Refresh data
        loadWebsites();
    }

    // Goes through runOnUiThread so that callers on any thread can refresh the list; on the main
    // thread the Runnable runs at once.
    public final void notifyWebsiteAdapter() {
        websiteFragment.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                websiteAdapter.notifyDataSetChanged();
            }
        });
    }

    // Switches the panel back to the default/custom choice only when no levels remain; a non-empty
    // list leaves the visibility as it is.
    public void updateSettingVisibility() {
        if (levelList.size() == 0) {
            llSetting.setVisibility(View.VISIBLE);
            llSelectSetting.setVisibility(View.VISIBLE);
            llSettingLevel.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View qrView = inflater.inflate(R.layout.fragment_website_list, null, false);
        unbinder = ButterKnife.bind(ExistWebsiteQRCodeFragment.this, qrView);
        // The bottom action starts a new scan: it clears any pending QR code, then asks the main
        // activity for camera permission.
        listBottomAction.setText(R.string.tab_website_add_text);
        listBottomAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                websiteFragment.mainActivity.setPendingQrCode(null);
                websiteFragment.mainActivity.requestCameraPermission();
            }
        });
        emptyTitle.setText(R.string.list_empty_website_status);
        // The dataEmpty layout shows instead of the list whenever the adapter has no rows.
        existList.setEmptyView(dataEmpty);
        websiteAdapter = new WebsiteAdapter(this);
        existList.setAdapter(websiteAdapter);
        existList.setOnItemClickListener(null);
        // Each row view's tag must be a WebsiteAdapter.ViewHolder. Its websiteId and title text
        // feed the delete dialog, and returning true consumes the long press.
        existList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                WebsiteAdapter.ViewHolder holder = (WebsiteAdapter.ViewHolder) view.getTag();
                showDeleteDialog(holder.websiteId, holder.listItemTitle.getText().toString(), position);
                return true;
            }
        });
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Closing the panel also clears website, so a later ChangeWebsiteEvent finds nothing to
        // close.
        ivSettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                website = null;
                llSetting.setVisibility(View.GONE);
            }
        });
        // Relies on website having been set by showWebsiteSetting. The default levels are saved
        // for it immediately, before the level list is shown.
        defaultSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                levelList.clear();
                levelList = TipsUtil.defaultTipLevels(levelList);
                TipsUtil.saveTipSettings(website, levelList);
                View holdView = getLayoutInflater().inflate(R.layout.toast_basic_level, null);
                T.showViewToast(getContext(), holdView);
                showLevelSettings();

            }
        });

        // Starts a custom setting from an empty list without saving, so the stored tip setting
        // stays unchanged until a level is saved. The editor then opens at position 0.
        createSelfSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelList.clear();
                showLevelSettings();
                tipsEditPop.show(null, 0, false);
            }
        });
        tipsEditPop = new TipsEditPop(getActivity(), this);
        // The editor opens unless the list already has 15 or more levels and every one of them has
        // start, end and reaction time above 0. For example, 15 levels with one reactionTime of 0
        // still open the editor, and 14 complete levels do too.
        tvAddLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (levelList != null) {
                    boolean isAllCompleted = false;
                    if (levelList.size() >= 15) {
                        isAllCompleted = true;
                        for (int i = 0; i < levelList.size(); i++) {
                            TipsLevelSettingBean tipsLevelSettingBean = levelList.get(i);
                            double startAmount = tipsLevelSettingBean.getStartAmount();
                            double endAmount = tipsLevelSettingBean.getEndAmount();
                            int reactionTime = tipsLevelSettingBean.getReactionTime();
                            if (startAmount > 0 && endAmount > 0 && reactionTime > 0) {
                            } else {
                                isAllCompleted = false;
                                break;
                            }
                        }
                    }
                    if (isAllCompleted) {
                        return;
                    }
                    tipsEditPop.show(null, -1, false);

                }
            }
        });

        return qrView;
    }

    // Parses the website's stored tip setting into levelList. If that gives at least one level,
    // the level list is shown directly. An empty setting, or one that parses to no levels, shows
    // the default/custom choice instead.
    public void showWebsiteSetting(Website website) {
        this.website = website;
        if (!WearUtils.isEmpty(website.getTipSetting())) {
            levelList.clear();
            levelList = TipsUtil.parseTipLevels(website.getTipSetting(), levelList);
            if (levelList.size() > 0) {
                llSetting.setVisibility(View.VISIBLE);
                llSelectSetting.setVisibility(View.GONE);
                llSettingLevel.setVisibility(View.VISIBLE);
                showLevelSettings();
                return;
            }
        }
        llSetting.setVisibility(View.VISIBLE);
        llSelectSetting.setVisibility(View.VISIBLE);
        llSettingLevel.setVisibility(View.GONE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding the views and unregistering together means no event handler runs against
        // released views after this point.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    // The receiver object itself is posted as the event, and any non-null one restarts the timers
    // of the enabled websites.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetWorkStateReceiver netWorkStateReceiver) {
        if (netWorkStateReceiver != null) {
            restartTimers();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // websiteName is formatted into the delete-confirmation template, and websiteId and position
    // come from the long-pressed row.
    public void showDeleteDialog(final String websiteId, String websiteName, final int position) {
        String message = String.format(getString(R.string.common_dialog_delete), websiteName);
        confirmDialog = new CommonDialog(websiteFragment.mainActivity, message, getString(R.string.common_confirm), "", true, new CommonDialog.ClickListener() {
            @Override
            public void doConfirm() {
                // The website is removed from the adapter by id first, and the returned object
                // drives every cleanup step below.
                Website website = websiteAdapter.removeWebsiteById(websiteId);
                // When an email-type website (scan type 0) belongs to the logged-in email, the
                // stored email is cleared.
                if (website.getScanType() == 0) {
                    if (!WearUtils.isEmpty(website.getUserName()) && !WearUtils.isEmpty(LogsByFeature.userEmail)) {
                        if (website.getUserName().equals(LogsByFeature.userEmail)) {
                            LogsByFeature.userEmail = null;
                        }
                    }
                }


                // Sends a logout whose last argument depends on the scan type: empty for 0, uid
                // for 2 and 13, modelId for 4. Other types send no logout.
                switch (website.getScanType()) {
                    case 0:
                        LoginUtil.sendLogoutMsg("" + website.getScanType(), website.getUserName(), website.getPlatform(), "");
                        break;
                    case 2:
                        LoginUtil.sendLogoutMsg("" + website.getScanType(), website.getUserName(), website.getPlatform(), website.getUid());
                        break;
                    case 4:
                        LoginUtil.sendLogoutMsg("" + website.getScanType(), website.getUserName(), website.getPlatform(), website.getModelId());
                        break;
                    case 13:
                        LoginUtil.sendLogoutMsg("" + website.getScanType(), website.getUserName(), website.getPlatform(), website.getUid());
                        break;
                    default:
                        break;
                }
                // Only a scan type 2 website with openTipSetting 0 is the current tip website, so
                // only that deletion clears it.
                if (website.getScanType() == 2 && website.getOpenTipSetting() == 0) {
                    TipsUtil.setCurrentWebsite(null);
                }
                if (website.getScanType() == 13) {
                    DxLiveUtil.getInstance().removeWebsite(website.getId());
                }
                // Deleted from storage only after the logout and tip cleanup, all of which read
                // from the same object.
                DaoUtils.getWebsiteDao().delT(website);
                notifyWebsiteAdapter();
                // Any pending scan report for this website's platform is cancelled through the
                // scan message it keys.
                Map<String, ScanGQMessage> messageMap = websiteFragment.mainActivity.app.scanMessages;
                if (messageMap != null && messageMap.get(website.getPlatform()) != null) {
                    websiteFragment.mainActivity.app.scanMessages.get(website.getPlatform()).onCancelReportToService();
                }
                // Removing the last website clears every token and returns the parent to the
                // add-QR view.
                if (websiteAdapter.getCount() == 0) {
                    TokenUtils.clearAllTokens(websiteFragment.mainActivity);
                    websiteFragment.showAddQRCode();
                }
                // A -1 NotifyWebLogin carries the deleted website's token to ControlLinkFragment.
                EventBus.getDefault().post(new ControlLinkFragment.NotifyWebLogin(-1, website.getToken()));
                // When the logged-in user id equals TipHttpRequest.modelId, the model config is
                // reloaded and a new TipSetting is posted.
                if (WearUtils.app.tipSetting != null) {
                    if (!WearUtils.isEmpty(TipHttpRequest.modelId) && !WearUtils.isEmpty(LogUtils.userId)) {
                        if (LogUtils.userId.equals(TipHttpRequest.modelId)) {
                            TipHttpRequest.loadModelConfig(null);
                            EventBus.getDefault().post(new TipSetting());
                        }
                    }
                }
                // The remaining website list is synced over the web socket client as the last
                // step.
                MyApplication.webSocketClient.syncWebsites();
            }

            @Override
            public void doCancel() {
            }
        });
        confirmDialog.show();
    }

    // Opens the editor in edit mode for the bean and position carried by the event; an event
    // without a bean is ignored.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SettingTipBeanEvent event) {
        if (event != null && event.getTipsLevelSettingBean() != null) {
            TipsLevelSettingBean tipsLevelSettingBean = event.getTipsLevelSettingBean();
            tipsEditPop.show(tipsLevelSettingBean, event.getPosition(), true);
        }
    }

    // Removes the level by equality, saves at once and shows a toast. A list of exactly 15 before
    // removal drops to 14, so the add button goes back to red. An emptied list returns the panel
    // to the default/custom choice.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteTipsSettingEvent event) {
        if (event != null) {
            TipsLevelSettingBean tipsLevelSettingBean = event.getDataBean();
            if (levelList.size() == 15) {
                tvAddLevel.setBackgroundResource(R.drawable.shape_round_red);
            }
            levelList.remove(tipsLevelSettingBean);
            TipsUtil.saveTipSettings(website, levelList);
            levelAdapter.notifyDataSetChanged();
            View view = getLayoutInflater().inflate(R.layout.toast_basic_level, null);
            TextView tvSave = view.findViewById(R.id.tv_save);
            tvSave.setText("Delete Successfully");
            T.showViewToast(getContext(), view);
            if (levelList.size() == 0) {
                llSetting.setVisibility(View.VISIBLE);
                llSelectSetting.setVisibility(View.VISIBLE);
                llSettingLevel.setVisibility(View.GONE);

            }
        }
    }
    // Opening matches by reference (==), so dataBean must be the same object the adapter holds.
    // The chosen website gets openTipSetting 0 and becomes the current tip website. Every other
    // scan type 2 website that was open is set to 1, which leaves only the chosen one open in the
    // list. Closing clears the current tip website and sets 1. Each change is persisted with
    // updateOrAdd.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenTipsSettingEvent event){
        if(event!=null){

            Website dataBean = event.getDataBean();
            if(event.isOpen()){
                List<Website> websites = websiteAdapter.getWebsites();
                for (int i = 0; i < websites.size(); i++) {
                    Website website = websites.get(i);
                    if(website==dataBean){
                        website.setOpenTipSetting(0);
                        TipsUtil.setCurrentWebsite(website);
                        DaoUtils.getWebsiteDao().updateOrAdd(website);
                    }else{
                        if(website.getScanType()==2&&website.getOpenTipSetting()==0){
                            website.setOpenTipSetting(1);
                            DaoUtils.getWebsiteDao().updateOrAdd(website);
                        }
                    }
                }
            }else{
                TipsUtil.setCurrentWebsite(null);
                dataBean.setOpenTipSetting(1);
                DaoUtils.getWebsiteDao().updateOrAdd(dataBean);
            }


            // showAddQrCode ends true when the list holds a scan type 2 website whose tip setting
            // is open (0).
            List<Website> websites = websiteAdapter.getWebsites();
            boolean showAddQrCode = false;
            if(websites.size()>0){
                for (Website website : websites) {
                    if(website==null){
                        continue;
                    }
                    if(website.getScanType()==2){
                        if(website.getOpenTipSetting()==0){
                            showAddQrCode = true;
                            break;
                        }
                    }
                }
            }
            WebsiteFragment.showAddQrCode = showAddQrCode;
            notifyWebsiteAdapter();
        }
    }
    // Closes the panel only while it is visible and the event's id matches the website it edits.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeWebsiteEvent event){
        if(llSetting.getVisibility()==View.VISIBLE){
            if(website!=null&&website.getId().equals(event.getId())){
                llSetting.setVisibility(View.GONE);
                website = null;
            }
        }
    }

    // Builds a new adapter so that it wraps the current levelList reference, then shows the level
    // view. At 15 or more items the add button turns gray whether or not those levels are
    // complete.
    public final void showLevelSettings() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        levelAdapter = new TipsSettingAdapter(getActivity(), levelList);
        levelRecyclerView.setLayoutManager(linearLayoutManager);
        levelRecyclerView.setAdapter(levelAdapter);
        llSelectSetting.setVisibility(View.GONE);
        llSettingLevel.setVisibility(View.VISIBLE);
        levelAdapter.notifyDataSetChanged();
        if (levelAdapter.getItemCount() >= 15) {
            tvAddLevel.setBackgroundResource(R.drawable.shape_round_gray);
        } else {
            tvAddLevel.setBackgroundResource(R.drawable.shape_round_red);
        }
    }

    // With smoothScroll set, scrolls to the last level. At 15 or more items the add button is gray
    // only if every level has start, end and reaction time above 0; for example, one endAmount of
    // 0 among 15 makes it red. Below 15 the background is not changed.
    public void notifyLevelChanged(boolean smoothScroll) {
        levelAdapter.notifyDataSetChanged();
        if (smoothScroll) {
            levelRecyclerView.smoothScrollToPosition(levelList.size() - 1);

        }
        if (levelAdapter.getItemCount() >= 15) {
            boolean isAllCompleted = true;
            for (int i = 0; i < levelList.size(); i++) {
                TipsLevelSettingBean tipsLevelSettingBean = levelList.get(i);
                double startAmount = tipsLevelSettingBean.getStartAmount();
                double endAmount = tipsLevelSettingBean.getEndAmount();
                int reactionTime = tipsLevelSettingBean.getReactionTime();
                if (startAmount > 0 && endAmount > 0 && reactionTime > 0) {
                    isAllCompleted = true;
                } else {
                    isAllCompleted = false;
                    break;
                }
            }
            if (isAllCompleted) {
                tvAddLevel.setBackgroundResource(R.drawable.shape_round_gray);
            } else {
                tvAddLevel.setBackgroundResource(R.drawable.shape_round_red);
            }

        }
    }

    // Persists levelList for the open website first, then recolors the add button by the same
    // 15-item completeness rule as notifyLevelChanged.
    public void saveTipSettings() {
        TipsUtil.saveTipSettings(website, levelList);
        levelAdapter.notifyDataSetChanged();
        if (levelAdapter.getItemCount() >= 15) {
            boolean isAllCompleted = true;
            for (int i = 0; i < levelList.size(); i++) {
                TipsLevelSettingBean tipsLevelSettingBean = levelList.get(i);
                double startAmount = tipsLevelSettingBean.getStartAmount();
                double endAmount = tipsLevelSettingBean.getEndAmount();
                int reactionTime = tipsLevelSettingBean.getReactionTime();
                if (startAmount > 0 && endAmount > 0 && reactionTime > 0) {
                    isAllCompleted = true;
                } else {
                    isAllCompleted = false;
                    break;
                }
            }
            if (isAllCompleted) {
                tvAddLevel.setBackgroundResource(R.drawable.shape_round_gray);
            } else {
                tvAddLevel.setBackgroundResource(R.drawable.shape_round_red);
            }
        }
    }

    // Closes any open delete dialog, then logs out and deletes only the first email-type (scan
    // type 0) website in the list; the break stops after one. The cleanup is the same as a manual
    // delete: clear a matching email, delete from storage, clear tokens when the list empties, and
    // post a -1 NotifyWebLogin.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeEmailEvent changeEmailEvent) {
        List<Website> websites = websiteAdapter.getWebsites();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        for (int i = 0; i < websites.size(); i++) {
            Website website = websites.get(i);
            if (website.getScanType() == 0) {
                if (!WearUtils.isEmpty(website.getUserName()) && !WearUtils.isEmpty(LogsByFeature.userEmail)) {
                    if (website.getUserName().equals(LogsByFeature.userEmail)) {
                        LogsByFeature.userEmail = null;
                    }
                }
                LoginUtil.sendLogoutMsg("" + website.getScanType(), website.getUserName(), website.getPlatform(), "");
                websiteAdapter.removeWebsite(website);
                DaoUtils.getWebsiteDao().delT(website);
                if (websiteAdapter.getCount() == 0) {
                    TokenUtils.clearAllTokens(websiteFragment.mainActivity);
                    websiteFragment.showAddQRCode();
                }
                EventBus.getDefault().post(new ControlLinkFragment.NotifyWebLogin(-1, website.getToken()));
                break;
            }
        }
    }

    /**
     * Reloads the enabled websites and restarts their tip timers.
     */
    public void restartTimers() {
        // Unlike refreshWebsiteList, this never resets WebsiteFragment.showAddQrCode to false; it
        // only sets the flag when an open scan type 2 website is found. Timers start only for scan
        // type 2 websites, with forceAction true.
        List<Website> websiteList = DaoUtils.getWebsiteDao().findAllWebsite();
        List<Website> arrayList = new ArrayList<>();
        for (Website website : websiteList) {
            if (website.isEnable()) {
                arrayList.add(website);
            }
        }
        for (Website website : arrayList) {
            if (website.getScanType() == 2) {
                if (website.isDebugByType2()) {
                    MyApplication.webSocketClient.sendDebugData(0);
                }
                if(website.getOpenTipSetting()==0){
                    WebsiteFragment.showAddQrCode = true;
                }
                boolean forceAction = true;
                website.startTimerAction(websiteFragment.mainActivity.app, forceAction);
            }
        }
        websiteAdapter.replaceWebsites(arrayList);
        websiteAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the enabled websites without logging in or starting timers.
     */
    public void refreshWebsiteList() {
        // The flag is reset first, so it ends true only if some enabled scan type 2 website has
        // openTipSetting 0.
        WebsiteFragment.showAddQrCode = false;
        List<Website> websiteList = DaoUtils.getWebsiteDao().findAllWebsite();
        List<Website> arrayList = new ArrayList<>();
        for (Website website : websiteList) {
            if (website.isEnable()) {
                arrayList.add(website);
            }
        }
        for (Website website : arrayList) {
            if (website != null && website.getScanType() == 2) {
                if (website.isDebugByType2()) {
                    MyApplication.webSocketClient.sendDebugData(0);
                }
                if (website.getOpenTipSetting() == 0) {
                    WebsiteFragment.showAddQrCode = true;
                }
            }
        }
        websiteAdapter.replaceWebsites(arrayList);
        websiteAdapter.notifyDataSetChanged();
    }

    // After reloading, the parent shows the add-QR view when the adapter is missing or holds no
    // websites.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckLoginRemoveRefreshEvent event) {
        refreshWebsiteList();
        if (websiteAdapter == null || websiteAdapter.getCount() == 0) {
            websiteFragment.showAddQRCode();
        }
    }

    // Returns the live list rather than a copy, so callers see later replacements only if they
    // call this again.
    public List<TipsLevelSettingBean> getLevelList() {
        return levelList;
    }

    // Resets the add-QR flag, fills the adapter with the enabled websites, and then, for each
    // website, tries a login and handles scan type 2 debug data, the tip website and its timer.
    // The same enabled list is reported through sendCamLoginList at the end.
    public void loadWebsites() {
        WebsiteFragment.showAddQrCode = false;
        List<Website> websiteList = DaoUtils.getWebsiteDao().findAllWebsite();
        List<Website> arrayList = new ArrayList<>();
        for (Website website : websiteList) {
            if (website.isEnable()) {
                arrayList.add(website);
            }
        }
        websiteAdapter.replaceWebsites(arrayList);
        websiteAdapter.notifyDataSetChanged();
        // Determine if a user is logged in
        for (Website website : arrayList) {
            loginWebsite(website);
            if (website.getScanType() == 2) {
                // Add debugData
                if (website.isDebugByType2()) {
                    MyApplication.webSocketClient.sendDebugData(0);
                }
                if(website.getOpenTipSetting()==0){
                    WebsiteFragment.showAddQrCode = true;
                    // The website whose tip setting is open takes the tips again after a restart.
                    TipsUtil.setCurrentWebsite(website);
                }
                boolean forceAction = true;
                website.startTimerAction(websiteFragment.mainActivity.app, forceAction);
            }
        }
        // Upload user information
        LoginUtil.sendCamLoginList(arrayList);
    }


    // Acts only on websites with selected 1 and scan type 0. If the fragment arguments hold, under
    // "web_bean_key", a Website with the same platform and user name, it counts as already logged
    // in with no server check. Otherwise LoginUtil.checkUserIsLogin decides between a QR sign-in
    // and the account-conflict handler.
    public void loginWebsite(Website website) {
        if (website != null) {
            if (website.getSelected() == 1) {
                if (website.getScanType() == 0) {
                    // Email login
                    boolean addGroup = false;
                    Website addWebsite = null;
                    if (getArguments() != null) {
                        if (getArguments().getSerializable("web_bean_key") != null) {
                            addWebsite = (Website) getArguments().getSerializable("web_bean_key");
                            if (addWebsite != null) {
                                if (addWebsite.getPlatform().equals(website.getPlatform()) && addWebsite.getUserName().equals(website.getUserName())) {
                                    addGroup = true;
                                }
                            }
                        }
                    }
                    // The local login path posts a NotifyWebLogin with 1, stores the uid and
                    // email, refreshes the list and posts the app's info.
                    if (addGroup) {
                        EventBus.getDefault().post(new ControlLinkFragment.NotifyWebLogin(1, website.getToken()));
                        LogUtils.userId = website.getUid();
                        if (website.getScanType() == 0) {
                            LogsByFeature.userEmail = website.getUserName();
                        }
                        notifyWebsiteAdapter();
                        websiteFragment.mainActivity.app.postSetInfo();
                    } else {
                        LoginUtil.checkUserIsLogin(0, website.getUserName(), website.getPlatform(), "", 1, new LoginUtil.OnCheckUserIsLogin() {
                            @Override
                            public void onNotLogin() {
                                // Both login callbacks hop onto the UI thread before signing in or
                                // showing the conflict handling.
                                websiteFragment.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginUtil.signInByQr(website.getPlatform(), website.getToken(), websiteFragment, new LoginUtil.LoginSignCallBack() {
                                            @Override
                                            public void onSignInSuccess(String loginName) {
                                                // A non-empty login name becomes the user id and
                                                // email and is saved as the website's user name with
                                                // selected 1. An empty name only logs an error and
                                                // changes nothing.
                                                if (!WearUtils.isEmpty(loginName)) {
                                                    LogUtils.userId = loginName;
                                                    if (website.getScanType() == 0) {
                                                        LogsByFeature.userEmail = loginName;
                                                    }
                                                    website.setSelected(1);
                                                    website.setUserName(loginName);
                                                    DaoUtils.getWebsiteDao().update(website);
                                                    notifyWebsiteAdapter();
                                                    websiteFragment.mainActivity.app.postSetInfo();
                                                } else {
                                                    Log.e("error", getString(R.string.tab_website_qr_login_error));
                                                }
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onLoggedIn(String uid, String type, String userName, String deviceName, String showName, String platform, String loginTime) {
                                websiteFragment.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginUtil.handleAccountConflict(website, deviceName, 0, null, showName, loginTime);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    // Looks for a scan type 2 website whose id is utype, a colon, then uid; for example "2" and
    // "abc" match id "2:abc". On a match it checks, in order: baseLevel not 1 gives 1009,
    // openTipSetting not 0 gives 1008, an empty tip setting gives 1005. A website that passes all
    // three checks, no match at all, or an exception all end at 1007.
    public int checkTipSetting(String utype, String uid) {
        try {

            List<Website> websites = websiteAdapter.getWebsites();
            for (int i = 0; i < websites.size(); i++) {
                Website website = websites.get(i);
                if (website.getScanType() == 2 && website.getId().equals(utype + ":" + uid)) {
                    int baseLevel = website.getBaseLevel();
                    if (baseLevel != 1) {
                        return 1009;
                    }
                    int openTipSetting = website.getOpenTipSetting();
                    if (openTipSetting != 0) {
                        return 1008;
                    }
                    if (WearUtils.isEmpty(website.getTipSetting())) {
                        return 1005;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1007;
    }
}
