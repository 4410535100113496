/*
 * Opens the system contact picker limited to phone entries and turns the chosen entry into a JSON
 * string with name and phone. getContact expects the result Intent from the request that
 * chooseContact started.
 */
package com.app.baseframework.web.nativefunction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从系统通讯录选择联系人
 */
public class Contact {

    public static void chooseContact(Activity activity, int requestCode) {
        // Picking from Phone.CONTENT_URI returns a phone data row, so the name and the number can
        // both be read from that one row.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return {"name":…,"phone":…}，取不到时为空对象
     */
    public static String getContact(Context context, Intent data) {
        JSONObject contact = new JSONObject();
        if (data == null || data.getData() == null) {
            // A cancelled pick or an Intent without a URI yields {}.
            return contact.toString();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // Only the first row is read; a null or empty cursor leaves the object empty.
            if (cursor != null && cursor.moveToFirst()) {
                // Columns follow the projection order: 0 is DISPLAY_NAME and 1 is NUMBER; put with
                // a null value leaves that key out.
                contact.put("name", cursor.getString(0));
                contact.put("phone", cursor.getString(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released even when put throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact.toString();
    }
}
