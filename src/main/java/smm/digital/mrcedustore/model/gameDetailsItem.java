/*
 * Holds the details of one item: program and category ids and names, title, level, description,
 * icon and apk paths, package name, version code and an action code. It implements Serializable so
 * it can go through Java serialization. Most values are set by the constructor. The icon path,
 * title, level, apk path and package name can be replaced later through setters. The download type
 * is not part of the constructor, so it stays null until setDownloadType is called.
 */
package smm.digital.mrcedustore.model;

import java.io.Serializable;

public class gameDetailsItem implements Serializable {
    int program_id;
    int category_id;
    int action;
    /**
     * Not set by the constructor, so it is null until setDownloadType is called.
     */
    String downloadType;
    String iconPath;
    String title;
    String level;
    String apkPath;
    String package_name;
    String category;
    /**
     * A long, unlike the int ids.
     */
    long version_code;
    String description;
    /**
     * The parameter order differs from the field order: description comes first and category_id
     * comes before program_id, so callers passing two ints in the wrong order get no compile
     * error.
     */
    public gameDetailsItem(String description, int category_id, int program_id, String iconPath, String title, String level, String apkPath, String category, String package_name, long version_code,int action) {
        this.iconPath = iconPath;
        this.title = title;
        this.level = level;
        this.apkPath = apkPath;
        this.category=category;
        this.package_name=package_name;
        this.version_code=version_code;
        this.program_id=program_id;
        this.category_id=category_id;
        this.description=description;
        this.action=action;
    }
    public int getAction() {
        return action;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public String getCategory() {
        return category;
    }

    public int getCategory_id() {
        return category_id;
    }

    public int getProgram_id() {
        return program_id;
    }

    public long getVersion_code() {
        return version_code;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getTitle() {
        return title;
    }

    public String getLevel() {
        return level;
    }

    public String getApkPath() {
        return apkPath;
    }
    public String getPackage_name() {
        return package_name;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }
    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }


}
