/*
 * Stand-in for the licence server, which is not rebuilt here: it always refuses.
 */
package licence;

public final class LicenceServer {
    private LicenceServer() {
    }

    public static boolean isLicensed(String packageName, String deviceId) {
        return false;
    }
}
