package com.neusoft.snap;

import static org.junit.Assert.assertTrue;

import com.neusoft.snap.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOpensMainTab() throws Exception {
        assertTrue(AppHarness.login("zhangsan", "123456") instanceof MainTabActivity);
    }
}
