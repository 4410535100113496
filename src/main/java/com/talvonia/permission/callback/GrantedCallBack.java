/*
 * Called from SmgPermission, either within request() or from the permission result.
 */
package com.talvonia.permission.callback;

/**
 * Told when every requested permission is granted.
 */
public interface GrantedCallBack {
    void granted();
}
