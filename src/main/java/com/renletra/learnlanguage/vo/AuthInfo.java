/*
 * Stores one signed-in user's account, display name, avatar and token data as a row of the
 * authInfo table through the xUtils ORM.
 */
package com.renletra.learnlanguage.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "authInfo")
public class AuthInfo {

    @Column(name = "account")
    public String account;
    @Column(name = "userName")
    public String userName;
    @Column(name = "avatar")
    public String avatar = "#";
    @Column(name = "expiresIn")
    public long expiresIn;
    @Column(name = "refreshToken")
    public String refreshToken;
    /**
     * The access token, not the account, is this row's key.
     */
    @Column(name = "accessToken", isId = true)
    public String accessToken;

}
