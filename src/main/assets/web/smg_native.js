// Page side of the native bridge ("android" object injected by X5WebUtil / WebUtil).
var SMGNativeJS = (function () {
    var seq = 0, callbacks = {}, registered = {};
    return {
        // SMGNativeJS.call("nativeGetAppVersion", {}, function (value, error) { ... })
        call: function (type, data, cb) {
            var id = "SMGJS_" + (++seq);
            callbacks[id] = cb;
            android.callNative(id, type, JSON.stringify(data || {}));
        },
        register: function (name, fn) { registered[name] = fn; },
        nativeCallback: function (callbackId, type, value, error) {
            var cb = callbacks[callbackId];
            delete callbacks[callbackId];
            if (cb) cb(value, error ? JSON.parse(error) : null);
        },
        nativeCallRegisteredJs: function (callId, name, param) {
            var fn = registered[name] || window[name];
            var result = fn ? fn(param) : "";
            android.jsCallback(callId, result == null ? "" : String(result));
        }
    };
})();
