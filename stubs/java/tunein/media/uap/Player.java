/**
 * Stand-in for the native audio engine (UAP) player, built on a buffer directory (unused: it keeps
 * its buffer as a count), a recording directory and a buffer size (seconds). As the native engine
 * does, it keeps the recordings of its recording directory: each is an audio file with a metadata
 * file "<id>.rec" beside it (a properties file with the keys file, guideId, title, subtitle,
 * duration in seconds, size in bytes and created in ms since the epoch). It plays a stream as a
 * device would, but makes no sound: it fetches the stream from its URL (http or file, asking for
 * ICY metadata), takes the bitrate from the first MPEG audio frame, counts buffer and position from
 * the bytes and the bitrate, starts playing once the pre-buffer is filled, reports its states,
 * positions and stream titles to its listener (from its own threads), and records what it fetches
 * into the recording directory.
 */
package tunein.media.uap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Player {
    private static final String METADATA_SUFFIX = ".rec";

    public static final int STATE_STOPPED = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_ERROR = 5;

    /** How often the engine reports its position, in ms. */
    public static final int POSITION_INTERVAL_MS = 250;

    private static final int[] MPEG1_LAYER3_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /** How far into a stream the first MPEG frame header is looked for. */
    private static final int PROBE_SIZE = 8192;
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    /**
     * What the engine reports. Calls come from the engine's own threads.
     */
    public interface Listener {
        void onStateChanged(int state);

        void onPositionChanged();

        void onStreamTitle(String title);

        void onError(String message);
    }

    private final File mRecordingDir;
    private final int mBufferSize;

    private Listener mListener;
    private int mState = STATE_STOPPED;
    /** Counts the plays, so a thread of an earlier play reports nothing. */
    private int mGeneration;
    private long mPreBufferMs;
    private int mBitrate;
    private long mAudioBytes;
    private final ByteArrayOutputStream mProbe = new ByteArrayOutputStream();
    private long mContentLength = -1;
    private boolean mEnded;
    private long mPositionMs;
    private long mClockStartMs;
    private String mStreamTitle;
    private InputStream mInput;
    private Timer mTimer;
    private OutputStream mRecordingOut;
    private String mRecordingId;
    private long mRecordingBytes;
    private Metadata mRecordingMetadata;

    public Player(String bufferPath, String recordingPath, int bufferSize) {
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
     * Frees the native player: stops what it plays.
     */
    public void releaseWrapper() {
        stop();
    }

    // ---------------------------------------------------------------- playback

    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Plays the stream at the URL, starting once preBufferSeconds of it are fetched (or all of it,
     * if it is shorter). Stops what played before.
     */
    public void play(final String url, int preBufferSeconds) {
        stop();
        final int generation;
        synchronized (this) {
            generation = ++mGeneration;
            mPreBufferMs = preBufferSeconds * 1000L;
            mBitrate = 0;
            mProbe.reset();
            mAudioBytes = 0;
            mContentLength = -1;
            mEnded = false;
            mPositionMs = 0;
            mStreamTitle = null;
            setState(STATE_OPENING);
            mTimer = new Timer("uap-clock", true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tick(generation);
                }
            }, POSITION_INTERVAL_MS, POSITION_INTERVAL_MS);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, generation);
            }
        }, "uap-fetch");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void pause() {
        if (mState != STATE_PLAYING && mState != STATE_BUFFERING) {
            return;
        }
        setState(STATE_PAUSED);
    }

    public synchronized void resume() {
        if (mState != STATE_PAUSED) {
            return;
        }
        setState(STATE_BUFFERING);
        tick(mGeneration);
    }

    /**
     * Stops playing and fetching; a running recording is finished first.
     */
    public void stop() {
        InputStream input;
        synchronized (this) {
            stopRecording();
            mGeneration++;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            input = mInput;
            mInput = null;
            if (mState != STATE_STOPPED && mState != STATE_ERROR) {
                setState(STATE_STOPPED);
            }
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // The stream is gone either way.
            }
        }
    }

    /**
     * Moves to the position (ms), kept inside what is buffered.
     */
    public synchronized void seek(long positionMs) {
        if (mState == STATE_STOPPED || mState == STATE_ERROR || mBitrate == 0) {
            return;
        }
        mPositionMs = Math.max(getBufferStart(), Math.min(positionMs, getBufferEnd()));
        mClockStartMs = System.currentTimeMillis();
        if (mState == STATE_PLAYING && mPositionMs >= getBufferEnd() && !mEnded) {
            setState(STATE_BUFFERING);
        }
    }

    public synchronized int getState() {
        return mState;
    }

    /** Bitrate in kbit/s; 0 until known. */
    public synchronized int getBitrate() {
        return mBitrate;
    }

    /** Playback position in ms from the start of the stream. */
    public synchronized long getPosition() {
        long position = mPositionMs;
        if (mState == STATE_PLAYING) {
            position += System.currentTimeMillis() - mClockStartMs;
        }
        return Math.max(getBufferStart(), Math.min(position, getBufferEnd()));
    }

    /** How far the stream is fetched, in ms. */
    public synchronized long getBufferEnd() {
        return mBitrate == 0 ? 0 : mAudioBytes * 8 / mBitrate;
    }

    /** Where the buffer starts, in ms: it holds at most the buffer size. */
    public synchronized long getBufferStart() {
        return Math.max(0, getBufferEnd() - mBufferSize * 1000L);
    }

    /** Length of the stream in ms; 0 for a live stream. */
    public synchronized long getDuration() {
        return mContentLength <= 0 || mBitrate == 0 ? 0 : mContentLength * 8 / mBitrate;
    }

    private void setState(int state) {
        if (mState == STATE_PLAYING && state != STATE_PLAYING) {
            mPositionMs = getPosition();
        }
        if (state == STATE_PLAYING) {
            mClockStartMs = System.currentTimeMillis();
        }
        if (mState == state) {
            return;
        }
        mState = state;
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }

    private synchronized void tick(int generation) {
        if (generation != mGeneration) {
            return;
        }
        long position = getPosition();
        long bufferEnd = getBufferEnd();
        if (mState == STATE_OPENING && mBitrate > 0) {
            setState(STATE_BUFFERING);
        }
        if (mState == STATE_BUFFERING && mBitrate > 0 && (bufferEnd - position >= mPreBufferMs || mEnded)) {
            setState(STATE_PLAYING);
        } else if (mState == STATE_PLAYING && position >= bufferEnd) {
            if (mEnded) {
                stopAtEnd();
                return;
            }
            setState(STATE_BUFFERING);
        }
        if (mListener != null && mState != STATE_OPENING) {
            mListener.onPositionChanged();
        }
    }

    private void stopAtEnd() {
        stopRecording();
        mGeneration++;
        mTimer.cancel();
        mTimer = null;
        setState(STATE_STOPPED);
    }

    private synchronized void fail(int generation, String message) {
        if (generation != mGeneration) {
            return;
        }
        mGeneration++;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mState = STATE_ERROR;
        if (mListener != null) {
            mListener.onError(message);
        }
    }

    private void fetch(String url, int generation) {
        InputStream in;
        int metaInt;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Icy-MetaData", "1");
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) {
                    fail(generation, "HTTP " + code + " for " + url);
                    return;
                }
            }
            metaInt = parseInt(connection.getHeaderField("icy-metaint"));
            in = connection.getInputStream();
            synchronized (this) {
                if (generation != mGeneration) {
                    in.close();
                    return;
                }
                mInput = in;
                mContentLength = metaInt > 0 ? -1 : connection.getContentLengthLong();
            }
        } catch (IOException | RuntimeException e) {
            fail(generation, "Can't open " + url + ": " + e);
            return;
        }
        byte[] buffer = new byte[4096];
        int untilMetadata = metaInt;
        try {
            while (true) {
                int wanted = metaInt > 0 ? Math.min(buffer.length, untilMetadata) : buffer.length;
                int read = in.read(buffer, 0, wanted);
                if (read < 0) {
                    break;
                }
                if (!onAudio(generation, buffer, read)) {
                    return;
                }
                if (metaInt > 0) {
                    untilMetadata -= read;
                    if (untilMetadata == 0) {
                        readMetadata(in);
                        untilMetadata = metaInt;
                    }
                }
            }
        } catch (IOException e) {
            // The connection is lost (or closed by stop): what was fetched still plays.
        }
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
            if (mBitrate == 0) {
                fail(generation, "No audio in " + url);
                return;
            }
            mEnded = true;
            if (mContentLength > 0) {
                mContentLength = mAudioBytes;
            }
        }
    }

    private synchronized boolean onAudio(int generation, byte[] buffer, int length) {
        if (generation != mGeneration) {
            return false;
        }
        if (mBitrate == 0) {
            // The first frame header may come split over several reads.
            mProbe.write(buffer, 0, length);
            byte[] probe = mProbe.toByteArray();
            mBitrate = findBitrate(probe, probe.length);
            if (mBitrate == 0) {
                if (probe.length < PROBE_SIZE) {
                    return true;
                }
                fail(generation, "Not an MPEG audio stream");
                return false;
            }
            mProbe.reset();
            mAudioBytes += probe.length - length;
        }
        mAudioBytes += length;
        if (mRecordingOut != null) {
            try {
                mRecordingOut.write(buffer, 0, length);
                mRecordingBytes += length;
            } catch (IOException e) {
                stopRecording();
            }
        }
        return true;
    }

    private static int findBitrate(byte[] buffer, int length) {
        for (int i = 0; i + 2 < length; i++) {
            if ((buffer[i] & 0xFF) == 0xFF && (buffer[i + 1] & 0xFE) == 0xFA) {
                int index = (buffer[i + 2] & 0xF0) >> 4;
                if (index > 0 && index < MPEG1_LAYER3_BITRATES.length) {
                    return MPEG1_LAYER3_BITRATES[index];
                }
            }
        }
        return 0;
    }

    private void readMetadata(InputStream in) throws IOException {
        int length = in.read() * 16;
        if (length <= 0) {
            return;
        }
        byte[] metadata = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(metadata, read, length - read);
            if (n < 0) {
                throw new IOException("Stream ends in its metadata");
            }
            read += n;
        }
        Matcher matcher = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
        if (!matcher.find()) {
            return;
        }
        String title = matcher.group(1);
        synchronized (this) {
            if (title.equals(mStreamTitle)) {
                return;
            }
            mStreamTitle = title;
            if (mListener != null) {
                mListener.onStreamTitle(title);
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- recording

    public synchronized boolean isRecording() {
        return mRecordingOut != null;
    }

    /**
     * Records what is fetched from now on into the recording directory, with the metadata given.
     * False when nothing plays or a recording runs already.
     */
    public synchronized boolean startRecording(Metadata metadata) {
        if (mRecordingOut != null || mBitrate == 0 || mState == STATE_STOPPED || mState == STATE_ERROR) {
            return false;
        }
        String recordingId = "rec" + System.currentTimeMillis();
        try {
            mRecordingDir.mkdirs();
            mRecordingOut = new FileOutputStream(new File(mRecordingDir, recordingId + ".mp3"));
        } catch (IOException e) {
            return false;
        }
        mRecordingId = recordingId;
        mRecordingBytes = 0;
        mRecordingMetadata = metadata;
        return true;
    }

    /**
     * Finishes the recording and writes its metadata file; null when none runs.
     */
    public synchronized Recording stopRecording() {
        if (mRecordingOut == null) {
            return null;
        }
        Properties properties = new Properties();
        properties.setProperty("file", mRecordingId + ".mp3");
        setProperty(properties, "guideId", mRecordingMetadata.getPrimaryGuideId());
        setProperty(properties, "title", mRecordingMetadata.getPrimaryTitle());
        setProperty(properties, "subtitle", mRecordingMetadata.getSecondaryTitle());
        properties.setProperty("duration", String.valueOf(mRecordingBytes * 8 / mBitrate / 1000));
        properties.setProperty("size", String.valueOf(mRecordingBytes));
        properties.setProperty("created", String.valueOf(System.currentTimeMillis()));
        File metadataFile = getMetadataFile(mRecordingId);
        try {
            mRecordingOut.close();
            try (OutputStream out = new FileOutputStream(metadataFile)) {
                properties.store(out, null);
            }
            return readRecording(metadataFile);
        } catch (IOException e) {
            return null;
        } finally {
            mRecordingOut = null;
        }
    }

    private static void setProperty(Properties properties, String key, String value) {
        if (value != null) {
            properties.setProperty(key, value);
        }
    }
}
