/*
 * Shows a live list of toys found during a device search and ends that search by saving the chosen
 * toys. Creating the view resets the shared BtWork and registers for search events. After 3.5 s it
 * starts a Timer that animates trailing dots on the status text once a second. Each
 * EventBusToySearchEvent refreshes the list at once, then again after a nickname lookup for that
 * address. finishSearch, reached from the bottom button or stopSearchOf, turns off search mode,
 * stores selected new toys, logs the result and switches the parent DevicesFragment to the
 * existing-devices or add-devices view.
 */
package com.allania.lvs.connect.works.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.component.dxdlog.DXDLog;
import com.component.dxutilcode.lib.utils.GsonUtils;
import com.allania.btservice.device.UuidDevice;
import com.allania.btservice.work.BtWork;
import com.allania.btservice.work.EventBusToySearchEvent;
import com.allania.lvs.connect.BaseFragment;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.adapter.SearchingToyAdapter;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.dao.DaoUtils;
import com.allania.lvs.connect.network.NetworkNewUtils;
import com.allania.lvs.connect.network.callback.ResponseSimpleCallBack;
import com.allania.lvs.connect.network.exception.NetException;
import com.allania.lvs.connect.socketio.LogManagerImpl;
import com.allania.lvs.connect.socketio.SocketIoUtil;
import com.allania.lvs.connect.util.InitUtils;
import com.allania.lvs.connect.util.LogUtils;
import com.allania.lvs.connect.util.LogsByToy;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.QuackUtil;
import com.allania.lvs.connect.util.StringUtils;
import com.allania.lvs.connect.util.ToyNicknameUtil;
import com.allania.lvs.connect.util.ToyStatusUtil;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint({})
public class SearchDevicesFragment extends BaseFragment {

    // Parent fragment. Its mainActivity supplies the app, posting to the UI thread and the view
    // switch at the end of a search.
    public DevicesFragment devicesFragment;

    // The main activity's devicesFragment is read into this field first. When it is null, a new
    // one is stored on the activity and in this field.
    public SearchDevicesFragment() {
        devicesFragment = WearUtils.application.getMainActivity().devicesFragment;
        if (devicesFragment == null) {
            devicesFragment = new DevicesFragment();
            WearUtils.application.getMainActivity().devicesFragment = devicesFragment;
            devicesFragment.setTabTitle(WearUtils.application.getMainActivity().getString(R.string.tab_devices));
        }
    }

    @BindView(R.id.iv_toy_searching)
    public ImageButton ivToySearching;
    @BindView(R.id.textView)
    public TextView textView;
    @BindView(R.id.lv_toy_list)
    public ListView lvToyList;
    @BindView(R.id.list_bottom_action)
    public TextView listBoomAction;

    // Set by ButterKnife.bind in onCreateView and released in onDestroyView; after that the bound
    // view fields are null.
    public Unbinder unbinder;
    public BtWork btWork;

    public MyApplication app;
    public SearchingToyAdapter toyAdapter;
    public Handler handler;

    public String tag = SearchDevicesFragment.class.getSimpleName();


