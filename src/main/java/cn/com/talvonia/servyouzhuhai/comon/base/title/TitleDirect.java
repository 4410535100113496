/*
 * Chooses which group a title-bar button joins. TitleManager puts any value other than RIGHT on
 * the left.
 */
package cn.com.talvonia.servyouzhuhai.comon.base.title;

/**
 * Side of the title bar a menu button sits on.
 */
public enum TitleDirect {
    LEFT, RIGHT
}
