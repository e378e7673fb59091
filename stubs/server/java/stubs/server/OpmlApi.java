// Stand-in for the app's OPML web API (see ApiServer): the *.ashx calls (Browse, Search, Tune,
// Describe, Options, Preset, Account, Report, Push, Config), answered in the OPML-JSON shape
// {head:{status,title,fault}, body:[{element:"outline", type, text, URL, guide_id, ...}]}.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.ApiServer.obj;

/**
 * Answers the OPML *.ashx calls from the catalog.
 */
class OpmlApi {
    private final ApiServer mServer;
    private final Catalog mCatalog;

    OpmlApi(ApiServer server, Catalog catalog) {
        mServer = server;
        mCatalog = catalog;
    }

    void handle(ApiServer.Call call, String endpoint) throws IOException {
        switch (endpoint) {
            case "browse": browse(call); break;
            case "search": search(call); break;
            case "tune": tune(call); break;
            case "describe": describe(call); break;
            case "options": options(call); break;
            case "preset": preset(call); break;
            case "account": account(call); break;
            case "report": report(call); break;
            case "push": push(call); break;
            case "config": config(call); break;
            default: call.sendJson(200, error("404", "unknown endpoint: " + endpoint));
        }
    }

    // ---------------------------------------------------------------- replies and outlines

    static Map<String, Object> reply(String title, List<?> body) {
        return obj("head", obj("title", title, "status", "200"), "body", body);
    }

    static Map<String, Object> error(String status, String fault) {
        return obj("head", obj("status", status, "fault", fault, "fault_code", "error." + status), "body", new ArrayList<>());
    }

