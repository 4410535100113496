/*
 * Pins two utility rules. JsonUtil.getClazzByGson gives one object for a JSON object, a list for a
 * JSON array, and null for empty or malformed text. PattenUtil.isIdCard accepts an 18-character
 * number only with a matching check character (a lowercase x included), accepts a 15-digit number,
 * and rejects a 16-digit one.
 */
package com.app.baseframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class UtilRulesTest {

    static class Item {
        String title;
    }

    @Test
    public void getClazzByGsonGivesObjectListOrNull() {
        Item item = JsonUtil.getClazzByGson("{\"title\":\"a\"}", Item.class);
        assertEquals("a", item.title);
        List<Item> items = JsonUtil.getClazzByGson("[{\"title\":\"a\"},{\"title\":\"b\"}]", Item.class);
        assertEquals("b", items.get(1).title);
        assertNull(JsonUtil.getClazzByGson("", Item.class));
        assertNull(JsonUtil.getClazzByGson("{broken", Item.class));
    }

    @Test
    public void idCardNeedsItsCheckCode() {
        assertTrue(PattenUtil.isIdCard("11010519491231002x"));
        assertFalse(PattenUtil.isIdCard("110105194912310021"));
        assertTrue(PattenUtil.isIdCard("110105491231002"));
        assertFalse(PattenUtil.isIdCard("1101051949123100"));
    }
}
