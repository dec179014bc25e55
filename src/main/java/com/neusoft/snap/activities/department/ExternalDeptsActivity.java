/*
 * Keeps the department list screen as it is and changes only the request parameters, adding
 * type=outer to the department query.
 */
package com.neusoft.snap.activities.department;

import com.neusoft.nmaf.network.http.RequestParams;

/**
 * 外部单位列表: 与我的部门列表相同, 只列出外部单位
 */
public class ExternalDeptsActivity extends MyDeptListActivity {

    @Override
    protected RequestParams deptParams() {
        RequestParams params = new RequestParams();
        params.put("type", "outer");
        return params;
    }
}
