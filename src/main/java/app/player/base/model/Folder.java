package app.player.base.model;

/**
 * A directory that holds media files of one type. The path has no trailing slash.
 */
public final class Folder {
    private final String name;
    private final String path;
    private final String type;
    private final int mediaCount;

    public Folder(String name, String path, String type, int mediaCount) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.mediaCount = mediaCount;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public int getMediaCount() {
        return mediaCount;
    }
}
