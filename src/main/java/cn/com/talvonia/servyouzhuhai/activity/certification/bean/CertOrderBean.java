package cn.com.talvonia.servyouzhuhai.activity.certification.bean;

import java.io.Serializable;

/**
 * The order of a passed bank-card check, which the SMS confirmation completes.
 */
public class CertOrderBean implements Serializable {
    public String orderId;

    public String getOrderId() {
        return orderId;
    }
}
