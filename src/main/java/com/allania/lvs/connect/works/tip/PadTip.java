/*
 * Drives the tablet tip screen: a three-slot tip ranking, a level list that scrolls itself back
 * and forth, and an owner notice that replaces the list. showRankList installs the adapter and
 * listeners, creates scrollHandler and starts scrolling, so the scroll-scheduling methods depend
 * on it having run first. Each scroll task moves the list 60 dp over 1500 ms unless a finger is
 * down. scheduleNextScroll then picks the next direction from whether the list is at its top or
 * bottom and posts again 1500 ms later. updateSettings and updateRank refresh the level list and
 * the rank slots from TipSetting and TipShowRank data.
 */
package com.allania.lvs.connect.works.tip;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.bean.TipShowRank;
import com.allania.lvs.connect.util.DensityUtils;
import com.allania.lvs.connect.util.WearUtils;

public class PadTip {
    @BindView(R.id.pad_tip_show_layout)
    LinearLayout padTipShowLayout;
    @BindView(R.id.pad_tip_show_listview)
    ListView padTipShowListview;
    @BindView(R.id.tv_tip_total_left)
    TextView tvTipTotalLeft;
    @BindView(R.id.tv_tip_name_left)
    TextView tvTipNameLeft;
    @BindView(R.id.tv_tip_total_mid)
    TextView tvTipTotalMid;
    @BindView(R.id.tv_tip_name_mid)
    TextView tvTipNameMid;
    @BindView(R.id.tv_tip_total_right)
    TextView tvTipTotalRight;
    @BindView(R.id.tv_tip_name_right)
    TextView tvTipNameRight;
    @BindView(R.id.pad_tip_name)
    TextView padTipName;
    @BindView(R.id.pad_tip_second)
    TextView padTipSecond;

    private TipActivity activity;
    public View layout;
    private int firstVisibleItem = 0;
    private int visibleItemCount = 0;
    private TipAdapter adapter;
    private String platform = "";
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP by the list's touch listener; while it is true,
     * scroll tasks skip the move but keep rescheduling.
     */
    private boolean userTouching = false;
    /**
     * The direction is kept while the list is between its ends and flips only on reaching the top
     * or the bottom.
     */
    private boolean scrollingDown = true;
    private Handler scrollHandler;

    /**
     * Binds the views inside pad_layout and fills all three rank slots with placeholders.
     */
    public PadTip(TipActivity activity) {
        this.activity = activity;
        layout = activity.findViewById(R.id.pad_layout);
        ButterKnife.bind(this, layout);
        adapter = new TipAdapter(activity);
        updateRank(null);
    }

