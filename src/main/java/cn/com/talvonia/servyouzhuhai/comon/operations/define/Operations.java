/*
 * A single-method callback that OperationsManager.RunTask invokes on the caller's thread.
 */
package cn.com.talvonia.servyouzhuhai.comon.operations.define;

/**
 * A background operation run by OperationsManager.
 */
public interface Operations {
    void doOperations();
}
