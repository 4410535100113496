// Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (not served by any registry):
// the push message fields the app reads.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public String custom;
}
