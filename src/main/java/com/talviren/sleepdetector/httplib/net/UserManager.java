/*
 * Holds the signed-in user in memory for the process, seeded from the most recently stored user
 * the first time it is requested.
 */
package com.talviren.sleepdetector.httplib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.dto.UserDto;

public class UserManager {
    private static UserManager INSTANCE = null;
    private UserDto userDto;

    private UserManager(Context context) {
        userDto = null;
        UserDao userDao = new UserDao(context);
        // If findLast returns null, the manager starts with no user.
        UserDto user = userDao.findLast();
        login(user);
    }

    /**
     * The first Context passed creates the instance; later calls ignore their argument and return
     * the same one.
     */
    public static UserManager getInstance(Context context) {
        if (null == INSTANCE) {
            INSTANCE = new UserManager(context);
        }
        return INSTANCE;
    }

    public void login(UserDto user) {
        this.userDto = user;
    }

    public void logout() {
        this.userDto = null;
    }

    public boolean isLogined() {
        if (userDto != null) {
            Log.i("20171017", "user: " + userDto.toString());
        }
        // Logged in means either a positive id with a non-empty token, or a non-empty thirdId and
        // thirdType; e.g. id 0 with a token and no third-party fields counts as logged out.
        if (userDto != null && userDto.getId() > 0 && !TextUtils.isEmpty(userDto.getToken())) {
            return true;
        }
        if (userDto != null && !TextUtils.isEmpty(userDto.getThirdId()) && !TextUtils.isEmpty(userDto.getThirdType())) {
            return true;
        }
        return false;
    }

    public UserDto getUserDto() {
        return userDto;
    }
}
