package dralalio.launcher.icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * An entry of the icon pack list: an installed pack app, or a built-in entry whose package name
 * is wrapped in tildes ("~none~", "~dots~", "~reset~"). Java, so callers may use both
 * {@code packageName} and {@code getPackageName()}.
 */
public class IconPackItem implements IconPack {
    private final String title;
    private final String packageName;
    private final boolean installed;
    private final Resources resources;

    public IconPackItem(String title, String packageName, boolean installed) {
        this.title = title;
        this.packageName = packageName;
        this.installed = installed;
        this.resources = null;
    }

    /** An installed pack chosen for one icon; [resources] are the pack's own. */
    public IconPackItem(Context context, Resources resources, String packageName) {
        this.title = loadLabel(context, packageName);
        this.packageName = packageName;
        this.installed = true;
        this.resources = resources;
    }

    static String loadLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return title;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        return installed;
    }

    /** The pack's resources when it was built for one icon, else null. */
    public Resources getResources() {
        return resources;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IconPackItem && ((IconPackItem) o).packageName.equals(packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return title + " (" + packageName + ")";
    }
}
