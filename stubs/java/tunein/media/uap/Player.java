/**
 * Stand-in for the native audio engine (UAP) player, built on a buffer directory, a recording
 * directory and a buffer size. As the native engine does, it keeps the recordings of its recording
 * directory: each is an audio file with a metadata file "<id>.rec" beside it (a properties file
 * with the keys file, guideId, title, subtitle, duration in seconds, size in bytes and created in
 * ms since the epoch). It makes no sound.
 */
package tunein.media.uap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Player {
    private static final String METADATA_SUFFIX = ".rec";

    private final String mBufferPath;
    private final File mRecordingDir;
    private final int mBufferSize;

    public Player(String bufferPath, String recordingPath, int bufferSize) {
        mBufferPath = bufferPath;
        mRecordingDir = new File(recordingPath);
        mBufferSize = bufferSize;
    }

    private File getMetadataFile(String recordingId) {
        return new File(mRecordingDir, recordingId + METADATA_SUFFIX);
    }

    private Recording readRecording(File metadataFile) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(metadataFile)) {
            properties.load(in);
        }
        String name = metadataFile.getName();
        String recordingId = name.substring(0, name.length() - METADATA_SUFFIX.length());
        Metadata metadata = new Metadata(properties.getProperty("guideId"), properties.getProperty("title"),
                properties.getProperty("subtitle"));
        return new Recording(recordingId,
                new File(mRecordingDir, properties.getProperty("file", "")).getAbsolutePath(),
                metadata,
                Integer.parseInt(properties.getProperty("duration", "0")),
                Integer.parseInt(properties.getProperty("size", "0")),
                Long.parseLong(properties.getProperty("created", "0")));
    }

    /**
     * The recordings of the recording directory; none when it holds none.
     */
    public Recording[] getRecordings() {
        File[] files = mRecordingDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(METADATA_SUFFIX);
            }
        });
        List<Recording> recordings = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                try {
                    recordings.add(readRecording(file));
                } catch (IOException | RuntimeException e) {
                    // An unreadable metadata file is not a recording.
                }
            }
        }
        return recordings.toArray(new Recording[0]);
    }

    /**
     * Deletes the recording's audio file and its metadata file; an unknown id does nothing.
     */
    public void deleteRecording(String recordingId) {
        File metadataFile = getMetadataFile(recordingId);
        if (!metadataFile.exists()) {
            return;
        }
        try {
            new File(readRecording(metadataFile).getFullPath()).delete();
        } catch (IOException | RuntimeException e) {
            // The metadata file goes in any case.
        }
        metadataFile.delete();
    }

    /**
     * Frees the native player; the stand-in holds nothing to free.
     */
    public void releaseWrapper() {
    }
}
