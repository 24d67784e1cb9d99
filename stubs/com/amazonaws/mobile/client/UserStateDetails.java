// Stand-in for the AWS Mobile Client: UserStateDetails, the signed-in state initialize() reports.
package com.amazonaws.mobile.client;

public class UserStateDetails {
}
