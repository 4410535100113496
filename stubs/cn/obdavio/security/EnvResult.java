package cn.obdavio.security;

/**
 * Stand-in for the native library libXD (cn.obdavio.security): one environment probe's result,
 * status 0 = unknown, 1 = suspicious value, 2 = ordinary value.
 */
public class EnvResult {
    public int status;
    public String value;

    public EnvResult(int status, String value) {
        this.status = status;
        this.value = value;
    }
}
