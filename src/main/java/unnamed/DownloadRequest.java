package unnamed;

/**
 * One file to download for an episode: the video itself (kind 1) or an accompanying file such as
 * its thumbnail or a caption track (kind 0). All files of one episode share the episode id and
 * are stored under dirPath with the given file name.
 */
public class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int kind;
    private final int episodeId;
    private final String episodeName;
    private final boolean thirdParty;
    private final String quality;
    private final String deviceInfo;
    private final String telemetryName;

    public DownloadRequest(String url, String dirPath, String fileName, int kind, int episodeId,
                           String episodeName, boolean thirdParty, String quality, String deviceInfo,
                           String telemetryName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.kind = kind;
        this.episodeId = episodeId;
        this.episodeName = episodeName;
        this.thirdParty = thirdParty;
        this.quality = quality;
        this.deviceInfo = deviceInfo;
        this.telemetryName = telemetryName;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getKind() {
        return kind;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public boolean isThirdParty() {
        return thirdParty;
    }

    public String getQuality() {
        return quality;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getTelemetryName() {
        return telemetryName;
    }
}
