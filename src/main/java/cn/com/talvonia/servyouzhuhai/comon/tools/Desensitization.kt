/*
 * Holds one masking rule, for mobile numbers.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools

/**
 * Masks personal data for display.
 */
object Desensitization {

    /**
     * An 11-digit mobile number with its middle four digits masked, e.g. 138****5678; other text unchanged.
     */
    fun formatedMobile(mobile: String?): String {
        // Only the length is checked, not the digits: null becomes "" and other lengths come back
        // unmasked.
        if (mobile == null || mobile.length != 11) {
            return mobile ?: ""
        }
        // Keeps characters 0-2 and 7-10 and masks 3-6.
        return mobile.substring(0, 3) + "****" + mobile.substring(7)
    }
}
