/*
 * Looks up the holder's country or region on every change of the number and shows it in an
 * optional TextView. The certificate type comes from the screen through setCertTypeCode, and the
 * last number seen is kept so a change of type alone runs the lookup again. getCountryCode returns
 * the mapping code of the latest lookup.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools.filter.imps;

import android.widget.EditText;
import android.widget.TextView;

import cn.com.talvonia.servyouzhuhai.activity.certification.bean.CountryCodeBean;
import cn.com.talvonia.servyouzhuhai.comon.tools.CertificateUtil;
import cn.com.talvonia.servyouzhuhai.comon.tools.filter.define.IProcessFilter;

/**
 * Shows the holder's country or region that the certificate type and the typed number give.
 */
public class CountryFilter implements IProcessFilter {

    private final TextView countryView;
    /**
     * Null until setCertTypeCode is called, and passed to CertificateUtil.getCountry as it is.
     */
    private String certTypeCode;
    /**
     * Kept so setCertTypeCode can run the lookup again without a new text change.
     */
    private String lastNumber = "";
    /**
     * Before any lookup, getCountryCode therefore returns "".
     */
    private CountryCodeBean country = new CountryCodeBean("", "");

    public CountryFilter(TextView countryView) {
        this.countryView = countryView;
    }

    public void setCertTypeCode(String certTypeCode) {
        this.certTypeCode = certTypeCode;
        // Reruns the lookup with the stored number, so the shown country follows the new type at
        // once.
        onProcess(lastNumber);
    }

    public String getCountryCode() {
        return country.getMappingCode();
    }

    @Override
    public void onAttach(EditText editText) {
    }

    @Override
    public boolean onProcess(String content) {
        // A null number is stored and looked up as "".
        lastNumber = content == null ? "" : content;
        country = CertificateUtil.getCountry(certTypeCode, lastNumber);
        if (countryView != null) {
            countryView.setText(country.getMappingInfo());
        }
        // The number passes only when the lookup found a country, i.e. its mapping code is not
        // empty.
        return country.getMappingCode().length() > 0;
    }
}
