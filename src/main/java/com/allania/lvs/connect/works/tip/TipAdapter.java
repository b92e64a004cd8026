/*
 * Supplies list rows built from TipSetting level settings, with two settings in each row as a left
 * and a right half. getView reuses or inflates a row and takes settings 2*position and
 * 2*position+1. Each half shows its token range, its seconds, a level icon from levelV and a
 * function icon chosen from the R and P levels. When there is an odd number of settings, the right
 * half of the last row is left blank. Row views are cached in a ViewHolder stored as the row's
 * tag.
 */
package com.allania.lvs.connect.works.tip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.TipSetting;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.List;

public class TipAdapter extends BaseAdapter {
    public TipActivity activity;
    public LayoutInflater inflater = null;

    public List<TipSetting.DataBean.LevelSettingsBean> items = new ArrayList<>();

    public TipAdapter(TipActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public TipSetting.DataBean.LevelSettingsBean getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the caller's list itself rather than a copy. A null argument clears the list held now,
     * which can be a list a caller passed in earlier.
     */
    public void setItems(List<TipSetting.DataBean.LevelSettingsBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Rotation takes priority over pump: levelR 2 with levelP 3 shows rotation, and both at or
     * below 0 (for example -1 for a missing value) leave the icon hidden.
     */
    public final void updateFunctionIcon(ImageView view, String toyType, int levelR, int levelP) {
        view.setVisibility(View.INVISIBLE);

        if (levelR > 0) {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.mipmap.rotation);
        } else if (levelP > 0) {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.mipmap.pump);
        }
    }



    /**
     * Only levels 1 to 4 have icons; any other value, such as the -1 used for blank halves, hides
     * the view but keeps its space.
     */
    public final void setLevelIcon(ImageView view, int level) {
        view.setVisibility(View.VISIBLE);
        if (level == 1) {
            view.setBackgroundResource(R.mipmap.level_1);
        } else if (level == 2) {
            view.setBackgroundResource(R.mipmap.level_2);
        } else if (level == 3) {
            view.setBackgroundResource(R.mipmap.level_3);
        } else if (level == 4) {
            view.setBackgroundResource(R.mipmap.level_4);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public final void bindText(TextView textView, String text) {
        textView.setText(text);
    }

    // Each row shows two level settings side by side
    @Override
    public int getCount() {
        // Rounds up half the item count: 5 items give 2 + 1 = 3 rows, 4 give 2, and 0 give 0.
        return items.size() / 2 + items.size() % 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_tip_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // A single row hides its divider.
        if (getCount() == 1) {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        TipSetting.DataBean.LevelSettingsBean leftBean = getItem(position * 2);
        bindText(viewHolder.areaLeft, leftBean.getToken1() + "~" + leftBean.getToken2());
        bindText(viewHolder.secondLeft, leftBean.getTime() + "sec");
        setLevelIcon(viewHolder.levelLeft, Integer.valueOf(leftBean.getLevelV()));
        // An empty R or P string becomes -1, which updateFunctionIcon treats as absent.
        int levelR = WearUtils.isEmpty(leftBean.getLevelR()) ? -1 : Integer.valueOf(leftBean.getLevelR());
        int levelP = WearUtils.isEmpty(leftBean.getLevelP()) ? -1 : Integer.valueOf(leftBean.getLevelP());
        updateFunctionIcon(viewHolder.funcLeft, leftBean.getToytype(), levelR, levelP);
        // With an odd count, the last row has no right item: for 5 items, row 2 equals 5/2, and
        // index 5 would be out of range, so the right half is cleared. Clearing also matters
        // because recycled rows still hold old content.
        if (items.size() % 2 > 0 && position == items.size() / 2) {
            bindText(viewHolder.areaRight, "");
            bindText(viewHolder.secondRight, "");
            setLevelIcon(viewHolder.levelRight, -1);
            updateFunctionIcon(viewHolder.funcRight, null, -1, -1);
        } else {
            TipSetting.DataBean.LevelSettingsBean rightBean = getItem(position * 2 + 1);
            bindText(viewHolder.areaRight, rightBean.getToken1() + "~" + rightBean.getToken2());
            bindText(viewHolder.secondRight, rightBean.getTime() + "sec");
            setLevelIcon(viewHolder.levelRight, Integer.valueOf(rightBean.getLevelV()));
            levelR = WearUtils.isEmpty(rightBean.getLevelR()) ? -1 : Integer.valueOf(rightBean.getLevelR());
            levelP = WearUtils.isEmpty(rightBean.getLevelP()) ? -1 : Integer.valueOf(rightBean.getLevelP());
            updateFunctionIcon(viewHolder.funcRight, rightBean.getToytype(), levelR, levelP);
        }
        return view;
    }

    public static class ViewHolder {

        public TextView areaLeft;
        public TextView secondLeft;
        public ImageView levelLeft;
        public ImageView funcLeft;

        public View divider;

        public TextView areaRight;
        public TextView secondRight;
        public ImageView levelRight;
        public ImageView funcRight;


        public ViewHolder(View v) {
            // Both halves use the same child ids, so each lookup is scoped to its own container to
            // get the right half's views.
            View leftLayout = v.findViewById(R.id.tip_item_layout_left);
            areaLeft = leftLayout.findViewById(R.id.tv_tip_area);
            secondLeft = leftLayout.findViewById(R.id.tv_tip_second);
            levelLeft = leftLayout.findViewById(R.id.tv_tip_level);
            funcLeft = leftLayout.findViewById(R.id.tv_tip_func);

            divider = v.findViewById(R.id.v_line);

            View rightLayout = v.findViewById(R.id.tip_item_layout_right);
            areaRight = rightLayout.findViewById(R.id.tv_tip_area);
            secondRight = rightLayout.findViewById(R.id.tv_tip_second);
            levelRight = rightLayout.findViewById(R.id.tv_tip_level);
            funcRight = rightLayout.findViewById(R.id.tv_tip_func);
        }
    }
}
