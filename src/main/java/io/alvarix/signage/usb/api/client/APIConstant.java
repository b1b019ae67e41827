package io.alvarix.signage.usb.api.client;

public class APIConstant {
    private static final String API_PROTOCOL = "https://";
    private static final String API_HOST = "api.vendor.example";
    private static final String API_VERSION_BASE = "/api/v3/signage";

    /**
     * Protocol and host. The Java system property signage.api.base, when set, points them at
     * another server, such as the stand-in of stubs/ on this machine.
     */
    private static final String API_ORIGIN = System.getProperty("signage.api.base", API_PROTOCOL + API_HOST);

    /**
     * Every request URI is built on this base. The redirect URI leaves out the version path.
     */
    private static final String API_BASE_URL =  API_ORIGIN + API_VERSION_BASE;

    public static final String URI_REGISTER = API_BASE_URL + "/register";

    public static final String URI_REDIRECT_SIGNAGE = API_ORIGIN + "/redirect/signage/";

    /**
     * The what code passed with every API task. quitAllDownloadingBlock clears by this code.
     */
    public static final int THREAD_WHAT_API = 1;

}
