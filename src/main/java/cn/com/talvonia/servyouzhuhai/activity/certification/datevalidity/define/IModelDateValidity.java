/*
 * Declares the model-side requests for the Zhima URL, the Zhima result, and the name–ID match
 * check.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define;

public interface IModelDateValidity {


    void requestZhimaUrlInfo(String bizNo, String bizCode);

    void requestZhimaResult();

    void requestCheckNameAndIdFit(String bizCode, String idNumber, String name);
}
