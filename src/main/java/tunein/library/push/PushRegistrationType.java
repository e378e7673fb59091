package tunein.library.push;

/**
 * Whether a push registration adds the device or removes it.
 */
public enum PushRegistrationType {
    Register,
    Unregister
}
