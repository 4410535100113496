/*
 * The top-level holder of the entry list, whose items are VATDeclareContentBean.
 */
package cn.com.talvonia.servyouzhuhai.comon.operations.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The configured web entries (asset vatdeclareoperations.json or the server's copy).
 */
public class VATDeclareRequestBean implements Serializable {
    /**
     * Never initialised here, so check it for null before iterating.
     */
    private List<VATDeclareContentBean> dataList;

    public List<VATDeclareContentBean> getDataList() {
        return dataList;
    }
}
