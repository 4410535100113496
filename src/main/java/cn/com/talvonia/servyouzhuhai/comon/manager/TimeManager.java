/*
 * Eager singleton holding one long, 0 until first set; the value is stored exactly as given, so
 * the caller fixes its unit.
 */
package cn.com.talvonia.servyouzhuhai.comon.manager;

/**
 * Remembers when the real-name certification screens were opened (the SMS step reports the time spent).
 */
public class TimeManager {

    private static final TimeManager instance = new TimeManager();

    private long openPeopleDetail;

    public static TimeManager getInstance() {
        return instance;
    }

    public long getOpenPeopleDetail() {
        return openPeopleDetail;
    }

    public void setOpenPeopleDetail(long openPeopleDetail) {
        this.openPeopleDetail = openPeopleDetail;
    }
}
