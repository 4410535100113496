package stub.backend;

import static stub.backend.Accounts.str;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the tax bureau's web-hall page that the app opens on the backend's host for the taxpayer-registration
 * confirmation (".../PageJump_initPage.do?target=nsrxxqr&lt=<login ticket>", ConstantValue.CONFIRM_TAXPAYER): it
 * shows the session's selected company with a form that posts qrbz=Y back to the same address, which stores the
 * confirmation (the company no longer awaits it). Other pages show only the site's name.
 */
public final class BureauPages {

    private BureauPages() {
    }

    static String answer(Map<String, String> params, AppBackend backend) {
        if (!"nsrxxqr".equals(params.get("target"))) {
            return "<html><body>广东省电子税务局</body></html>";
        }
        JsonObject session = Accounts.sessionOfTicket(backend, params.get("lt"));
        JsonObject company = session == null ? null : backend.find("companies", "qybdid", str(session, "qybdid"));
        if (company == null) {
            return "<html><body>登录已失效，请重新登录</body></html>";
        }
        if ("Y".equals(params.get("qrbz"))) {
            company.addProperty("needConfirm", false);
            return "<html><body>税务登记信息已确认</body></html>";
        }
        return "<html><body><p>" + str(company, "nsrmc") + "</p><form method=\"post\">"
                + "<input type=\"hidden\" name=\"qrbz\" value=\"Y\"><button>确认</button></form></body></html>";
    }
}
