package lib.common.app.core.update;

/**
 * Stand-in for the maker's common app library (not served): what the back end says of updates, the
 * lowest version that may still run and where to get a newer one.
 */
public class AppUpdateInfo {

    private final int minVersionCode;
    private final String updateUrl;

    public AppUpdateInfo(int minVersionCode, String updateUrl) {
        this.minVersionCode = minVersionCode;
        this.updateUrl = updateUrl;
    }

    public boolean isUpdateRequired(int versionCode) {
        return versionCode < minVersionCode;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
