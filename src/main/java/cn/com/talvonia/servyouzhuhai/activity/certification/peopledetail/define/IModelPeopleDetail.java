package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define;

public interface IModelPeopleDetail {
    /**
     * Parameter names here, such as toString, describe nothing; implementers rely only on
     * position.
     */
    void requestCheckCertification(String name, String toString);

    void requestCheckCertificationOnly(String name, String toString);

    void requestCheckNameAndIdFit(String name, String identityType, String sex);

    void requestZhimaUrlInfo(String identity, String certId);

    void requestZhimaResult();
}
