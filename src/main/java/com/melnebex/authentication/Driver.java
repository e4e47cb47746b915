/*
 * Holds an immutable user id and password pair; Login reads both getters to build the JSON
 * credentials it posts.
 */
package com.melnebex.authentication;

/** The credentials a driver logs in with. */
public class Driver {
    private final String userId;
    private final String password;

    public Driver(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