    // Runs after onCreateView, so lvToyList is already bound. The adapter must exist before
    // onResume may call notifyDataSetChanged on it.
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(null);
        toyAdapter = new SearchingToyAdapter(this);
        lvToyList.setAdapter(toyAdapter);
        listBoomAction.setText(R.string.tab_devices_stop_search);
        listBoomAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSearch();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_search, null, false);
        unbinder = ButterKnife.bind(this, view);
        // app is read through devicesFragment.mainActivity, so the parent's mainActivity must
        // already be set.
        app = devicesFragment.mainActivity.app;
        btWork = BtWork.getInstance();
        // Connection state and stored results are cleared before this search starts listening for
        // new toys.
        btWork.resetConnection();
        btWork.clearAll();
        // Paired with unregister in onDestroyView, so onMessageEvent receives events only while
        // this view exists.
        EventBus.getDefault().register(this);
        handler = new Handler();
        // The Timer is created now but scheduled only after the 3.5 s delay. The null check inside
        // the delayed runnable skips scheduling if onDestroyView has already cancelled it.
        searchTimer = new Timer();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(searchTimer == null) {
                    return;
                }
                // Ticks start 1 s after scheduling and repeat every 1 s on the Timer's own thread,
                // so the first dot update comes about 4.5 s after the view is created.
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // tickCount++ % 4 cycles the frame 0, 1, 2, 3, 0 and so on. For example,
                        // the sixth tick (tickCount 5) gives frame 1.
                        dotFrame = tickCount++ % 4;
                        if (searchTimer != null) {
                            devicesFragment.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because onDestroyView may
                                    // null searchTimer between the tick and this post, and after
                                    // that textView is unbound.
                                    if (searchTimer != null) {
                                        if (dotFrame == 0) {
                                            // Each suffix is four characters, dots padded with
                                            // spaces, so the label keeps the same length across
                                            // frames.
                                            textView.setText(getString(R.string.tab_devices_searching) + "    ");
                                        } else if (dotFrame == 1) {
                                            textView.setText(getString(R.string.tab_devices_searching) + ".   ");
                                        } else if (dotFrame == 2) {
                                            textView.setText(getString(R.string.tab_devices_searching) + "..  ");
                                        } else if (dotFrame == 3) {
                                            textView.setText(getString(R.string.tab_devices_searching) + "... ");
                                        }
                                    }
                                }
                            });
                        }
                    }
                }, 1000, 1000);
            }
        }, 3500);
        LogUtils.logCode("B0006", "");
        LogsByToy.startSearchLog();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(tag, "onDestroyView: SearchDevicesFragment");
        EventBus.getDefault().unregister(this);
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // The same reset that finishSearch applies, so leaving the screen does not leave BtWork in
        // search mode.
        if (btWork != null) {
            btWork.setMode(0);
            btWork.setAutoConnect(false);
            btWork.setLinkedEnabled(true);
        }
        // Drops the delayed timer-start runnable if it has not run yet.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    // Becoming visible again reruns onResume's restart check; hiding does nothing extra.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            onResume();
        }
    }

    /* 接收eventbus发出的消息*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventBusToySearchEvent event) {
        DXDLog.log("onMessageEvent", String.format("EventBusToySearchEvent toy: %s", GsonUtils.toJson(event)));
        // The address is normalized and sent as a one-element toyId list in the JSON body to
        // /toy/getToyNick.
        Map<String, Object> paramsMap = new HashMap<>();
        ArrayList<String> address = new ArrayList<>();
        address.add(StringUtils.normalizeMacAddress(event.getAddress()));
        paramsMap.put("toyId", address);
        NetworkNewUtils.getInstance(requireContext()).request("/toy/getToyNick", GsonUtils.toJson(paramsMap), new ResponseSimpleCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                // A non-empty nickname is saved for the address, and the map passes the nickname
                // on even when it is empty.
                String nickname = ToyNicknameUtil.getNickName(response, event.getAddress());
                if(!TextUtils.isEmpty(nickname)) {
                    ToyNicknameUtil.renameToy(event.getAddress(), nickname);
                }
                DXDLog.log("onMessageEvent", String.format("onSuccess Toy Address: %s, Nickname: %s", event.getAddress(), nickname));
                Map<String, Object> map = new HashMap<>();
                map.put("toy_nickname", nickname);
                notifyToyStatus(SearchDevicesFragment.this, event.getAddress(), map);
            }

            @Override
            public void onError(NetException e) {
                // On failure the list is still refreshed, only without a nickname map.
                notifyToyStatus(SearchDevicesFragment.this, event.getAddress(), null);
            }
        });

        // This refresh runs at once, before the request returns, so the new toy appears without
        // waiting on the network. The callbacks then refresh it a second time.
        refreshToyStatusOnUi(event.getAddress(), null);
    }

    // Loads the search_loading animation with the main activity as context and starts it on v.
    public void startLoadingAnimation(View v) {
        Animation animation = AnimationUtils.loadAnimation(devicesFragment.mainActivity, R.anim.search_loading);
        v.setAnimation(animation);
        v.startAnimation(animation);
    }

    // Restarts searching only when app.toyStatusChanged is set. finishSearch clears that flag, so
    // resuming after a finished search leaves BtWork alone. On restart the found list is emptied
    // and redrawn, BtWork is put into mode 1 with connect state 1 and auto-connect on, and then
    // sendToAll(0) is sent.
    @Override
    public void onResume() {
        super.onResume();
        if (app.toyStatusChanged) {
            startLoadingAnimation(ivToySearching);
            btWork.clearAll();
            toyAdapter.notifyDataSetChanged();
            btWork.setMode(1);
            btWork.setConnectState(1);
            btWork.setAutoConnect(true);
            btWork.sendToAll(0);
        }
    }

    // Saves BtWork's current scan results to the search log before clearing them, so the two steps
    // must stay in this order.
    public final void stopScanning() {
        LogsByToy.saveScanResults(btWork.getScanResults());
        btWork.clearScanResults();
    }

    // A null or empty address returns before any broadcast. Otherwise only the first found toy
    // whose getAndUpdateDeviceId matches is marked 1 or 0. The search-list update is broadcast
    // whether or not a match was found.
    public void setToySelected(String devAddres, boolean select) {
        if (WearUtils.isNullOrEmpty(devAddres)) {
            return;
        }
        for (Toy toy : btWork.getFoundToys()) {
            if (toy.getAndUpdateDeviceId().equals(devAddres)) {
                toy.setIsSelect(select ? 1 : 0);
                toyAdapter.notifyDataSetChanged();
                break;
            }
        }
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateSearchListEvent, null);
    }

    public void stopSearch() {
        finishSearch();
    }

    // tickCount and dotFrame are written on the Timer thread and dotFrame is read on the UI
    // thread. Nulling searchTimer on teardown stops both.
    public int tickCount = 0;
    public int dotFrame = 0;
    public Timer searchTimer = null;

    public final void finishSearch() {
        // Puts BtWork back to mode 0 with connect state 0, auto-connect off and linking on, which
        // ends search mode.
        if (btWork != null) {
            btWork.setMode(0);
            btWork.setConnectState(0);
            btWork.setAutoConnect(false);
            btWork.setLinkedEnabled(true);
        }

        stopScanning();
        InitUtils.clearToys();
        int selectedToyCount = 0;
        ArrayList<Toy> foundToys = btWork.getFoundToys();
        String sNow = "";
        // Selected toys are counted and their full device type strings joined, each followed by
        // '#'. Unselected toys go to InitUtils.addScannedToy.
        for (Toy toy : foundToys) {
            if (toy.isSelect()) {
                sNow += toy.getDeviceType() + "#";
                selectedToyCount++;
                // The part of the device type before the first ';' is split on ':', and element 1
                // becomes the version. For example, a type beginning 'X:12;' gives version 12. If
                // that first part has no ':' or a non-numeric second part, the lookup or parseInt
                // throws.
                String split = toy.getDeviceType().split(";")[0];
                String[] atdoSplt = split.split(":");
                //更新Toy表
                if (!DaoUtils.getToyDao().existToyByEmail(app.getDefaultUser(), toy.getAddress())) {
                    // Only toys not yet stored for the default user and whose type is a key of
                    // Toy.NAME_MAP are added. Other selected toys are skipped but still counted.
                    if (Toy.NAME_MAP.containsKey(toy.getType())) {
                        toy.setId(toy.getAddress());
                        toy.setVersion(Integer.parseInt(atdoSplt[1]));
                        toy.setEmail(app.getDefaultUser());
                        toy.setIsSelect(1);
                        toy.setF01IsNotice(true);
                        // The last addToy argument is the negation of the UUID-device check for
                        // this toy's uuid and address.
                        boolean bMacAdapter = UuidDevice.isUuidDevice(toy.getUuid(), toy.getAddress());
                        btWork.addToy(false, toy, true, !bMacAdapter);
                        MyApplication.toyAdded = true;
                        MyApplication.reportScanMessagesToService();
                        // Toys without a real device type are logged as 'unknown' with version -1.
                        if (toy.isRealDeviceType()) {
                            LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeSix, toy.getType(), toy.getDeviceTypeMac(toy.getDeviceType()),
                                    toy.getVersion(), toy.getBattery(), null, null, null, null, null);
                        } else {
                            LogManagerImpl.getInstance().logToyEvent(SocketIoUtil.socketCodeSix, "unknown", toy.getDeviceTypeMac(toy.getDeviceType()),
                                    -1, toy.getBattery(), null, null, null, null, null);
                        }
                    }
                }
            } else {
                InitUtils.addScannedToy(toy);
            }
        }
        // Copied into final locals so the anonymous map initializer can read them.
        final int addedCount = selectedToyCount;
        final String addedTypes = sNow;
        trackEvent("toy_add", new HashMap<String, String>() {
            {
                // count is 'selected#total'; for example, 2 selected with 3 toys in BtWork gives
                // '2#3'. type keeps its trailing '#'.
                put("count", addedCount + "#" + btWork.getToys().size());
                put("type", "" + addedTypes);
            }
        });
        // postSetInfo runs when any toy was found, selected or not.
        if (foundToys.size() > 0) {
            devicesFragment.mainActivity.app.postSetInfo();
        }
        //清除扫描结果
        btWork.resetScan();
        app.toyStatusChanged = false;
        // The trailing '#' is stripped for this log, so 'A#B#' is logged as 'A#B'.
        if(!WearUtils.isNullOrEmpty(sNow) && sNow.endsWith("#")) {
            LogUtils.logCode("B0007", sNow.substring(0, sNow.length() - 1));
        }
        LogUtils.logCode("B0008", "");
        LogManagerImpl.getInstance().sendLog(SocketIoUtil.socketCodeSixteen, "end search toy");
        // The parent shows the existing-devices view when BtWork holds any toy after the adds, and
        // the add-devices view otherwise.
        if (btWork.getToys().size() > 0) {
            devicesFragment.showExistDevices();
        } else {
            devicesFragment.showAddDevices();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("isSearch", false);
        // Listeners receive isSearch=false first, then a toy list update.
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateSearchingStateEvent, map);
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateToyListEvent, null);
    }

    // Posts refreshToyStatus to the main activity's UI thread, so callers on any thread can use
    // it.
    public final void refreshToyStatusOnUi(final String toyAddress, final Map map) {
        devicesFragment.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshToyStatus(map, toyAddress);
            }
        });
    }

    // Redraws the list and broadcasts the map, which may be null, with the search-list event. It
    // plays the QuackUtil sound only when a scanned toy exists at this address and is a J01 toy.
    private void refreshToyStatus(Map map, String toyAddress) {
        toyAdapter.notifyDataSetChanged();
        ToyStatusUtil.getInstance().broadcastStatus(ToyStatusUtil.updateSearchListEvent, map);
        if (btWork.getScannedToy(toyAddress) != null
                && btWork.getScannedToy(toyAddress).isJ01Toy()) {
            QuackUtil.getInstance().play();
        }
    }

    // Static entry point that forwards to the given fragment's refreshToyStatusOnUi; fragment must
    // not be null.
    public static void notifyToyStatus(SearchDevicesFragment fragment, String address, Map map) {
        fragment.refreshToyStatusOnUi(address, map);
    }

    // Static entry point that ends the given fragment's search through finishSearch.
    public static void stopSearchOf(SearchDevicesFragment fragment) {
        fragment.finishSearch();
    }

}
