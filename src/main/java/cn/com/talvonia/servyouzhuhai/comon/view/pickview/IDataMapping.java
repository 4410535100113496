/*
 * Pickers show getMappingInfo() as the row text and match the selection by it.
 */
package cn.com.talvonia.servyouzhuhai.comon.view.pickview;

/**
 * One choice of a picker: a code for the program and a text for the user.
 */
public interface IDataMapping {
    String getMappingCode();

    String getMappingInfo();
}
