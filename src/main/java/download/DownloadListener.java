/*
 * Callback that receives each status report of a download as a DownloadResult.
 */
package download;

public interface DownloadListener {
    public void onResult(DownloadResult result);
}
