// Stand-in for the app's web APIs (see ApiServer): the catalog data they serve, loaded from
// catalog.json, and the accounts, sign-ins, follows and recents they keep in memory.
package stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stations, programs, topics, categories, genres and users of the stand-in API, with the
 * state that requests change.
 */
public class Catalog {
    public static class Category {
        String id, key, name, description;
        List<String> items = new ArrayList<>();
    }

    public static class Genre {
        String id, name;
    }

    public static class Stream {
        String id, format;
        int bitrate, reliability;
    }

    public static class Station {
        String id, name, slogan, description, genreId, location, contentClassification;
        /** The station's Twitter account and donation page, where it has them. */
        String twitterId, donationUrl;
        boolean premium, recommended;
        List<Stream> streams = new ArrayList<>();
        List<String> programs = new ArrayList<>();
        /** "Artist - Title" of the songs the stream announces as ICY metadata. */
        List<String> songs = new ArrayList<>();
    }

    public static class Topic {
        String id, title, description;
        int duration, bitrate;
        transient String programId;
    }

    public static class Program {
        String id, name, description, genreId, stationId;
        List<Topic> topics = new ArrayList<>();
    }

    public static class User {
        String id, username, password, email, displayName, subscriptionKey;
        /** Pictures the user uploaded (null: the generated one) and the privacy of their follows. */
        String image, banner;
        boolean followingListPublic = true;
        /** Set by a test alone (ApiServer.setSubscribed): no account of the catalog is subscribed. */
        boolean premium;
        List<String> follows = new ArrayList<>();
    }

    List<Category> categories = new ArrayList<>();
    List<Genre> genres = new ArrayList<>();
    List<Station> stations = new ArrayList<>();
    List<Program> programs = new ArrayList<>();
    volatile List<User> users = new ArrayList<>();

    private final transient Map<String, LinkedHashSet<String>> mFollows = new HashMap<>();
    private final transient Map<String, Deque<String>> mRecents = new HashMap<>();
    private final transient Map<String, String> mTokens = new HashMap<>();
    private final transient Map<String, String> mSignedInDevices = new HashMap<>();
    private final transient Map<String, String[]> mCustomPresets = new HashMap<>();
    private final transient Map<String, String> mSongIds = new HashMap<>();

    public static Catalog load(Path path) throws IOException {
        String json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        Catalog catalog = new Gson().fromJson(json, Catalog.class);
        for (Program program : catalog.programs) {
            for (Topic topic : program.topics) {
                topic.programId = program.id;
            }
        }
        return catalog;
    }

    // ---------------------------------------------------------------- lookups

    public Station station(String id) {
        for (Station s : stations) if (s.id.equalsIgnoreCase(id)) return s;
        return null;
    }

    public Program program(String id) {
        for (Program p : programs) if (p.id.equalsIgnoreCase(id)) return p;
        return null;
    }

    public Topic topic(String id) {
        for (Program p : programs) for (Topic t : p.topics) if (t.id.equalsIgnoreCase(id)) return t;
        return null;
    }

    /** A category by its id or its key ("music"). */
    public Category category(String idOrKey) {
        for (Category c : categories) if (c.id.equalsIgnoreCase(idOrKey) || c.key.equalsIgnoreCase(idOrKey)) return c;
        return null;
    }

    public Genre genre(String id) {
        for (Genre g : genres) if (g.id.equalsIgnoreCase(id)) return g;
        return null;
    }

    public User user(String usernameOrEmail) {
        if (usernameOrEmail == null) return null;
        for (User u : users) {
            if (u.username.equalsIgnoreCase(usernameOrEmail) || usernameOrEmail.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    public User userById(String id) {
        for (User u : users) if (u.id.equalsIgnoreCase(id)) return u;
        return null;
    }

    public String genreName(String id) {
        Genre g = id == null ? null : genre(id);
        return g == null ? "" : g.name;
    }

    public List<String> categoryIds() {
        List<String> ids = new ArrayList<>();
        for (Category c : categories) ids.add(c.id);
        return ids;
    }

    public List<String> recommendedIds() {
        List<String> ids = new ArrayList<>();
        for (Station s : stations) if (s.recommended) ids.add(s.id);
        return ids;
    }

    public List<Station> stationsOfGenre(String genreId) {
        List<Station> result = new ArrayList<>();
        for (Station s : stations) if (s.genreId.equalsIgnoreCase(genreId)) result.add(s);
        return result;
    }

    /** Fills ids with what browsing an id shows and returns its title; null if it is unknown. */
    public String children(String id, List<String> ids) {
        Catalog.Category category = category(id);
        if (category != null) {
            ids.addAll(category.items);
            return category.name;
        }
        Catalog.Genre genre = genre(id);
        if (genre != null) {
            for (Catalog.Station s : stationsOfGenre(genre.id)) ids.add(s.id);
            return genre.name;
        }
        Catalog.Program program = program(id);
        if (program != null) {
            for (Catalog.Topic t : program.topics) ids.add(t.id);
            return program.name;
        }
        Catalog.Station station = station(id);
        if (station != null) {
            ids.add(station.id);
            ids.addAll(station.programs);
            return station.name;
        }
        return null;
    }

    /**
     * Ids of the stations, programs and topics whose name, slogan, description or genre hold every
     * word of the query, ignoring case. types ("station,show,topic") limits the kinds; null means all.
     */
    public List<String> search(String query, String types) {
        List<String> result = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) return result;
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        String kinds = types == null || types.isEmpty() ? "station,show,topic" : types.toLowerCase(Locale.ROOT);
        if (kinds.contains("station")) {
            for (Station s : stations) {
                if (matches(words, s.name, s.slogan, s.description, s.location, genreName(s.genreId))) result.add(s.id);
            }
        }
        if (kinds.contains("show") || kinds.contains("program")) {
            for (Program p : programs) if (matches(words, p.name, p.description, genreName(p.genreId))) result.add(p.id);
        }
        if (kinds.contains("topic")) {
            for (Program p : programs) for (Topic t : p.topics) if (matches(words, t.title, t.description)) result.add(t.id);
        }
        return result;
    }

    private static boolean matches(String[] words, String... texts) {
        StringBuilder all = new StringBuilder();
        for (String text : texts) if (text != null) all.append(text.toLowerCase(Locale.ROOT)).append(' ');
        for (String word : words) if (all.indexOf(word) < 0) return false;
        return true;
    }

    // ---------------------------------------------------------------- accounts and state

    /** Signs a user in: checks the password, returns a new token (null when they don't match). */
    public synchronized String signIn(String username, String password, String serial) {
        User user = user(username);
        if (user == null || password == null || !password.equals(user.password)) return null;
        return issueToken(user, serial);
    }

    public synchronized String issueToken(User user, String serial) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user.username);
        if (serial != null) mSignedInDevices.put(serial, user.username);
        return token;
    }

