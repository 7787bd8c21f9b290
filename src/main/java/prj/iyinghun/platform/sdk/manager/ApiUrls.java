/*
 * Holds the fixed HTTPS endpoints the SDK talks to, as private static strings grouped in one
 * nested class: account calls (app init, user info and bind, login, register) on the oauth host,
 * payment calls (init, request, center and request pages, order info) on the pay host, and one
 * statistics report URL on a third host.
 */
package prj.iyinghun.platform.sdk.manager;

public final class ApiUrls {

    public final static class Endpoints {

        //线上地址
        private static String appInitUrl = "https://oauth.gamesdk.example/app/init";
        private static String userInfoUrl = "https://oauth.gamesdk.example/user/info";
        private static String userBindUrl = "https://oauth.gamesdk.example/user/bind";
        private static String payInitUrl = "https://pay.gamesdk.example/api/init";
        private static String payRequestUrl = "https://pay.gamesdk.example/api/request";
        private static String statReportUrl = "https://tj.gamesdk.example/fxapp";
        private static String payCenterUrl = "https://pay.gamesdk.example/pay/center";
        private static String payRequestPageUrl = "https://pay.gamesdk.example/pay/request";
        private static String orderInfoUrl = "https://pay.gamesdk.example/api/getOrderInfo";
        private static String loginUrl = "https://oauth.gamesdk.example/account/login";
        private static String registerUrl = "https://oauth.gamesdk.example/account/register";
    }
}
