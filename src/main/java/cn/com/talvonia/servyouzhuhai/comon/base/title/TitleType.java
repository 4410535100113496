/*
 * Chooses how TitleManager reads a button's groupId. Any value other than TEXT is treated as an
 * icon.
 */
package cn.com.talvonia.servyouzhuhai.comon.base.title;

/**
 * A title-bar menu button shows an icon (IMG, a drawable res) or a text (TEXT, a string res).
 */
public enum TitleType {
    IMG, TEXT
}
