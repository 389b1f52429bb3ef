/*
 * Checks that BeanData.getUserInfo gives null while no profile is stored, then reads back a
 * profile saved as JSON under Contents.USER_INFO through SharedPreferencesUtils; Robolectric
 * supplies the Android preferences both sides use.
 */
package com.zendanor.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanor.app.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanDataTest {

    @Test
    public void savedProfileComesBackAndNothingSavedIsNull() {
        // This must run before setParam, because the saved profile stays for the rest of the test.
        assertNull(BeanData.getUserInfo());

        SharedPreferencesUtils.setParam(Contents.USER_INFO,
                "{\"userId\":7,\"phone\":\"13800000000\",\"roles\":[\"ROLE_MERCHANT\"],\"mId\":3}");
        UserInfo userInfo = BeanData.getUserInfo();

        assertEquals(Integer.valueOf(7), userInfo.getUserId());
        assertEquals("13800000000", userInfo.getPhone());
        assertEquals("ROLE_MERCHANT", userInfo.getRoles()[0]);
        assertEquals(Integer.valueOf(3), userInfo.getmId());
    }
}
