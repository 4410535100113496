/*
 * Holds a searched term and the millisecond time SearchMainActivity stored it.
 */
package cn.com.talvonia.servyouzhuhai.activity.search.bean;

import java.io.Serializable;

/**
 * One search-history entry.
 */
public class HistoryItem implements Serializable {
    public String name;
    public long time;
}
