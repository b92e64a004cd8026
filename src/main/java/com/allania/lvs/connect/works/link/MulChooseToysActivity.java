/*
 * Builds a multi-choice list from a snapshot of the toys that application.getBtWork() returns and
 * ticks each toy whose device id is in the incoming comma list. On leaving, the ticked rows are
 * turned back into a comma list in list order. Row positions index the toys list directly, so the
 * list and the adapter must be built in the same order.
 */
package com.allania.lvs.connect.works.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allania.lvs.connect.BaseActivity;
import com.allania.lvs.connect.R;
import com.allania.lvs.connect.bean.Toy;
import com.allania.lvs.connect.util.WearUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user tick the toys of a control link. Started for result by ControlLinkFragment with
 * extra "choose_toys_keys_split" (comma-separated device ids, pre-ticked); on leaving (back or
 * toolbar back) it returns RESULT_OK with the ticked device ids under the same key.
 */
public class MulChooseToysActivity extends BaseActivity {
    public static final String KEY_TOYS = "choose_toys_keys_split";

    @BindView(R.id.toys_list)
    public ListView toysList;

    private final List<Toy> toys = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_toys);
        ButterKnife.bind(this);

        String chosen = getIntent().getStringExtra(KEY_TOYS);
        // Ids are compared exactly, without trimming, so "a, b" leaves the toy with id "b"
        // unticked; a missing or empty extra ticks nothing.
        List<String> chosenIds = WearUtils.isEmpty(chosen) ? new ArrayList<String>() : Arrays.asList(chosen.split(","));

        // Copied once here, so toys that appear later do not show until the screen is opened
        // again; finishWithChoice reads row positions against this copy.
        toys.addAll(application.getBtWork().getToys());
        List<String> names = new ArrayList<>();
        for (Toy toy : toys) {
            String name = toy.getName();
            if (!WearUtils.isEmpty(toy.getReName())) {
                name += " (" + toy.getReName() + ")";
            }
            names.add(name);
        }
        toysList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        toysList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < toys.size(); i++) {
            toysList.setItemChecked(i, chosenIds.contains(toys.get(i).getDeviceId()));
        }

        View back = findViewById(R.id.toolbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithChoice();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finishWithChoice();
    }

    private void finishWithChoice() {
        StringBuilder ids = new StringBuilder();
        // Ids are joined in list order with no trailing comma: rows 0 and 2 ticked give "id0,id2".
        // With nothing ticked the result is an empty string, still sent with RESULT_OK.
        for (int i = 0; i < toys.size(); i++) {
            if (toysList.isItemChecked(i)) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(toys.get(i).getDeviceId());
            }
        }
        Intent data = new Intent();
        data.putExtra(KEY_TOYS, ids.toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
