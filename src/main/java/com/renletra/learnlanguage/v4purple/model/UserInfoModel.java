/*
 * Holds only a user's user_id string.
 */
package com.renletra.learnlanguage.v4purple.model;

public class UserInfoModel {
    public String user_id;
}
