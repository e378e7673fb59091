package tunein.prompts;

/**
 * Opens the ratings prompt.
 */
public interface ILaunchPrompt {
    void buildLovePrompt();
}
