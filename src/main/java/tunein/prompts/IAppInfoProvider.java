package tunein.prompts;

/**
 * Facts about the installed app that the ratings prompt needs.
 */
public interface IAppInfoProvider {
    /** When the app was last installed or updated, in milliseconds since the epoch. */
    long getUpdatedTime();
}
