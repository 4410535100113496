package cn.com.talvonia.servyouzhuhai.activity.certification.datevalidity.define;

/**
 * Model calls that start the remote requests.
 */
public interface IModelDateValidity {


    void requestZhimaUrlInfo(String appAuthToken, String clientId);

    void requestZhimaResult();

    void requestCheckNameAndIdFit(String name, String id, String type);
}
