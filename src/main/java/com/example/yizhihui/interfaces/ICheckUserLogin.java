/*
 * Two-step login-check callback: cached user info first, then a success flag.
 */
package com.example.yizhihui.interfaces;

import com.example.yizhihui.entity.UserLoginEntity;

public interface ICheckUserLogin {
    void firstCheck(UserLoginEntity localUserInfo);

    void secondCheck(boolean success);
}
