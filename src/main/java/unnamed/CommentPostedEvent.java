package unnamed;

/**
 * EventBus event: a comment was posted on the episode with this id.
 */
public class CommentPostedEvent {

    private final String episodeId;

    public CommentPostedEvent(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getEpisodeId() {
        return episodeId;
    }
}
