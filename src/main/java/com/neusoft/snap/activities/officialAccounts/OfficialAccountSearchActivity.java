/*
 * Lists every official account found by an earlier search, together with the search keyword. start
 * packs the accounts and keyword into the intent, and onCreate reads them back and hands both to
 * OfficialAccountAdapter.
 */
package com.neusoft.snap.activities.officialAccounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.adapter.OfficialAccountAdapter;
import com.neusoft.snap.vo.OfficialAccountsVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号搜索的全部结果
 */
public class OfficialAccountSearchActivity extends NmafFragmentActivity {

    public static void start(Context context, List<OfficialAccountsVO> accounts, String keyword) {
        // The list is copied into an ArrayList because a Serializable extra is needed, and the
        // List interface does not guarantee one.
        context.startActivity(new Intent(context, OfficialAccountSearchActivity.class)
                .putExtra("accounts", new ArrayList<>(accounts)).putExtra("searchStr", keyword));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_account_search);
        ((SnapTitleBar) findViewById(R.id.title_bar)).setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String keyword = getIntent().getStringExtra("searchStr");
        OfficialAccountAdapter adapter = new OfficialAccountAdapter(this, keyword);
        // The unchecked cast assumes the accounts extra was put there by start.
        adapter.setData((List<OfficialAccountsVO>) getIntent().getSerializableExtra("accounts"), false, keyword);
        ((ListView) findViewById(R.id.official_account_list)).setAdapter(adapter);
    }
}
