/*
 * Application subclass holding the Register that CustomsionPlugin uses to find controllers;
 * onCreate does not create it, so it stays null until setRegister runs.
 */
package com.weldetra.plugins.customsion;

import android.app.Application;

import com.weldetra.plugins.customsion.mvc.Register;

public class MyApplication extends Application {
    Register register;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public Register getRegister() {
        return register;
    }

    public void setRegister(Register register) {
        this.register = register;
    }
}
