package download;

/** Where a template's download stands. */
public enum DownloadState {
    Downloading, Downloaded, Failed
}
