/*
 * Third-party variant that changes only the check-registration request name.
 */
package com.zendatro.account;

public class AccountParam3rd extends AccountParam {

    @Override
    public String getCheckRegParam() {
        return CHECK_REG_PARAM;
    }
}