    public synchronized User userForToken(String token) {
        return token == null ? null : user(mTokens.get(token));
    }

    /** The user a device signed in as, or null. */
    public synchronized User userForDevice(String serial) {
        return serial == null ? null : user(mSignedInDevices.get(serial));
    }

    /** Adds a user (display name: the user name); null when the user name or e-mail is taken. */
    public synchronized User addUser(String username, String email, String password) {
        if (user(username) != null || user(email) != null) return null;
        User user = new User();
        user.id = "u" + (5001 + users.size());
        user.username = username;
        user.email = email;
        user.password = password;
        user.displayName = username;
        List<User> copy = new ArrayList<>(users);
        copy.add(user);
        users = copy;
        return user;
    }

    public synchronized boolean changePassword(String username, String password, String newPassword) {
        User user = user(username);
        if (user == null || password == null || !password.equals(user.password) || newPassword == null) return false;
        user.password = newPassword;
        return true;
    }

    /** The follows (presets) of an account key; a user's start from the catalog. */
    public synchronized List<String> follows(String account) {
        return new ArrayList<>(followSet(account));
    }

    private LinkedHashSet<String> followSet(String account) {
        return mFollows.computeIfAbsent(account, key -> {
            User user = user(key);
            return user == null ? new LinkedHashSet<>() : new LinkedHashSet<>(user.follows);
        });
    }

    public synchronized boolean isFollowing(String account, String id) {
        return followSet(account).contains(id);
    }

    public synchronized void follow(String account, String id) {
        followSet(account).add(id);
    }

    public synchronized boolean unfollow(String account, String id) {
        return followSet(account).remove(id);
    }

    /** The accounts that follow the id. */
    public synchronized List<String> followers(String id) {
        List<String> result = new ArrayList<>();
        for (User u : users) if (followSet(u.username).contains(id)) result.add(u.id);
        return result;
    }

    /** Adds a custom stream URL as a preset; returns its new guide id ("u..."). */
    public synchronized String addCustomPreset(String account, String url, String name) {
        String id = "u" + (9000 + mCustomPresets.size());
        mCustomPresets.put(id, new String[] {url, name == null ? url : name});
        followSet(account).add(id);
        return id;
    }

    /** A custom preset as {url, name}, or null. */
    public synchronized String[] customPreset(String id) {
        return mCustomPresets.get(id);
    }

    /** The guide id ("m...") of a followed song ("song:Title - Artist"), given on first use. */
    public synchronized String songId(String song) {
        String id = mSongIds.get(song);
        if (id == null) {
            id = "m" + (8000 + mSongIds.size());
            mSongIds.put(song, id);
        }
        return id;
    }

    /** The title and artist of a followed song ("song:Title - Artist"). */
    static String[] song(String follow) {
        String song = follow.substring("song:".length());
        int dash = song.lastIndexOf(" - ");
        return dash < 0 ? new String[] {song, ""} : new String[] {song.substring(0, dash), song.substring(dash + 3)};
    }

    public synchronized void addRecent(String account, String id) {
        Deque<String> recents = mRecents.computeIfAbsent(account, key -> new ArrayDeque<>());
        recents.remove(id);
        recents.addFirst(id);
        while (recents.size() > 20) recents.removeLast();
    }

    public synchronized List<String> recents(String account) {
        Deque<String> recents = mRecents.get(account);
        return recents == null ? new ArrayList<>() : new ArrayList<>(recents);
    }
}
