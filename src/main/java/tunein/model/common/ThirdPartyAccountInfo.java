package tunein.model.common;

/**
 * The third-party account a failed third-party login was attempted with.
 */
public class ThirdPartyAccountInfo {
}
