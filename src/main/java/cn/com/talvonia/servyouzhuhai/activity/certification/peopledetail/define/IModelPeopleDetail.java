/*
 * Requests the people-detail controller hands to the model; the last three have the same
 * signatures as ModelDateValidityImp's, with idNumber before name.
 */
package cn.com.talvonia.servyouzhuhai.activity.certification.peopledetail.define;

public interface IModelPeopleDetail {
    void requestCheckCertification(String idNumber, String idType);

    void requestCheckCertificationOnly(String idNumber, String idType);

    void requestCheckNameAndIdFit(String bizCode, String idNumber, String name);

    void requestZhimaUrlInfo(String bizNo, String bizCode);

    void requestZhimaResult();
}