    private String url(String endpoint, String key, String value) {
        return mServer.opmlUrl(endpoint, key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** The outline of any catalog id (station, program, topic, category, genre, custom preset), or null. */
    Map<String, Object> outline(String id, String account) {
        boolean following = mCatalog.isFollowing(account, id);
        Catalog.Station s = mCatalog.station(id);
        if (s != null) {
            Catalog.Stream best = s.streams.get(0);
            return obj("element", "outline", "type", "audio", "text", s.name, "subtext", s.slogan,
                    "URL", url("Tune.ashx", "id", s.id), "bitrate", String.valueOf(best.bitrate),
                    "reliability", String.valueOf(best.reliability), "formats", best.format, "guide_id", s.id,
                    "preset_id", s.id, "genre_id", s.genreId, "image", mServer.logoUrl(s.id), "item", "station",
                    "now_playing_id", s.id, "is_preset", following, "is_favorited", following, "is_favoritable", true,
                    "has_profile", true, "can_cast", true, "subscription_required", s.premium);
        }
        Catalog.Program p = mCatalog.program(id);
        if (p != null) {
            return obj("element", "outline", "type", "link", "text", p.name, "subtext", p.description,
                    "URL", url("Browse.ashx", "id", p.id), "guide_id", p.id, "genre_id", p.genreId,
                    "image", mServer.logoUrl(p.id), "item", "show", "is_preset", following, "is_favorited", following,
                    "is_favoritable", true, "has_profile", true);
        }
        Catalog.Topic t = mCatalog.topic(id);
        if (t != null) {
            return obj("element", "outline", "type", "audio", "text", t.title, "subtext", t.description,
                    "URL", url("Tune.ashx", "id", t.id), "bitrate", String.valueOf(t.bitrate), "formats", "mp3",
                    "guide_id", t.id, "image", mServer.logoUrl(t.programId), "item", "topic",
                    "topic_duration", String.valueOf(t.duration), "is_preset", following, "is_favorited", following,
                    "is_favoritable", true, "has_profile", false, "can_cast", true);
        }
        Catalog.Category c = mCatalog.category(id);
        if (c != null) {
            return obj("element", "outline", "type", "link", "text", c.name, "URL", url("Browse.ashx", "c", c.key),
                    "guide_id", c.id, "key", c.key);
        }
        Catalog.Genre g = mCatalog.genre(id);
        if (g != null) {
            return obj("element", "outline", "type", "link", "text", g.name, "URL", url("Browse.ashx", "id", g.id),
                    "guide_id", g.id);
        }
        String[] custom = mCatalog.customPreset(id);
        if (custom != null) {
            return obj("element", "outline", "type", "audio", "text", custom[1], "URL", custom[0], "guide_id", id,
                    "is_preset", following, "is_favorited", following, "is_favoritable", true);
        }
        return null;
    }

    private List<Object> outlines(List<String> ids, String account) {
        List<Object> body = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> outline = outline(id, account);
            if (outline != null) body.add(outline);
        }
        return body;
    }

    // ---------------------------------------------------------------- Browse.ashx

    private void browse(ApiServer.Call call) throws IOException {
        String c = call.param("c");
        String id = call.param("id");
        String account = mServer.account(call);
        List<String> ids = new ArrayList<>();
        String title;
        if (c == null && id == null) {
            title = "Browse";
            ids = mCatalog.categoryIds();
        } else if ("presets".equalsIgnoreCase(c)) {
            title = "Presets";
            List<String> follows = mCatalog.follows(account);
            List<Object> body = outlines(follows, account);
            if ("true".equalsIgnoreCase(call.param("includeSongs"))) {
                // The followed songs, as song outlines under a "Songs" outline.
                List<Object> songs = new ArrayList<>();
                for (String follow : follows) {
                    if (!follow.startsWith("song:")) continue;
                    String[] song = Catalog.song(follow);
                    String songId = mCatalog.songId(follow);
                    songs.add(obj("element", "outline", "type", "text", "text", follow.substring(5), "guide_id", songId,
                            "artist", song[1], "title", song[0], "image", mServer.logoUrl(songId)));
                }
                if (!songs.isEmpty()) body.add(obj("element", "outline", "text", "Songs", "key", "songs", "children", songs));
            }
            call.sendJson(200, reply(title, body));
            return;
        } else if ("recent".equalsIgnoreCase(c)) {
            title = "Recents";
            ids = mCatalog.recents(account);
        } else if ("recommended".equalsIgnoreCase(c)) {
            title = "Recommended";
            ids = mCatalog.recommendedIds();
        } else if ("playlist".equalsIgnoreCase(c)) {
            title = "Playlist";
        } else {
            String target = c != null ? c : id;
            title = mCatalog.children(target, ids);
            if (title == null) {
                call.sendJson(200, error("404", "nothing to browse for " + target));
                return;
            }
        }
        call.sendJson(200, reply(title, outlines(ids, account)));
    }

    // ---------------------------------------------------------------- Search.ashx

    private void search(ApiServer.Call call) throws IOException {
        String query = call.param("query");
        List<String> ids = mCatalog.search(query, call.param("types"));
        call.sendJson(200, reply("Search: " + (query == null ? "" : query), outlines(ids, mServer.account(call))));
    }

    // ---------------------------------------------------------------- Tune.ashx

    private void tune(ApiServer.Call call) throws IOException {
        String id = call.param("id");
        List<Object> body = new ArrayList<>();
        Catalog.Station station = id == null ? null : mCatalog.station(id);
        Catalog.Topic topic = id == null ? null : mCatalog.topic(id);
        String[] custom = id == null ? null : mCatalog.customPreset(id);
        if (station != null && station.premium && !mServer.isSubscribed(mServer.account(call))) {
            // Streams only to a subscribed account; anyone else gets no stream, and the entry
            // names the subscription to take.
            body.add(obj("element", "audio", "text", station.name, "guide_id", station.id,
                    "next_action", "Subscribe", "subscribe_template", "premium"));
            call.sendJson(200, reply("Tune", body));
            return;
        }
        if (station != null) {
            for (Catalog.Stream stream : station.streams) {
                body.add(stream(stream.id, mServer.streamUrl(stream.id), stream.bitrate, stream.format, stream.reliability, station.name));
            }
        } else if (topic != null) {
            body.add(stream(topic.id, mServer.streamUrl(topic.id), topic.bitrate, "mp3", 100, topic.title));
        } else if (custom != null) {
            body.add(stream(id, custom[0], 0, "mp3", 100, custom[1]));
        } else {
            call.sendJson(200, error("404", "no streams for " + id));
            return;
        }
        mCatalog.addRecent(mServer.account(call), id);
        call.sendJson(200, reply("Tune", body));
    }

    private static Map<String, Object> stream(String streamId, String url, int bitrate, String format, int reliability, String text) {
        return obj("element", "audio", "text", text, "url", url, "URL", url, "guide_id", streamId, "stream_id", streamId,
                "bitrate", bitrate, "media_type", format, "reliability", reliability, "position", 0, "is_direct", true);
    }

    // ---------------------------------------------------------------- Describe.ashx

    private void describe(ApiServer.Call call) throws IOException {
        String id = call.param("id");
        String account = mServer.account(call);
        Map<String, Object> detail;
        List<Object> nowPlaying = new ArrayList<>();
        Catalog.Station s = id == null ? null : mCatalog.station(id);
        Catalog.Program p = id == null ? null : mCatalog.program(id);
        Catalog.Topic t = id == null ? null : mCatalog.topic(id);
        String[] custom = id == null ? null : mCatalog.customPreset(id);
        if (s != null) {
            detail = obj("element", "station", "guide_id", s.id, "name", s.name, "slogan", s.slogan,
                    "description", s.description, "location", s.location, "logo", mServer.logoUrl(s.id),
                    "genre_id", s.genreId, "genre_name", mCatalog.genreName(s.genreId),
                    "content_classification", s.contentClassification, "is_ondemand", false,
                    "show_id", s.programs.isEmpty() ? "" : s.programs.get(0),
                    "ad_eligible", !s.premium, "ad_preroll_eligible", !s.premium, "twitter_id", s.twitterId,
                    "donation_eligible", s.donationUrl != null, "donation_url", s.donationUrl);
            if (!s.programs.isEmpty()) nowPlaying.add(obj("key", "show", "guide_id", s.programs.get(0)));
        } else if (p != null) {
            Catalog.Station station = mCatalog.station(p.stationId);
            detail = obj("element", "show", "guide_id", p.id, "name", p.name, "slogan", p.description,
                    "description", p.description, "logo", mServer.logoUrl(p.id), "genre_id", p.genreId,
                    "content_classification", station == null ? "talk" : station.contentClassification,
                    "is_ondemand", true, "show_id", p.id, "ad_eligible", true, "ad_preroll_eligible", true);
        } else if (t != null) {
            Catalog.Program program = mCatalog.program(t.programId);
            detail = obj("element", "topic", "guide_id", t.id, "title", t.title, "show_title", program.name,
                    "show_id", program.id, "description", t.description, "logo", mServer.logoUrl(program.id),
                    "genre_id", program.genreId, "content_classification", "talk", "is_ondemand", true,
                    "topic_duration", t.duration, "ad_eligible", true, "ad_preroll_eligible", true);
        } else if (custom != null) {
            // A custom URL preset: the name and URL it was saved with.
            detail = obj("element", "station", "guide_id", id, "name", custom[1], "slogan", custom[0],
                    "logo", mServer.logoUrl(id), "content_classification", "", "is_ondemand", false);
        } else {
            call.sendJson(200, error("404", "unknown id " + id));
            return;
        }
        detail.put("is_preset", mCatalog.isFollowing(account, id));
        Map<String, Object> echo = echoInfo(id, detail.get("element"));
        detail.put("echoed_count", echo.get("EchoCount"));
        detail.put("echo", echo);
        detail.putIfAbsent("twitter_id", "");
        detail.putIfAbsent("donation_eligible", false);
        detail.put("detail_url", mServer.getBaseUrl() + "/profiles/" + id);
        detail.put("nielsen_eligible", false);
        detail.put("can_cast", true);
        detail.put("is_family_content", false);
        detail.put("is_mature_content", false);
        detail.put("is_event", false);
        Map<String, Object> reply = reply("Describe", List.of(detail));
        reply.put("nowplaying", nowPlaying);
        call.sendJson(200, reply);
    }

    /**
     * The item's echo info, in the shape of the app's EchoInfo: echoes go on the item itself, and
     * EchoCount counts those posted on it so far.
     */
    private Map<String, Object> echoInfo(String id, Object scope) {
        int count = 0;
        for (String body : mServer.getRecorded("echo")) {
            if (body.trim().startsWith("{") && id.equals(field(JsonParser.parseString(body).getAsJsonObject(), "TargetItemId"))) count++;
        }
        return obj("CanEcho", true, "EchoCount", count, "Scope", scope, "FeedTag", id, "TargetItemId", id, "SourceItemId", id);
    }

    // ---------------------------------------------------------------- Options.ashx

    /** A playing item's options: its genre, its station's programs, and related stations. */
    private void options(ApiServer.Call call) throws IOException {
        String id = call.param("id");
        List<Object> body = new ArrayList<>();
        Catalog.Station s = id == null ? null : mCatalog.station(id);
        Catalog.Topic t = id == null ? null : mCatalog.topic(id);
        Catalog.Program p = t != null ? mCatalog.program(t.programId) : (id == null ? null : mCatalog.program(id));
        String genreId = s != null ? s.genreId : p != null ? p.genreId : null;
        if (genreId == null) {
            call.sendJson(200, error("404", "unknown id " + id));
            return;
        }
        body.add(obj("element", "outline", "type", "link", "text", "Genre: " + mCatalog.genreName(genreId),
                "URL", url("Browse.ashx", "id", genreId), "guide_id", genreId));
        String account = mServer.account(call);
        List<String> programs = s != null ? s.programs : List.of(p.id);
        for (String programId : programs) {
            Catalog.Program program = mCatalog.program(programId);
            body.add(obj("element", "outline", "type", "link", "text", program.name, "key", "nextShows",
                    "URL", url("Browse.ashx", "id", program.id), "guide_id", program.id));
        }
        for (Catalog.Station other : mCatalog.stationsOfGenre(genreId)) {
            if (s != null && other.id.equals(s.id)) continue;
            Map<String, Object> related = outline(other.id, account);
            related.put("key", "related");
            body.add(related);
        }
        call.sendJson(200, reply("Options", body));
    }

    // ---------------------------------------------------------------- Preset.ashx (follows)

    private void preset(ApiServer.Call call) throws IOException {
        String c = call.param("c");
        String account = mServer.account(call);
        if ("addSong".equalsIgnoreCase(c) || "removeSong".equalsIgnoreCase(c)) {
            String song = "song:" + call.param("title") + " - " + call.param("artist");
            if ("addSong".equalsIgnoreCase(c)) mCatalog.follow(account, song); else mCatalog.unfollow(account, song);
            call.sendJson(200, reply("Presets", new ArrayList<>()));
            return;
        }
        if ("add".equalsIgnoreCase(c) && call.param("url") != null && call.param("id") == null) {
            String id = mCatalog.addCustomPreset(account, call.param("url"), call.param("name"));
            call.sendJson(200, reply("Presets", outlines(List.of(id), account)));
            return;
        }
        String ids = call.param("id");
        if (ids == null || !("add".equalsIgnoreCase(c) || "remove".equalsIgnoreCase(c))) {
            call.sendJson(200, error("400", "Preset.ashx needs c=add|remove and id"));
            return;
        }
        for (String id : ids.split(",")) {
            if (outline(id, account) == null) {
                call.sendJson(200, error("404", "unknown id " + id));
                return;
            }
        }
        for (String id : ids.split(",")) {
            if ("add".equalsIgnoreCase(c)) mCatalog.follow(account, id); else mCatalog.unfollow(account, id);
        }
        call.sendJson(200, reply("Presets", new ArrayList<>()));
    }

    // ---------------------------------------------------------------- Account.ashx

    private void account(ApiServer.Call call) throws IOException {
        String c = call.param("c");
        String serial = call.param("serial");
        mServer.record("account", (c == null ? "verify" : c) + " " + call.body);
        if ("changePassword".equalsIgnoreCase(c)) {
            if (!mCatalog.changePassword(call.param("username"), call.param("password"), call.param("newPassword"))) {
                call.sendJson(200, error("401", "The current password is not correct."));
                return;
            }
            call.sendJson(200, reply("Account", new ArrayList<>()));
        } else if ("linkSubscription".equalsIgnoreCase(c)) {
            // Linking verifies the purchase with the store, which nothing can do here: it always refuses.
            call.sendJson(200, error("403", "The purchase could not be verified."));
        } else if ("unlinkSubscription".equalsIgnoreCase(c)) {
            Catalog.User user = mCatalog.user(mServer.account(call));
            if (user == null) {
                call.sendJson(200, error("401", "Not signed in."));
                return;
            }
            user.subscriptionKey = null;
            user.premium = false;
            call.sendJson(200, reply("Account", new ArrayList<>()));
        } else if ("join".equalsIgnoreCase(c)) {
            String username = call.param("username");
            String email = call.param("email");
            String password = call.param("password");
            if (isEmpty(username) || isEmpty(email) || isEmpty(password)) {
                call.sendJson(200, error("400", "User name, e-mail and password are required."));
                return;
            }
            Catalog.User user = mCatalog.addUser(username, email, password);
            if (user == null) {
                call.sendJson(200, error("409", "That user name or e-mail is already taken."));
                return;
            }
            call.sendJson(200, accountReply(user, mCatalog.issueToken(user, serial)));
        } else if ("resetPassword".equalsIgnoreCase(c)) {
            Catalog.User user = mCatalog.user(call.param("username"));
            if (user == null) {
                call.sendJson(200, error("404", "No account has that user name or e-mail."));
                return;
            }
            call.sendJson(200, reply("Account", List.of(obj("element", "outline", "type", "text", "key", user.username,
                    "text", "A password reset link was sent to " + user.email + "."))));
        } else if (call.param("provider") != null && !"password".equalsIgnoreCase(call.param("provider"))) {
            // third-party login: the user whose name or email is the platform's user id, or the
            // account joined earlier for that platform user; joined now when autoJoin is set
            String provider = call.param("provider");
            String userId = call.param("userId");
            Catalog.User user = mCatalog.user(userId) != null ? mCatalog.user(userId) : mCatalog.user(provider + "-" + userId);
            if (user == null && "true".equalsIgnoreCase(call.param("autoJoin")) && userId != null) {
                user = mCatalog.addUser(provider + "-" + userId, null, null);
            }
            if (user == null) {
                call.sendJson(200, error("401", "No account for this login."));
                return;
            }
            call.sendJson(200, accountReply(user, mCatalog.issueToken(user, serial)));
        } else {
            String username = call.param("username");
            String password = call.param("password");
            if (username == null && call.body.trim().startsWith("{")) {
                JsonObject json = JsonParser.parseString(call.body).getAsJsonObject();
                username = field(json, "username", "userName", "email");
                password = field(json, "password");
            }
            String token = mCatalog.signIn(username, password, serial);
            if (token == null) {
                call.sendJson(200, error("401", "The user name or password is not correct."));
                return;
            }
            call.sendJson(200, accountReply(mCatalog.user(username), token));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The value of the first field (name matched ignoring case) that holds a plain value, or null. */
    static String field(JsonObject json, String... names) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            for (String name : names) {
                if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
            }
        }
        return null;
    }

    /** The account outline: its text is the display name, its children the user id and the token. */
    private static Map<String, Object> accountReply(Catalog.User user, String token) {
        Map<String, Object> account = obj("element", "outline", "type", "object", "text", user.displayName,
                "key", user.username, "children", List.of(
                        obj("element", "outline", "type", "text", "key", "userId", "text", user.id),
                        obj("element", "outline", "type", "text", "key", "token", "text", token)));
        return reply("Account", List.of(account));
    }

    // ---------------------------------------------------------------- Report, Push, Config

    private void report(ApiServer.Call call) throws IOException {
        if ("feedback".equalsIgnoreCase(call.param("c"))) {
            feedback(call);
            return;
        }
        for (String event : call.all("event")) mServer.record("event", event);
        call.sendJson(200, reply("Report", new ArrayList<>()));
    }

    /** Report.ashx?c=feedback: a ratings-form complaint; comments and a plausible email are required. */
    private void feedback(ApiServer.Call call) throws IOException {
        String comments = call.param("comments");
        String email = call.param("email");
        if (comments == null || comments.trim().isEmpty() || email == null || !email.contains("@")) {
            call.sendJson(200, error("400", "Feedback needs comments and an email address."));
            return;
        }
        mServer.record("feedback", call.param("issue") + "|" + comments + "|" + email + "|" + call.param("username"));
        call.sendJson(200, reply("Report", new ArrayList<>()));
    }

    /** Push.ashx?c=register|unregister&ptype=...: records "c ptype token"; a missing token is refused. */
    private void push(ApiServer.Call call) throws IOException {
        String token = call.param("token");
        if (token == null || token.isEmpty()) {
            call.sendJson(200, error("400", "Push.ashx needs a token"));
            return;
        }
        mServer.record("push", call.param("c") + " " + call.param("ptype") + " " + token);
        call.sendJson(200, reply("Push", new ArrayList<>()));
    }

    /** The app config: one outline per section, each holding key/text setting outlines. */
    private void config(ApiServer.Call call) throws IOException {
        if (mServer.getConfigFailure() != null) {
            call.sendJson(200, error(mServer.getConfigFailure(), "The config is not available."));
            return;
        }
        List<Object> body = new ArrayList<>();
        body.add(section("config", "ttl", "3600", "upsellUrl", mServer.getBaseUrl() + "/premium/mobile/",
                "ratingsPromptEnabled", "true", "ratingsPromptValue", "3,2,3"));
        body.add(section("config", "adsConfig", AdServer.remoteConfig(), "bannerAdsEnabled", "true", "audioAdsEnabled", "false",
                "unlockEnabled", "true", "sku", "premium.monthly", "skuAlt", "premium.yearly",
                "lotameAudienceUrl", mServer.getBaseUrl() + "/lotame/audiences"));
        body.add(section("config", "reportBaseUrl", mServer.getBaseUrl(), "metricsEnabled", "true", "metricsInterval", "60",
                "comScoreEnabled", "true", "subscriptionsEnabled", "true", "showPremiumInDrawer", "true", "startupFlow", "H", "recordingEnabled", "true",
                "itemToken.deepLink", "token-deeplink", "itemToken.recents", "token-recents"));
        body.add(section("abTestSettings", "abTestIds", ""));
        mServer.awaitConfigRelease();
        Map<String, String> overrides = mServer.getConfigOverrides();
        if (!overrides.isEmpty()) {
            List<String> settings = new ArrayList<>();
            for (Map.Entry<String, String> e : overrides.entrySet()) {
                settings.add(e.getKey());
                settings.add(e.getValue());
            }
            body.add(section("config", settings.toArray(new String[0])));
        }
        if ("bounty".equalsIgnoreCase(call.param("source"))) mServer.record("account", "bounty " + call.param("serial"));
        call.sendJson(200, reply("Config", body));
    }

    private static Map<String, Object> section(String key, String... settings) {
        List<Object> children = new ArrayList<>();
        for (int i = 0; i + 1 < settings.length; i += 2) {
            children.add(obj("element", "outline", "type", "text", "key", settings[i], "text", settings[i + 1]));
        }
        return obj("element", "outline", "type", "object", "key", key, "text", key, "children", children);
    }
}
