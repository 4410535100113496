/*
 * A process-wide singleton that runs an Operations on the caller's thread, synchronously; a null
 * operation is ignored.
 */
package cn.com.talvonia.servyouzhuhai.comon.operations;

import cn.com.talvonia.servyouzhuhai.comon.operations.define.Operations;

/**
 * Runs operations (e.g. refreshing the stored user after login).
 */
public class OperationsManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final OperationsManager instance = new OperationsManager();

    public static OperationsManager getInstance() {
        return instance;
    }

    public void RunTask(Operations operations) {
        if (operations != null) {
            operations.doOperations();
        }
    }
}
