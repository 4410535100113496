/*
 * Process-wide eager singleton holding list references between screens; the setter stores the
 * caller's list itself, so later changes to that list show through the getter, and the getters
 * return null until a list is stored.
 */
package cn.com.talvonia.servyouzhuhai.comon.manager;

import java.util.List;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.subbean.AuthorizeBean;
import cn.com.talvonia.servyouzhuhai.comon.user.bean.TaxCompanyBean;

/**
 * Hands lists from one screen to the next without putting them in an intent (screens are told
 * KEY_CACHE_LIST=true and read the list here).
 */
public class CacheListManager {

    private static final CacheListManager instance = new CacheListManager();

    private List<AuthorizeBean> authorizeList;
    private List<TaxCompanyBean> companys;

    public static CacheListManager getInstance() {
        return instance;
    }

    public void setAuthorizeList(List<AuthorizeBean> authorizeList) {
        // Overwrites any earlier list; storing null drops the reference.
        this.authorizeList = authorizeList;
    }

    public List<AuthorizeBean> getAuthorizeList() {
        return authorizeList;
    }

    public List<TaxCompanyBean> getCompanys() {
        return companys;
    }
}
