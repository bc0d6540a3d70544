package dralalio.launcher.icon;

/** Anything that names an icon pack package. Java, so implementers keep the packageName property. */
public interface IconPack {
    String getPackageName();
}
