/*
 * A RecyclerView adapter with swipeable rows for a list of tip level settings, each showing its
 * amount range, reaction time, vibration icon and level number. The list passed in is held by
 * reference, so changes to it show after a notify call. Delete and edit taps are not handled here:
 * they post events on the default EventBus carrying the setting, plus the position for edit, for a
 * subscriber to act on. The amount text is shrunk until it fits a fixed width.
 */
package com.allania.lvs.connect.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.DeleteTipsSettingEvent;
import com.allania.lvs.connect.bean.SettingTipBeanEvent;
import com.allania.lvs.connect.bean.TipsLevelSettingBean;
import com.allania.lvs.connect.util.WearUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TipsSettingAdapter extends RecyclerSwipeAdapter<TipsSettingAdapter.ViewHolder> {

    public Context context;
    /**
     * Indexed directly by onBindViewHolder and sized by getItemCount, with no copy taken.
     */
    public List<TipsLevelSettingBean> levelSettings;

    public TipsSettingAdapter(Context context, List<TipsLevelSettingBean> levelSettings) {
        this.context = context;
        this.levelSettings = levelSettings;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which the swipe library uses to find the
        // swipeable part of the row.
        return R.id.swipe_layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself while layout params still
        // come from the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tip_level, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        TipsLevelSettingBean levelSetting = levelSettings.get(position);
        String showContent;
        // When WearUtils.isInteger accepts the amount it is printed through an int cast, so 10.0
        // shows as "10"; otherwise the raw value is used, e.g. start 10.0 and end 25.5 give
        // "10-25.5".
        if (WearUtils.isInteger(levelSetting.getStartAmount())) {
            showContent = (int) levelSetting.getStartAmount() + "-";
        } else {
            showContent = levelSetting.getStartAmount() + "-";
        }
        if (WearUtils.isInteger(levelSetting.getEndAmount())) {
            showContent += (int) levelSetting.getEndAmount();
        } else {
            showContent += levelSetting.getEndAmount();
        }

        //tvTokens自适应
        float showSizeMax = context.getResources().getDimension(R.dimen.text_size_dp);
        float maxWidth = context.getResources().getDimension(R.dimen.size_dp);

        // Starts each bind at the largest size in pixels, which getDimension already returns.
        holder.tvTokens.setTextSize(TypedValue.COMPLEX_UNIT_PX, showSizeMax);
        TextPaint paint = holder.tvTokens.getPaint();
        int mText = (int) paint.measureText(showContent);
        // Each pass sets the paint to the current size, re-measures, then shrinks by 1 px,
        // stopping once the text is narrower than maxWidth. Since k rises as the size falls, a 40
        // px start allows at most 20 passes, sizes 40 down to 21.
        for (int k = 0; k < showSizeMax && !(maxWidth > mText); k++) {
            paint.setTextSize(showSizeMax);
            mText = (int) paint.measureText(showContent);
            showSizeMax--;
        }

        holder.tvTokens.setText(showContent);
        holder.tvSec.setText("" + levelSetting.getReactionTime());
        // The listener captures this row's levelSetting, so the event carries the item bound at
        // this bind.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new DeleteTipsSettingEvent(levelSetting));
            }
        });
        // Any vibration value outside 1 to 4 keeps this low-level icon.
        int ivRes = R.mipmap.reaction_level_low;
        int res = levelSetting.getVibration();
        switch (res) {
            case 1:
                ivRes = R.mipmap.reaction_level_low;
                break;
            case 2:
                ivRes = R.mipmap.reaction_level_medium;
                break;
            case 3:
                ivRes = R.mipmap.reaction_level_high;
                break;
            case 4:
                ivRes = R.mipmap.reaction_level_ultra_high;
                break;
        }
        holder.ivVibration.setImageResource(ivRes);
        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position sent is the one captured at this bind.
                EventBus.getDefault().post(new SettingTipBeanEvent(levelSetting, position));
            }
        });
        // Levels are shown 1-based: position 0 gets the level string followed by 1.
        holder.tvLevel.setText(context.getString(R.string.level) + " " + (position + 1));
    }

    @Override
    public int getItemCount() {
        return levelSettings.size();
    }

    /**
     * Fields are bound by ButterKnife after super stores the item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_delete)
        public TextView tvDelete;
        @BindView(R.id.layout_back)
        public LinearLayout layoutBack;
        @BindView(R.id.tv_tokens)
        public TextView tvTokens;
        @BindView(R.id.tv_sec)
        public TextView tvSec;
        @BindView(R.id.iv_vibration)
        public ImageView ivVibration;
        @BindView(R.id.tv_edit)
        public TextView tvEdit;
        @BindView(R.id.tv_level)
        public TextView tvLevel;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
