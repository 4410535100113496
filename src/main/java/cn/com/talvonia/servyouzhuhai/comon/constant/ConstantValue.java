/*
 * Keeps the app's addresses as mutable statics derived from one domain. Code that reads the fields
 * after initProConfigs sees the new domain, while values copied earlier keep the old one.
 */
package cn.com.talvonia.servyouzhuhai.comon.constant;

import cn.com.talvonia.servyouzhuhai.comon.tools.LocalStorageUtil;

/**
 * Server addresses and switches. The server domain comes from LocalStorageUtil's domain setting (the check-domain
 * reply or a test sets it); initProConfigs() rebuilds every address after it changes.
 */
public class ConstantValue {

    /** domain used until one is stored */
    public static final String DEFAULT_DOMAIN = "https://app.tax-service.example";

    /** the app backend's base address */
    public static String SERVER_ADDRESS;

    /** the tax-bureau web hall's base address */
    public static String BUREAU_NET_ADDRESS;

    /** the taxpayer-registration confirmation page */
    public static String CONFIRM_TAXPAYER;

    /** whether a session may switch between company and personal identity (from the check-domain reply) */
    public static boolean IS_COMPANY_PERSON_CAN_SWITCH = true;

    static {
        // Runs on the class's first use, so the addresses are set before any field is read.
        initProConfigs();
    }

    public static void initProConfigs() {
        String domain = LocalStorageUtil.getDomain(DEFAULT_DOMAIN);
        // A missing or blank stored domain falls back to the default.
        if (domain == null || domain.trim().isEmpty()) {
            domain = DEFAULT_DOMAIN;
        }
        domain = domain.trim();
        // Strips every trailing slash so the joins below use exactly one slash. A domain ending in
        // "//" loses both before "/sy-app" is appended.
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        SERVER_ADDRESS = domain + "/sy-app";
        BUREAU_NET_ADDRESS = domain;
        // Built from BUREAU_NET_ADDRESS, so it must be assigned after that field.
        CONFIRM_TAXPAYER = BUREAU_NET_ADDRESS + "/bsfwtweb/gggn/PageJump_initPage.do?target=nsrxxqr";
    }
}
