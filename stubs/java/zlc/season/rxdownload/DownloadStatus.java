// Stand-in for the RxDownload library (zlc.season.rxdownload), which is not served here: the progress
// of a download, the bytes written so far out of the whole.
package zlc.season.rxdownload;

import java.util.Locale;

public class DownloadStatus {
    private final long downloaded, total;

    DownloadStatus(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }

    /** As 42.50%; the whole is unknown (no Content-Length) until the end, when it is 100.00%. */
    public String getPercent() {
        return String.format(Locale.US, "%.2f%%", total > 0 ? downloaded * 100.0 / total : 0.0);
    }
}
