/*
 * Lets the user set a time limit and choose toys, then asks ControlInstance to end any current
 * link and create a new one with those settings. Toy choices are kept as comma-separated device
 * ids in WearUtils.application.linkToyIds. They are set by the chooser activity's result, by
 * defaulting to the first connectable toy when the page becomes visible, or cleared when an id no
 * longer resolves to a toy. The time limit is typed into an EditText, capped as the user types,
 * and converted to seconds on create. onCreateView attaches the message layout to ControlInstance
 * and registers for EventBus events; onDestroyView detaches, unregisters and unbinds in the
 * reverse direction. Events and refreshes re-enable the create button and may trigger
 * ControlInstance's auto-create when no link message is showing.
 */
package com.allania.lvs.connect.works.link;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.component.dxdlog.DXDLog;
import com.allania.btservice.work.BtWork;
import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.MainActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.AutoCreateWebStock;
import com.allania.lvs.connect.bean.LogsFeatureBean;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.bean.Website;
import com.allania.lvs.connect.controlLink.ControlInstance;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.CommonUtils;
import com.allania.lvs.connect.util.LogsByFeature;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.NetworkUtils;
import com.allania.lvs.connect.util.NumberUtil;
import com.allania.lvs.connect.util.T;
import com.allania.lvs.connect.util.WearUtils;
import com.allania.lvs.connect.widget.CommonDialog;
import com.allania.lvs.connect.widget.ControlLinkSelectDialog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for creating a control link. The user picks a time limit (seconds or minutes) and one or
 * more toys, then taps create. The chosen toys live in WearUtils.application.linkToyIds as
 * comma-separated device ids.
 */
