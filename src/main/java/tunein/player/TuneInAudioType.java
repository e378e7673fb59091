package tunein.player;

/**
 * What an audio session plays. Sessions carry it as its ordinal.
 */
public enum TuneInAudioType {
    None,
    Station,
    CustomUrl,
    Recording
}
