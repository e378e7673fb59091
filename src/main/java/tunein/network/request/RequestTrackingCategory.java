package tunein.network.request;

/**
 * The kind of API call a request is, as named in its request metrics.
 */
public enum RequestTrackingCategory {
    ACCOUNT_VERIFY,
    BROWSE,
    BROWSE_MENU,
    BROWSE_ROOT,
    CHANGE_PASSWORD,
    DOWNLOAD,
    ECHO,
    ECHO_STREAM,
    EVENT_REPORT,
    FAVORITE_ADD,
    FLAG,
    GNOW_REGISTER,
    HOME,
    LEGACY_OPML,
    METRIC_REPORT,
    NOW_PLAYING_OPTIONS,
    PROFILE,
    PROFILE_ME,
    SEARCH,
    SUBSCRIPTION_LINK,
    SUBSCRIPTION_UNLINK,
    TUNE_DESCRIBE
}