    public void showRankList() {
        padTipShowLayout.setVisibility(View.GONE);
        padTipShowListview.setVisibility(View.VISIBLE);
        padTipShowListview.setDividerHeight(0);
        padTipShowListview.setAdapter(adapter);
        padTipShowListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() != view.getCount() - 1) {
                    view.getLastVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                PadTip.this.firstVisibleItem = firstVisibleItem;
                PadTip.this.visibleItemCount = visibleItemCount;
            }
        });

        padTipShowListview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        userTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        userTouching = false;
                        break;
                }
                // Returning false leaves the event to the ListView, so manual scrolling still
                // works.
                return false;
            }
        });

        // Created with no looper argument, so it is bound to the looper of the thread calling
        // showRankList; any message sent to it cancels both scroll tasks.
        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                scrollHandler.removeCallbacks(scrollDownTask);
                scrollHandler.removeCallbacks(scrollUpTask);
            }
        };

        updateSettings(WearUtils.app.tipSetting);

        scheduleScrollDown();

    }

    /**
     * The last visible item must be the final adapter position, and its view's bottom must lie
     * within the list height. getChildAt takes an on-screen index, hence last minus first: with
     * positions 5–9 visible, the bottom child is child 4.
     */
    public boolean isAtBottom(ListView list) {
        boolean isBottom = false;
        if (list.getLastVisiblePosition() == list.getCount() - 1) {
            final View bottomChildView = list.getChildAt(list.getLastVisiblePosition()
                    - list.getFirstVisiblePosition());
            isBottom = (bottomChildView != null && list.getHeight() >= bottomChildView.getBottom());
        }

        System.out.println("list.bottom" + isBottom);
        return isBottom;
    }

    /**
     * True only when position 0 is visible and its view's top edge sits exactly at 0.
     */
    public boolean isAtTop(ListView list) {
        boolean isTop = false;
        if (list != null && list.getFirstVisiblePosition() == 0) {
            final View topChildView = list.getChildAt(0);
            isTop = (topChildView != null && topChildView.getTop() == 0);
        }

        System.out.println("list.top" + isTop);
        return isTop;
    }

    private Runnable scrollDownTask = new Runnable() {
        @Override
        public void run() {
            if (!userTouching) {
                padTipShowListview.smoothScrollBy(DensityUtils.dp2px(activity, 60),1500);
            }

            // The next step is scheduled even while the user is touching, so scrolling resumes by
            // itself after the finger lifts.
            scheduleNextScroll();
        }
    };

    private Runnable scrollUpTask = new Runnable() {
        @Override
        public void run() {
            if (!userTouching) {
                padTipShowListview.smoothScrollBy(-DensityUtils.dp2px(activity, 60),1500);
            }

            scheduleNextScroll();
        }
    };

    /**
     * Clears pending tasks first so only one scroll chain runs, then starts scrolling down at
     * once.
     */
    public void scheduleScrollDown() {
        removeScrollCallbacks();

        scrollHandler.postDelayed(scrollDownTask, 0);
    }

    public void removeScrollCallbacks() {
        if (scrollHandler != null) {
            scrollHandler.removeCallbacks(scrollDownTask);
            scrollHandler.removeCallbacks(scrollUpTask);
        }
    }

    public void scheduleScrollUp() {
        removeScrollCallbacks();

        scrollHandler.postDelayed(scrollUpTask, 0);
    }

    public void stopAutoScroll() {
        removeScrollCallbacks();
    }

    /**
     * At the top the direction becomes down, and at the bottom it becomes up, with pending tasks
     * cleared in both cases; in between, the current direction continues. Top is tested first, so
     * a list short enough to be at both ends keeps posting down tasks.
     */
    public void scheduleNextScroll() {
        if (isAtTop(padTipShowListview)) {
            scrollingDown = true;
            removeScrollCallbacks();
            scrollHandler.postDelayed(scrollDownTask, 1500);
        } else if (isAtBottom(padTipShowListview)) {
            scrollingDown = false;
            removeScrollCallbacks();
            scrollHandler.postDelayed(scrollUpTask, 1500);
        } else {
            if (scrollingDown) {
                scrollHandler.postDelayed(scrollDownTask, 1500);
            } else {
                scrollHandler.postDelayed(scrollUpTask, 1500);
            }
        }
    }

    /**
     * Swaps the list for the owner notice; the seconds field shows all minus timeLeft, so all 30
     * and timeLeft 12 display 18.
     */
    public void showOwnerNotice(int timeLeft, int all) {
        padTipShowLayout.setVisibility(View.VISIBLE);
        padTipShowListview.setVisibility(View.GONE);

        String ownerName =  WearUtils.app.tipTimer.getUserName();
        padTipName.setText(String.format(activity.getString(R.string.tip_owner_notice), ownerName));
        padTipSecond.setText("" + (all - timeLeft));
    }

    /**
     * Slot 1 is the middle view, 2 the left and 3 the right; other positions are ignored. Names
     * over 16 characters are cut to 16 plus "...", and an empty name shows a total of 0 with the
     * slot's placeholder text.
     */
    private void setRankEntry(int pos, int total, String name){
        switch (pos) {
            case 2:
                if (!WearUtils.isEmpty(name)) {
                    tvTipTotalLeft.setText(total + "");
                    tvTipNameLeft.setText(name.length() > 16 ? name.substring(0, 16) + "..." : name);
                } else {
                    tvTipTotalLeft.setText("0");
                    tvTipNameLeft.setText(R.string.tip_rank_second);
                }
                break;
            case 1:
                if (!WearUtils.isEmpty(name)) {
                    tvTipTotalMid.setText(total + "");
                    tvTipNameMid.setText(name.length() > 16 ? name.substring(0, 16) + "..." : name);
                } else {
                    tvTipTotalMid.setText("0");
                    tvTipNameMid.setText(R.string.tip_rank_first);
                }
                break;
            case 3:
                if (!WearUtils.isEmpty(name)) {
                    tvTipTotalRight.setText(total + "");
                    tvTipNameRight.setText(name.length() > 16 ? name.substring(0, 16) + "..." : name);
                } else {
                    tvTipTotalRight.setText("0");
                    tvTipNameRight.setText(R.string.tip_rank_third);
                }
                break;
        }
    }

    /**
     * Null settings or data clear the adapter. A new non-empty platform resets the ranks only if a
     * different platform was already stored, so the first platform received never clears them.
     */
    public void updateSettings(TipSetting settingObj){
        if (settingObj != null && settingObj.getData() != null) {
            adapter.setItems(settingObj.getData().getLevelSettings());
            if (!WearUtils.isEmpty(settingObj.getData().getPlatform())){
                if (!WearUtils.isEmpty(platform) &&
                        !platform.equals(settingObj.getData().getPlatform())) {
                    updateRank(null);
                }
                platform = settingObj.getData().getPlatform();
            }

        } else {
            adapter.setItems(null);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Null input or a null list resets all three slots; otherwise only the ranks present are
     * written, and the other slots keep their earlier text.
     */
    public void updateRank(TipShowRank rankObj) {

        if (rankObj != null && rankObj.getUserRankList() != null) {
            for (TipShowRank.UserRankListBean data:rankObj.getUserRankList()) {
                setRankEntry(data.getRank(), data.getTotalTip(), data.getUserName());
            }
        } else {
            setRankEntry(3,0, null);
            setRankEntry(2,0, null);
            setRankEntry(1,0, null);
        }

    }
}
