/*
 * Checks a list for emptiness, treating null as empty.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import java.util.List;

public class ListUtil {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
