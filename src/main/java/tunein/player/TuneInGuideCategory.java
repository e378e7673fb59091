package tunein.player;

/**
 * Category of a guide (OPML) item or catalog. OpmlItem sorts items by the order declared here.
 */
public enum TuneInGuideCategory {
    Unknown,
    None,
    NowPlaying,
    Schedule,
    Streams,
    Related,
    Wizard,
    Presets,
    Local,
    Recommended,
    Music,
    Talk,
    Sports,
    Language,
    Popular,
    Podcast,
    Settings,
    Accounts,
    NextStations,
    NextShows,
    Location,
    Station,
    Show,
    Unavailable,
    Alternate,
    LauchUrl,
    Recents,
    Search,
    Songs,
    Playlist,
    Library,
    Player
}
