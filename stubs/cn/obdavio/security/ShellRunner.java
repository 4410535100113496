package cn.obdavio.security;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.obdavio.sdk.wiiauth.AppContext;

/**
 * Stand-in for the native library libXD (cn.obdavio.security): answers the two shell commands the
 * SDK runs the way the device's shell would, "pm list package -3" from the package manager's
 * third-party packages and "cat FILE" from the file; anything else, or a failure, gives null.
 */
public final class ShellRunner {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public ShellRunner getInstance() {
            return INSTANCE;
        }
    }

    private static final ShellRunner INSTANCE = new ShellRunner();

    public static String exec(String cmd) {
        if ("pm list package -3".equals(cmd)) {
            if (AppContext.sdkContext == null) return null;
            StringBuilder out = new StringBuilder();
            for (PackageInfo info : AppContext.sdkContext.getPackageManager().getInstalledPackages(0)) {
                if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    out.append("package:").append(info.packageName).append('\n');
                }
            }
            return out.toString();
        }
        if (cmd.startsWith("cat ")) {
            try {
                return new String(Files.readAllBytes(Paths.get(cmd.substring(4).trim())), StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
