// Stand-in for the Umeng push register callback: told the registration id once push is enabled.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
