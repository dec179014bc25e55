/*
 * Hosts a single fragment whose class name arrives in the "fragmentClassFullName" intent extra. It
 * creates the fragment by reflection and places it over the whole content area, passing the intent
 * extras as its arguments. On back it broadcasts a ReturnFromH5Center UI event before finishing.
 */
package com.neusoft.snap.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;

public class CommonFragmentActivity extends NmafFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentClassName = getIntent().getStringExtra("fragmentClassFullName");
        if (CommonUtils.isNotBlank(fragmentClassName)) {
            try {
                // Reflection needs a public no-argument constructor. Any failure here or in the
                // transaction is only printed, which leaves the screen empty.
                Fragment f = (Fragment)Class.forName(fragmentClassName).newInstance();
                // After recreation the fragment manager restores the fragment under this tag, so
                // this check keeps a second copy from being added; the fresh instance is then
                // simply dropped.
                if (getSupportFragmentManager().findFragmentByTag(fragmentClassName) == null) {
					FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    f.setArguments(getIntent().getExtras());
                    t.add(android.R.id.content, f, fragmentClassName);

                    t.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UIEvent uiEvent = new UIEvent(UIEventType.ReturnFromH5Center);
        UIEventManager.getInstance().broadcast(uiEvent);
        finish();
    }
}
