package com.jaltatia.collaboration.datagrid.api.user;

/**
 * The credentials used with a secure grid.
 */
public class UserInfo {

    private final String userName;
    private final String password;

    public UserInfo(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is never part of this text.
     */
    @Override
    public String toString() {
        return "UserInfo [userName = " + userName + " ]";
    }
}
