/*
 * Describes a download: source URL, destination directory, file name, and the status codes shared
 * by the download classes.
 */
package download.info;

public class DownloadInfo {

    public static final int STATUS_READY = 0;

    public static final int STATUS_DOWNLOADING = 1;

    public static final int STATUS_COMPLETE = 4;

    public static final int STATUS_ERROR = 5;

    /**
     * url, path and fileName start empty rather than null, and getFileName and setBaseName call
     * methods on them.
     */
    String url = "";

    String path = "";

    String fileName = "";
    String description;
    int status;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public int getStatus() {
        return status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Size is not stored: getSize returns 0 and setSize ignores its argument.
     */
    public long getSize() {
        return 0;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(long size) {
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        if (!fileName.equals("")) {
            return fileName;
        } else {
            int index = url.lastIndexOf("/") + 1;
            return url.substring(index);
        }

    }

    /**
     * Keeps the URL's extension from its last dot, so the url must be set first: base update with
     * url .../app.apk gives update.apk.
     */
    public void setBaseName(String name) {
        fileName = name + url.substring(url.lastIndexOf("."));
    }

}