public class ControlLinkFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; the view fields
     * below are null before binding and after unbinding.
     */
    public Unbinder unbinder;
    @BindView(R.id.et_control_times)
    public EditText etControlTimes;
    @BindView(R.id.bt_create_control_link)
    public Button btCreateControlLink;
    /**
     * Container handed to ControlInstance.attach; whether it is visible and whether it has
     * children decide auto-create and the confirm dialog before replacing a link.
     */
    @BindView(R.id.layout_contro_message)
    public LinearLayout layoutControMessage;
    /**
     * Its displayed text doubles as the unit state: code compares it with the seconds and minutes
     * strings to choose caps and the conversion to seconds.
     */
    @BindView(R.id.tv_times_untis)
    public TextView tvTimesUntis;
    /**
     * Shows the chosen toy (name plus rename), a count when several are chosen, or the choose
     * prompt; tapping it opens the multi-toy chooser.
     */
    @BindView(R.id.tv_toys_untis)
    public TextView tvToysUntis;

    /**
     * Only dismissed here, before the no-network toast, and only when it is non-null.
     */
    public ProgressDialog progressDialog;
    /**
     * Only read when building the "link end" log line sent before replacing a link.
     */
    public String linkId = "";
    public MainActivity mainActivity;


    public ControlLinkFragment() {
        // The main activity is captured once at construction, so every later use relies on
        // MyApplication already holding it.
        mainActivity = MyApplication.getMainActivity();
    }


    /**
     * Starts a fresh feature log record after the previous one has been written in onClick.
     */
    public void initLogsFeature() {
        mainActivity.logsFeatureBean = new LogsFeatureBean(LogsFeatureBean.ACTION_CONTROL_LINK);
    }


    /**
     * Posts the toast to the UI thread through the activity, so callers on any thread can use it.
     */
    public final void showToastOnUiThread(final String message) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.showShortToast(mainActivity, message);
            }
        });
    }


    /**
     * Returns false for both a null result and an empty list; onClick uses this to refuse creating
     * a link with no websites.
     */
    public boolean hasWebsites() {
        List<Website> websites = DaoUtils.getWebsiteDao().findAllWebsite();
        if (websites != null && websites.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Request code 909 matches the one used when tvToysUntis launches MulChooseToysActivity; the
     * extra carries the new comma-separated device ids.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 909 && resultCode == Activity.RESULT_OK && data != null) {
            String strToys = data.getStringExtra("choose_toys_keys_split");
            WearUtils.application.linkToyIds = strToys;
            refreshCreateButton();
        }
    }


    /**
     * Shows the unit chooser; picking seconds or minutes relabels tvTimesUntis, which changes the
     * caps in the text watcher and the conversion in onClick.
     */
    public final void showTimeUnitDialog() {
        ControlLinkSelectDialog controlLinkSelectDialog = new ControlLinkSelectDialog(mainActivity);
        controlLinkSelectDialog.show();
        controlLinkSelectDialog.setItemClickListener(R.id.seconds_times, new ControlLinkSelectDialog.ClickListener() {
            @Override
            public void onViewClick(int viewId) {
                tvTimesUntis.setText(getString(R.string.link_notice_times_seconds));

                String etString = etControlTimes.getText().toString();
                // An empty field becomes "0" so the cursor logic and later parsing have a number
                // to work with.
                if (WearUtils.isEmpty(etString)) {
                    etString = "0";
                }

                // Setting the text again runs the TextWatcher, which clamps the value to the new
                // unit's cap.
                etControlTimes.setText(etString);
                // The cursor goes to min(length, 3): "45" puts it at 2, "0005" at 3.
                int length = 0;
                if (etControlTimes.length() < 3) {
                    length = etControlTimes.length();
                } else {
                    length = 3;
                }
                etControlTimes.setSelection(length);
            }
        });
        controlLinkSelectDialog.setItemClickListener(R.id.minutes_times, new ControlLinkSelectDialog.ClickListener() {
            @Override
            public void onViewClick(int viewId) {
                tvTimesUntis.setText(getString(R.string.link_notice_times_minutes));

                String etString = etControlTimes.getText().toString();
                if (WearUtils.isEmpty(etString)) {
                    etString = "0";
                }

                // Same text refresh and cursor placement as the seconds choice, here checked
                // against the minutes cap of 60.
                etControlTimes.setText(etString);
                int length = 0;
                if (etControlTimes.length() < 3) {
                    length = etControlTimes.length();
                } else {
                    length = 3;
                }
                etControlTimes.setSelection(length);
            }
        });
        controlLinkSelectDialog.setItemClickListener(R.id.cancel_times, null);
    }

    /**
     * Always re-enables the button at full opacity, then may start an auto-created link.
     */
    public final void refreshCreateButton() {
        btCreateControlLink.setAlpha(1f);
        btCreateControlLink.setEnabled(true);

        if (ControlInstance.getInstance().needsAutoCreate()) {
            // Auto-create runs only when ControlInstance asks for it and no link message is
            // currently shown.
            if (layoutControMessage.getVisibility() != View.VISIBLE) {
                ControlInstance.getInstance().autoCreateLink();
            }
        }

        // Moves the cursor to min(length, 3) so it stays at or near the end of short values.
        if (!WearUtils.isEmpty(etControlTimes.getText().toString())) {
            int length = 0;
            if (etControlTimes.length() < 3) {
                length = etControlTimes.length();
            } else {
                length = 3;
            }

            etControlTimes.setSelection(length);
        }

    }


    /**
     * Rebuilds the toy label from linkToyIds and then refreshes the create button.
     */
    public final void refreshToysLabel() {
        if (!WearUtils.isEmpty(WearUtils.application.linkToyIds)) {
            String addresses[] = WearUtils.application.linkToyIds.split(",");
            // With several ids, for example "a,b,c", the label is formatted with the count "3".
            if (addresses.length > 1) {
                tvToysUntis.setText(String.format(getString(R.string.link_notice_select_more), "" + addresses.length));
            } else {
                // A single id is looked up by device id to show the toy's name, with the rename in
                // parentheses when one is set.
                Toy toy = mainActivity.app.getBtWork().getToyByDeviceId(addresses[0]);
                if (toy != null) {
                    String strRename = "";

                    if (!WearUtils.isEmpty(toy.getReName())) {
                        strRename += " (" + toy.getReName() + ")";

                    }
                    tvToysUntis.setText(toy.getName() + strRename);
                } else {
                    tvToysUntis.setText(R.string.choose_toys_title);
                    // An id that no longer matches a known toy is dropped, so linkToyIds becomes
                    // empty and the label falls back to the prompt.
                    WearUtils.application.linkToyIds = "";
                }

            }
        } else {
            tvToysUntis.setText(R.string.choose_toys_title);
        }
        refreshCreateButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_create_control_link:
                // The current feature record is written out, and then replaced, before any
                // validation, so it is logged even when creation is refused.
                mainActivity.logsFeatureBean.hasBounce();
                LogsByFeature.addFeatureLog(mainActivity.logsFeatureBean);
                initLogsFeature();
                // Checks run in this order: saved websites, at least one selected toy in BtWork,
                // then a non-empty linkToyIds; the last one returns without a toast.
                if (!hasWebsites()) {
                    T.showResToast(MyApplication.getCurrentActivity(), R.string.empty_website_notice);
                    return;
                }

                if (WearUtils.application.getBtWork().getSelectedToys().size() == 0) {
                    T.showResToast(MyApplication.getCurrentActivity(), R.string.controllink_notoy_text);
                    return;
                }

                if (WearUtils.isEmpty(WearUtils.application.linkToyIds)) {
                    return;
                }
                // Both ControlInstance strings are rebuilt from scratch for this link before the
                // loop appends to them.
                ControlInstance.getInstance().toyNameIds = "";
                ControlInstance.getInstance().toyTypes = "";
                String[] ads = WearUtils.application.linkToyIds.split(",");
                String toylist = "";
                int canconn = 0;
                boolean isNo = false;
                for (String a : ads) {
                    Toy toy = mainActivity.app.getBtWork().getToyByDeviceId(a);
                    if (toy != null) {
                        // isNo becomes true if any chosen toy's type equals "nora" or "max",
                        // ignoring case.
                        if (toy.getType().toLowerCase().equals("nora".toLowerCase()) || toy.getType().toLowerCase().equals("max".toLowerCase())) {
                            isNo = true;
                        }
                        // canconn becomes 1 if at least one chosen toy is connected, or is a
                        // simple toy that is selected; unknown ids are skipped entirely.
                        if (mainActivity.app.getBtWork().isToyConnected(toy.getAddress())) {
                            canconn = 1;
                        }
                        if (toy.getSimpleToy() == 1 && toy.isSelect()) {
                            canconn = 1;
                        }
                        // Builds three lists: lowercase names "a,b,", name:id pairs
                        // "a:id1,b:id2,", and types joined by "、".
                        toylist += (toy.getName().toLowerCase() + ",");
                        ControlInstance.getInstance().toyNameIds += (toy.getName().toLowerCase() + ":" + a + ",");
                        ControlInstance.getInstance().toyTypes += (toy.getType().toLowerCase() + "、");
                    }
                }
                // Creation stops here unless some chosen toy can connect; this also guarantees
                // that at least one toy was appended to the lists above.
                if (canconn == 0) {
                    T.showResToast(mainActivity, R.string.toy_disconnect);
                    return;
                }
                String nts = toylist;
                // Removes the single trailing separator from each list; the type separator "、" is
                // also one character, so one char is cut from each.
                if (!WearUtils.isEmpty(nts) && nts.endsWith(",")) {
                    nts = nts.substring(0, nts.length() - 1);
                    ControlInstance.getInstance().toyNameIds = ControlInstance.getInstance().toyNameIds.substring(0, ControlInstance.getInstance().toyNameIds.length() - 1);
                    ControlInstance.getInstance().toyTypes = ControlInstance.getInstance().toyTypes.substring(0, ControlInstance.getInstance().toyTypes.length() - 1);
                }
                String timeString = etControlTimes.getText().toString();
                if (WearUtils.isEmpty(timeString)) {
                    timeString = "0";
                }
                // Time is sent in seconds: "90" with the seconds label gives 90, "5" with the
                // minutes label gives 300, and a label matching neither leaves 0.
                int time = 0;
                if (tvTimesUntis.getText().toString().equals(getString(R.string.link_notice_times_seconds))) {
                    time = Integer.valueOf(timeString);
                } else if (tvTimesUntis.getText().toString().equals(getString(R.string.link_notice_times_minutes))) {
                    time = Integer.valueOf(timeString) * 60;
                }
                // Copied into a local so the anonymous HashMap initializer below can read it.
                String finalTime = time + "";
                reportEvent("controlLink_create", new HashMap<String, String>() {{
                    put("time", "" + finalTime);
                    put("toy", WearUtils.application.linkToyIds);
                }});

                // Clears the previous link's id and URL before a new link is requested.
                ControlInstance.getInstance().linkId = "";

                ControlInstance.getInstance().linkUrl = "";

                // Effectively final copies are needed because the dialog's anonymous listener
                // reads them later.
                final int t = time;
                final String tn = nts;
                final boolean finalIsNo = isNo;
                // When the message layout already has children, the user must confirm before the
                // current link is ended and replaced; otherwise it happens at once.
                if (layoutControMessage.getChildCount() > 0) {
                    final CommonDialog commonDialog = new CommonDialog(mainActivity, getString(R.string.link_end_control_notice), getString(R.string.common_generate)
                            , getString(R.string.common_cancel), true, new CommonDialog.ClickListener() {
                        @Override
                        public void doConfirm() {
                            // The network is checked inside the confirm callback, at the moment
                            // the user confirms, rather than when the dialog opens.
                            if (!NetworkUtils.isNetworkConnected(mainActivity)) {

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                T.showShortToast(mainActivity, getResources().getString(R.string.internet_connect_error) + "[" + NetException.NET_CONNECT_ERROR + "]");
                                return;
                            }

                            // Logs the end of the current link and the reason before ending it.
                            LogManagerImpl.getInstance().sendLog(SocketIoUtil.socketCodeFive, "link end" + ":[" + linkId + "]，reason:create new link");

                            // Info is posted, the current link is ended, and only then is the new
                            // link created; both branches keep this order.
                            WearUtils.application.postSetInfo();
                            ControlInstance.getInstance().endCurrentLink();

                            ControlInstance.getInstance().createLink(WearUtils.application.linkToyIds, finalIsNo, t, tn);

                        }

                        @Override
                        public void doCancel() {

                        }
                    });

                    commonDialog.show();
                } else {
                    if (!NetworkUtils.isNetworkConnected(mainActivity)) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        T.showShortToast(mainActivity, getResources().getString(R.string.internet_connect_error) + "[" + NetException.NET_CONNECT_ERROR + "]");
                        return;
                    }

                    WearUtils.application.postSetInfo();
                    ControlInstance.getInstance().endCurrentLink();
                    ControlInstance.getInstance().createLink(WearUtils.application.linkToyIds, isNo, time, tn);
                }
                break;
            default:
                break;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the container is not used here.
        View v = inflater.inflate(R.layout.fragment_control_link, null, false);
        unbinder = ButterKnife.bind(this, v);

        btCreateControlLink.setEnabled(true);
        btCreateControlLink.setOnClickListener(this);

        // Caps the typed value at 60 for minutes or 120 for seconds, writes the cap back, and
        // tells the user with a toast.
        etControlTimes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String input = etControlTimes.getText().toString();
                    // Parsed with toIntOrZero, and the caps apply only to non-empty input.
                    int timevalue = NumberUtil.toIntOrZero(input);

                    if (tvTimesUntis.getText().toString().equals(getString(R.string.link_notice_times_minutes))) {
                        if (!WearUtils.isEmpty(input) && timevalue > 60) {
                            // Replacing the text runs this watcher again; "60" is not above the
                            // cap, so it stops there.
                            etControlTimes.setText("60");
                            etControlTimes.setSelection(etControlTimes.getText().length());
                            showToastFor(ControlLinkFragment.this, getString(R.string.link_overtime_minutes));
                        }
                    } else if (tvTimesUntis.getText().toString().equals(getString(R.string.link_notice_times_seconds))) {
                        if (!WearUtils.isEmpty(input) && timevalue > 120) {
                            etControlTimes.setText("120");
                            etControlTimes.setSelection(etControlTimes.getText().length());
                            showToastFor(ControlLinkFragment.this, getString(R.string.link_overtime_seconds));
                        }

                    }

                } catch (NumberFormatException e) {
                    DXDLog.log("ControlLinkFragment", String.format("method = onTextChanged, errorMsg = %s", e.getMessage()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // When the field loses focus while empty, it is filled with "0" so a time is always shown.
        etControlTimes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && etControlTimes != null) {
                    if (WearUtils.isEmpty(etControlTimes.getText().toString())) {
                        etControlTimes.setText("0");
                        etControlTimes.setSelection(etControlTimes.getText().toString().length());
                    }
                }
            }
        });

        // Clears the activity's web login map each time this view is created.
        mainActivity.webLoginMap.clear();

        tvTimesUntis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeUnitDialogFor(ControlLinkFragment.this);
            }
        });

        tvToysUntis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only if BtWork knows at least one toy, and it receives the
                // current ids so it can show them as already chosen.
                if (WearUtils.application.getBtWork().getToys().size() > 0) {
                    CommonUtils.startActivityForResultWithExtra(mainActivity, MulChooseToysActivity.class
                            , 909, "choose_toys_keys_split", WearUtils.application.linkToyIds);
                } else {
                    T.showResToast(MyApplication.getCurrentActivity(), R.string.toy_empty_connected_notice);
                }


            }
        });

        // Hands the message layout and this fragment to ControlInstance; onDestroyView undoes this
        // with nulls.
        ControlInstance.getInstance().attach(mainActivity, layoutControMessage, this);
        // Registration comes before the post so that this fragment receives its own NotifyToyLink
        // and refreshes the button.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new NotifyToyLink());


        // With web logins present, the auto-create flag is reset and autoCreateLink runs after a
        // 20000 ms (20 second) delay.
        if (mainActivity.hasWebLogins) {
            ControlInstance.getInstance().autoCreateDone = false;
            WearUtils.application.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ControlInstance.getInstance().autoCreateLink();
                }
            }, 20000);
        }

        // Starts the feature log record that the first create tap will write out.
        mainActivity.logsFeatureBean = new LogsFeatureBean(LogsFeatureBean.ACTION_CONTROL_LINK);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ControlInstance is released and detached before EventBus unregistration and view
        // unbinding.
        ControlInstance.getInstance().release();
        ControlInstance.getInstance().attach(null, null, null);
        EventBus.getDefault().unregister(this);
        unbinder.unbind();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    synchronized public void onMessageEvent(NotifyToyLink notifyToyLink) {
        String address = "";
        Toy innerToy = WearUtils.application.getBtWork().getFirstConnectableToy();
        if (innerToy != null) {
            address = innerToy.getAddress();
        }
        for (Toy t : mainActivity.app.getBtWork().getToys()) {
            if (address.contains(t.getAddress())) {
                WearUtils.application.getBtWork().isToyConnected(t.getAddress());
            }
        }
        refreshCreateButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToysLabel();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && tvToysUntis != null) {
            if (WearUtils.isEmpty(WearUtils.application.linkToyIds)) {
                Toy toy = BtWork.getInstance().getFirstConnectableToy();
                if (toy != null) {
                    WearUtils.application.linkToyIds = toy.getDeviceId();
                }
            }

            refreshToysLabel();
        }
    }


    /**
     * Event holding a state code and a message; the constructor sets both fields.
     */
    public static class NotifyWebLogin {
        public int state = 1;
        public String message;

        public NotifyWebLogin(int state, String message) {
            this.state = state;
            this.message = message;
        }
    }

    /**
     * Empty event, posted in onCreateView, that makes onMessageEvent refresh the create button.
     */
    public static class NotifyToyLink {
        public NotifyToyLink() {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoCreateWebStock autoCreateWebStock) {
        if (mainActivity.hasWebLogins) {
            ControlInstance.getInstance().autoCreateLink();
        }
    }

    /**
     * Static helpers so the anonymous listeners above can reach the fragment's members through an
     * explicit instance.
     */
    public static void showToastFor(ControlLinkFragment fragment, String message) {
        fragment.showToastOnUiThread(message);
    }

    public static void showTimeUnitDialogFor(ControlLinkFragment fragment) {
        fragment.showTimeUnitDialog();
    }

    public static ProgressDialog getProgressDialog(ControlLinkFragment fragment) {
        return fragment.progressDialog;
    }

    public static String getLinkId(ControlLinkFragment fragment) {
        return fragment.linkId;
    }
}
