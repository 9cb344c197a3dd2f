/*
 * Names eight IM command kinds as plain constants.
 */
package com.weldetra.plugins.customsion.im;

public enum Command {
    Chat,Room,Notify,Box,Friend,User,Ping,Receipt
}
