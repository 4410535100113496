/*
 * Runnable that ends a running scan on its BleScanner by stopping the LE scan and cancelling
 * classic discovery.
 */
package cn.obdavio.sdk.wiiauth.util.dkble.BleManager;

final class StopScanTask implements Runnable {
	 final BleScanner scanner;

    StopScanTask(BleScanner scanner) {
        this.scanner = scanner;
    }

    @SuppressWarnings("deprecation")
	@Override
    public final void run() {
        // Checking the flag first means a second run, or a run after setScanEnabled(false), does
        // nothing.
        if (scanner.scanning) {
            scanner.scanning = false;
            scanner.adapter.stopLeScan(scanner.leScanCallback);
            scanner.adapter.cancelDiscovery();

            if (scanner.callback != null) {
                // the callback has no timeout hook to notify
            }
        }
    }
}
