package com.zendatro.requestParam;

/**
 * Whether a stored file is shared with the device's members or private to its uploader's account.
 */
public enum FileEnum {
    SHAREDFILE, PRIVATEFILE
}
