/*
 * Carries one status report to a listener: status code, percent progress and file name. The url
 * constructor argument is not kept.
 */
package download;

public class DownloadResult {

    int status;
    int progress;
    String fileName;

    public DownloadResult(String url, int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

}
