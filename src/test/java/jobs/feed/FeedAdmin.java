package jobs.feed;

/** The stand-in's admin call (FeedHandlers.ADMIN): what the service's staff would add ("kind", "item"). */
final class FeedAdmin {
    static final int ACTION = 9901;

    private FeedAdmin() {
    }
}
