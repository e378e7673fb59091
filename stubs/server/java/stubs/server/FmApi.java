// Stand-in for the app's FM JSON web API (see ApiServer): view-model pages (categories, profile
// contents, follows, followers, search), profiles, media menus, explore, downloads and
// auto-downloads, echoes and their feed, flags and unlocks, in the shapes the app's gson models read.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.ApiServer.obj;

/**
 * Answers the FM API paths: categories/{id}, search, explore, profiles..., tags/{id}/activities/feed
 * and unlocks, wherever they sit under the base URL.
 */
class FmApi {
    /** View types of the app's view-model parser: list container, mini profile cell, text cell, button strip. */
    private static final int LIST_CONTAINER = 1;
    private static final int MINI_PROFILE_CELL = 14;
    private static final int EXPANDABLE_TEXT_CELL = 29;
    private static final int PROFILE_BUTTON_STRIP = 16;
    private static final int PURCHASE_CELL = 20;

    private final ApiServer mServer;
    private final Catalog mCatalog;
    /** Echo feed pages hold this many echoes. */
    private static final int FEED_PAGE_SIZE = 3;

    private final List<Map<String, Object>> mFeed = Collections.synchronizedList(new ArrayList<>());

    FmApi(ApiServer server, Catalog catalog) {
        mServer = server;
        mCatalog = catalog;
    }

    /** Returns false when the path is not one of the API's. */
    boolean handle(ApiServer.Call call) throws IOException {
        List<String> segments = new ArrayList<>(Arrays.asList(call.path.split("/")));
        List<String> roots = List.of("categories", "search", "explore", "profiles", "tags", "unlocks");
        while (!segments.isEmpty() && !roots.contains(segments.get(0))) segments.remove(0);
        if (segments.isEmpty()) return false;
        String root = segments.get(0);
        String id = segments.size() > 1 ? segments.get(1) : null;
        String sub = segments.size() > 2 ? segments.get(2) : null;
        String account = mServer.account(call);
        if ("me".equals(id)) id = meId(account);
        switch (root) {
            case "categories":
                category(call, id == null ? "root" : id, account);
                return true;
            case "search":
                search(call, account);
                return true;
            case "explore":
                explore(call, account);
                return true;
            case "tags":
                call.sendJson(200, feed(segments.size() > 1 ? segments.get(1) : "", call.param("offset")));
                return true;
            case "unlocks":
                // It can verify no ad credit, so it refuses every one unless a test granted them.
                if (!mServer.areUnlocksGranted() || call.param("creditSignature") == null || call.param("creditSignature").isEmpty()) {
                    call.sendJson(403, obj("head", obj("status", 403, "fault", "The ad credit could not be verified")));
                    return true;
                }
                mServer.record("unlock", call.param("campaignId") + " " + call.param("creditSignature"));
                call.sendJson(200, obj("head", obj("status", 200), "body", List.of(obj("CampaignId",
                        Integer.parseInt(call.param("campaignId") == null ? "0" : call.param("campaignId")),
                        "NflUnlocks", 1, "SecondsRemaining", 3600, "UpsellTemplate", "default", "Disable300x250", true,
                        "DisablePreroll", true, "UnlockAction", "None", "UnlockActionGuideId", ""))));
                return true;
            default:
                break;
        }
        if (id == null) {
            search(call, account);
        } else if (sub == null && "POST".equals(call.method)) {
            editProfile(call, account);
        } else if (sub == null) {
            profile(call, id, account);
        } else if (sub.equals("contents")) {
            contents(call, id, account);
        } else if (sub.equals("follows")) {
            follows(call, id, account);
        } else if (sub.equals("followedby")) {
            call.sendJson(200, page("Followers", container("Followers", cells(mCatalog.followers(id), account))));
        } else if (sub.equals("media")) {
            media(call, id);
        } else if (sub.equals("autoDownloads")) {
            autoDownloads(call, account);
        } else if (sub.equals("download")) {
            download(call, id);
        } else if (sub.equals("activities")) {
            echo(call, account);
        } else if (sub.equals("reports")) {
            mServer.record("flag", id + " " + call.body);
            call.sendJson(200, obj());
        } else {
            return false;
        }
        return true;
    }

    /** "me": the signed-in user's id, else the device's own account. */
    private String meId(String account) {
        Catalog.User user = mCatalog.user(account);
        return user != null ? user.id : "me";
    }

    /** The account key of a profile id (a user id or "me" for the device). */
    private String accountOf(String id, String account) {
        Catalog.User user = mCatalog.userById(id);
        return user != null ? user.username : account;
    }

    // ---------------------------------------------------------------- view-model pieces

    private static Map<String, Object> page(String title, Object... items) {
        List<Object> list = new ArrayList<>(Arrays.asList(items));
        list.removeIf(item -> item == null);
        return obj("Header", obj("Title", title), "Items", list);
    }

    private static Map<String, Object> container(String title, List<Object> cells) {
        return cells.isEmpty() ? null : obj("ViewType", LIST_CONTAINER, "Title", title, "Items", cells);
    }

    private static Map<String, Object> action(String guideId, String requestType) {
        return obj("GuideId", guideId, "DestinationRequestType", requestType, "IsEnabled", true);
    }

    /** The row of any catalog id: stations and topics play, programs and users open their profile, categories browse. */
    Map<String, Object> cell(String id, String account) {
        Map<String, Object> item = guideItem(id, account);
        if (item == null) return null;
        String type = (String) item.get("Type");
        Map<String, Object> cellAction;
        switch (type) {
            case "Station":
            case "Topic":
            case "Custom":
                cellAction = playAction(id, account);
                break;
            case "Category":
                cellAction = obj("Browse", action(id, "Browse"));
                break;
            default:
                cellAction = obj("Profile", action(id, "Profile"));
        }
        // A playable row can also be launched without a tap (play from search).
        Object quickLaunch = cellAction.containsKey("Play") ? obj("Action", cellAction) : null;
        return obj("ViewType", MINI_PROFILE_CELL, "Title", item.get("Title"), "Subtitle", item.get("Subtitle"),
                "LogoUrl", item.get("Image"), "ImageUrl", item.get("Image"), "ReferenceId", id, "Action", cellAction,
                "QuickLaunchAction", quickLaunch);
    }

    /** A premium station plays for a subscribed account alone; anyone else is offered the subscription. */
    private Map<String, Object> playAction(String id, String account) {
        Catalog.Station s = mCatalog.station(id);
        if (s != null && s.premium && !mServer.isSubscribed(account)) {
            return obj("Subscribe", obj("GuideId", id, "UpsellTemplate", "premium", "IsEnabled", true));
        }
        return obj("Play", action(id, "Play"));
    }

    /** The songs the account follows, each with a buy button (a SongPurchase action). */
    private List<Object> songCells(String account) {
        List<Object> cells = new ArrayList<>();
        for (String follow : mCatalog.follows(account)) {
            if (!follow.startsWith("song:")) continue;
            String[] song = Catalog.song(follow);
            cells.add(obj("ViewType", PURCHASE_CELL, "Title", song[0], "Subtitle", song[1], "ReferenceId", mCatalog.songId(follow),
                    "BuyButton", obj("StandardButton", obj("Title", "Buy", "IsEnabled", true,
                            "Action", obj("SongPurchase", obj("SongName", song[0], "ArtistName", song[1], "IsEnabled", true))))));
        }
        return cells;
    }

    private List<Object> cells(List<String> ids, String account) {
        List<Object> cells = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> cell = cell(id, account);
            if (cell != null) cells.add(cell);
        }
        return cells;
    }

    /** The guide item (Type, GuideId, Title, Subtitle, Description, Image, Actions) of any id, or null. */
    Map<String, Object> guideItem(String id, String account) {
        String type, title, subtitle, description, image = mServer.logoUrl(id);
        boolean playable = true;
        Catalog.Station s = mCatalog.station(id);
        Catalog.Program p = mCatalog.program(id);
        Catalog.Topic t = mCatalog.topic(id);
        Catalog.Category c = mCatalog.category(id);
        Catalog.Genre g = mCatalog.genre(id);
        Catalog.User u = mCatalog.userById(id);
        String[] custom = mCatalog.customPreset(id);
        if (s != null) {
            type = "Station"; title = s.name; subtitle = s.slogan; description = s.description;
        } else if (p != null) {
            type = "Program"; title = p.name; subtitle = mCatalog.genreName(p.genreId); description = p.description;
            playable = false;
        } else if (t != null) {
            type = "Topic"; title = t.title; subtitle = mCatalog.program(t.programId).name; description = t.description;
            image = mServer.logoUrl(t.programId);
        } else if (c != null || g != null) {
            type = "Category"; title = c != null ? c.name : g.name; subtitle = c != null ? c.description : "";
            description = subtitle; playable = false;
        } else if (u != null) {
            type = "User"; title = u.displayName; subtitle = u.username; description = ""; playable = false;
            if (u.image != null) image = u.image;
        } else if (custom != null) {
            type = "Custom"; title = custom[1]; subtitle = custom[0]; description = "";
        } else {
            return null;
        }
        boolean following = mCatalog.isFollowing(account, id);
        Map<String, Object> actions = obj(
                "Play", playable ? obj("CanPlay", true, "CanCast", true, "GuideId", id, "IsLive", s != null,
                        "SubscriptionRequired", s != null && s.premium) : null,
                "Follow", obj("CanFollow", !type.equals("Category"), "IsFollowing", following,
                        "FollowerCount", mCatalog.followers(id).size()),
                "Profile", obj("CanViewProfile", !type.equals("Category")),
                "Browse", obj("CanBrowse", type.equals("Category") || type.equals("Program")));
        return obj("Type", type, "GuideId", id, "Title", title, "Subtitle", subtitle, "Description", description,
                "Image", image, "BannerImage", u != null && u.banner != null ? u.banner : image, "IsLive", s != null, "Actions", actions);
    }

    // ---------------------------------------------------------------- pages

    /** categories/root, categories/home and categories/{id or key}: the children as rows. */
    private void category(ApiServer.Call call, String id, String account) throws IOException {
        if (id.equals("home")) {
            call.sendJson(200, page("Home",
                    container("Your Favorites", cells(mCatalog.follows(account), account)),
                    container("Recently Played", cells(mCatalog.recents(account), account)),
                    container("Recommended", cells(mCatalog.recommendedIds(), account)),
                    container("Browse", cells(mCatalog.categoryIds(), account))));
            return;
        }
        List<String> ids = id.equals("root") ? mCatalog.categoryIds() : new ArrayList<>();
        String title = id.equals("root") ? "Browse" : mCatalog.children(id, ids);
        if (title == null) {
            call.sendJson(404, obj("Message", "no category " + id));
            return;
        }
        String pageSize = call.param("pageSize");
        if (pageSize == null) {
            call.sendJson(200, page(title, container(title, cells(ids, account))));
            return;
        }
        // Paged (when asked for pageSize): page 1 is a container, later pages (itemToken=N) bare
        // cells; the Paging of a page that has more names the next one.
        int size = Integer.parseInt(pageSize);
        int number = call.param("itemToken") == null ? 1 : Integer.parseInt(call.param("itemToken"));
        List<Object> cells = cells(ids.subList(Math.min(ids.size(), (number - 1) * size), Math.min(ids.size(), number * size)), account);
        Map<String, Object> page = number == 1 ? page(title, container(title, cells)) : page(title, cells.toArray());
        if (number * size < ids.size()) {
            page.put("Paging", obj("GuideId", id, "ItemToken", String.valueOf(number + 1), "DestinationRequestType", "Browse",
                    "DestinationInfoAttributes", obj("pageSize", pageSize)));
        }
        call.sendJson(200, page);
    }

    /** search?query=... (and profiles?query=...): stations, programs and episodes that match. */
    private void search(ApiServer.Call call, String account) throws IOException {
        String query = call.param("query");
        List<String> stations = mCatalog.search(query, "station");
        List<String> programs = mCatalog.search(query, "show");
        List<String> topics = mCatalog.search(query, "topic");
        call.sendJson(200, page("Search", container("Stations", cells(stations, account)),
                container("Programs", cells(programs, account)), container("Episodes", cells(topics, account))));
    }

    /** explore: one group per category, each with its stations and programs as children. */
    private void explore(ApiServer.Call call, String account) throws IOException {
        List<Object> groups = new ArrayList<>();
        for (Catalog.Category c : mCatalog.categories) {
            List<String> ids = new ArrayList<>();
            mCatalog.children(c.id, ids);
            List<Object> children = new ArrayList<>();
            for (String id : ids) {
                if (mCatalog.station(id) != null || mCatalog.program(id) != null) children.add(guideItem(id, account));
            }
            Map<String, Object> group = guideItem(c.id, account);
            group.put("Children", children);
            groups.add(group);
        }
        call.sendJson(200, obj("Items", groups));
    }

    /** profiles/{id}: the profile item, with its follow state, profile flags and user info. */
    private void profile(ApiServer.Call call, String id, String account) throws IOException {
        Map<String, Object> item = profileItem(id, account);
        if (item == null) {
            call.sendJson(404, obj("Message", "no profile " + id));
            return;
        }
        call.sendJson(200, obj("Item", item));
    }

    private Map<String, Object> profileItem(String id, String account) {
        Map<String, Object> item = guideItem(id, account);
        boolean isMe = isMe(id, account);
        if (item == null && id.equals("me")) {
            item = obj("Type", "User", "GuideId", "me", "Title", "Guest", "Subtitle", "", "Image", mServer.logoUrl("me"));
        }
        if (item == null) {
            return null;
        }
        Catalog.User user = mCatalog.userById(id);
        item.put("Properties", obj(
                "Profile", obj("IsMyProfile", isMe, "IsProfileVerified", user == null && !isMe,
                        "IsFollowingListPublic", user == null || user.followingListPublic),
                "UserInfo", user == null ? null : obj("Username", user.username, "SubscriptionKey", user.subscriptionKey,
                        "SubscriptionStatus", user.premium ? "Active" : "None")));
        return item;
    }

    private boolean isMe(String id, String account) {
        Catalog.User me = mCatalog.user(account);
        return id.equals("me") || (me != null && me.id.equals(id));
    }

    /**
     * POST profiles/me, multipart: Name, IsFollowingListPublic and the pictures LogoPicture and
     * BannerPicture change the signed-in user's profile (anyone else gets 401). The reply is the
     * profile, under the id it was addressed by, "me".
     */
    private void editProfile(ApiServer.Call call, String account) throws IOException {
        Catalog.User user = mCatalog.user(account);
        if (user == null) {
            call.sendJson(401, obj("Message", "Sign in to edit your profile."));
            return;
        }
        Map<String, String> parts = multipart(call);
        mServer.record("profile", user.username + " " + parts.keySet());
        if (parts.containsKey("Name")) user.displayName = parts.get("Name");
        if (parts.containsKey("IsFollowingListPublic")) user.followingListPublic = Boolean.parseBoolean(parts.get("IsFollowingListPublic"));
        if (parts.containsKey("LogoPicture")) user.image = mServer.logoUrl(user.id + "-logo-" + parts.get("LogoPicture").length());
        if (parts.containsKey("BannerPicture")) user.banner = mServer.logoUrl(user.id + "-banner-" + parts.get("BannerPicture").length());
        Map<String, Object> item = profileItem(user.id, account);
        item.put("GuideId", "me");
        call.sendJson(200, obj("Item", item));
    }

    /** The parts of a multipart/form-data body by name: a field's text, or a file's bytes as text. */
    private static Map<String, String> multipart(ApiServer.Call call) {
        Map<String, String> parts = new LinkedHashMap<>();
        String type = call.header("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : call.body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) continue;
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }

    /**
     * profiles/{id}/follows, the page of a user's profile ("me" too): what they follow, and the
     * songs they follow with a buy button. The own page also leads to the recents kept on the
     * device and to adding a custom stream URL, and a signed-in user's to the profile editor.
     */
    private void follows(ApiServer.Call call, String id, String account) throws IOException {
        String owner = accountOf(id, account);
        boolean isMe = isMe(id, account);
        Map<String, Object> edit = !isMe || mCatalog.user(account) == null ? null : container("Profile", new ArrayList<>(List.of(
                obj("ViewType", PROFILE_BUTTON_STRIP, "ReferenceId", id + "-edit", "PrimaryButton", obj("StandardButton",
                        obj("Title", "Edit Profile", "IsEnabled", true, "Action", obj("EditProfile", obj("IsEnabled", true))))))));
        Map<String, Object> library = !isMe ? null : container("Library", new ArrayList<>(List.of(
                obj("ViewType", MINI_PROFILE_CELL, "Title", "Recents", "ReferenceId", "recents",
                        "Action", obj("BrowseLocalRecents", obj("CanBrowse", true, "IsEnabled", true))),
                obj("ViewType", MINI_PROFILE_CELL, "Title", "Add Custom URL", "ReferenceId", "custom-url",
                        "Action", obj("AddCustomUrl", obj("IsEnabled", true))))));
        call.sendJson(200, page("Following", edit, library, container("Following", cells(mCatalog.follows(owner), account)),
                container("Songs", songCells(owner))));
    }

    /** profiles/{id}/contents: the profile page of a station, program, topic or user. */
    private void contents(ApiServer.Call call, String id, String account) throws IOException {
        Map<String, Object> item = guideItem(id, account);
        if (item == null) {
            call.sendJson(404, obj("Message", "no profile " + id));
            return;
        }
        boolean following = mCatalog.isFollowing(account, id);
        Map<String, Object> main = cell(id, account);
        Map<String, Object> about = obj("ViewType", EXPANDABLE_TEXT_CELL, "Title", "About",
                "Subtitle", item.get("Description"), "ExpandLabel", "More", "InitialLinesCount", 3, "ReferenceId", id + "-about");
        List<String> more = new ArrayList<>();
        String moreTitle = "Programs";
        Catalog.Station s = mCatalog.station(id);
        Catalog.Program p = mCatalog.program(id);
        Catalog.User u = mCatalog.userById(id);
        if (s != null) {
            more.addAll(s.programs);
        } else if (p != null) {
            moreTitle = "Episodes";
            for (Catalog.Topic t : p.topics) more.add(t.id);
        } else if (u != null) {
            moreTitle = "Following";
            more.addAll(mCatalog.follows(u.username));
        }
        // The button strip: a program's download button or a station's play button first (which
        // the profile's autoplay presses), then the follow button, which toggles between Follow
        // (not followed) and Unfollow (followed).
        Map<String, Object> follow = p != null ? downloadButtons(id) : obj("ViewType", PROFILE_BUTTON_STRIP, "ReferenceId", id + "-follow");
        if (s != null) {
            follow.put("PrimaryButton", obj("StandardButton", obj("Title", "Play", "IsEnabled", true, "Action", playAction(id, account))));
        }
        follow.put("Title", following ? "Unfollow" : "Follow");
        follow.put(p != null || s != null ? "SecondaryButton" : "PrimaryButton", obj("ToggleButton", obj("IsEnabled", true,
                "InitialState", following ? "On" : "Off", "States", obj(
                        "Off", obj("Title", "Follow", "Action", obj("Follow", action(id, null))),
                        "On", obj("Title", "Unfollow", "Action", obj("Unfollow", action(id, null)))))));
        List<Object> header = new ArrayList<>();
        header.add(main);
        if (u == null) header.add(follow);
        // Only the first row of the last container shows; its "Show all" link (an Expand action)
        // shows the rows that share its reference id.
        List<Object> moreCells = cells(more, account);
        Map<String, Object> moreContainer = container(moreTitle, moreCells);
        if (moreCells.size() > 1) {
            for (Object hidden : moreCells.subList(1, moreCells.size())) {
                ((Map<String, Object>) hidden).put("ReferenceId", id + "-more");
                ((Map<String, Object>) hidden).put("IsVisible", false);
            }
            moreContainer.put("ContainerNavigation", obj("Title", "Show all",
                    "Action", obj("Expand", obj("DestinationReferenceId", id + "-more", "IsEnabled", true))));
        }
        Map<String, Object> page = page((String) item.get("Title"), container((String) item.get("Title"), header),
                container("About", new ArrayList<>(List.of(about))), moreContainer);
        page.put("Header", obj("Title", item.get("Title"), "ToolbarImageUrl", item.get("Image")));
        call.sendJson(200, page);
    }

    /** profiles/{id}/media: a menu of what can be played for the item. */
    private void media(ApiServer.Call call, String id) throws IOException {
        List<String> ids = new ArrayList<>();
        Catalog.Station s = mCatalog.station(id);
        Catalog.Program p = mCatalog.program(id);
        if (s != null) ids.add(s.id);
        if (p != null) for (Catalog.Topic t : p.topics) ids.add(t.id);
        if (mCatalog.topic(id) != null) ids.add(id);
        List<Object> items = new ArrayList<>();
        for (String playable : ids) {
            Map<String, Object> item = guideItem(playable, "");
            items.add(obj("Item", obj("Title", item.get("Title"), "GuideId", playable, "DestinationRequestType", "Play")));
        }
        Map<String, Object> owner = guideItem(id, "");
        call.sendJson(200, obj("Title", owner == null ? id : owner.get("Title"), "Items", items));
    }

    // ---------------------------------------------------------------- downloads

    /**
     * profiles/me/autoDownloads[?nextToken=N]: the episodes of the programs the account follows,
     * from the N-th on; NextToken tells the next call where the new ones start.
     */
    private void autoDownloads(ApiServer.Call call, String account) throws IOException {
        List<Object> items = new ArrayList<>();
        for (String id : mCatalog.follows(account)) {
            Catalog.Program p = mCatalog.program(id);
            if (p == null) continue;
            for (Catalog.Topic t : p.topics) {
                items.add(obj("Expiration", 7L * 24 * 3600 * 1000, "ItemGuideId", t.id, "ParentGuideId", p.id));
            }
        }
        String token = call.param("nextToken");
        int from = token == null || !token.matches("\\d+") ? 0 : Math.min(items.size(), Integer.parseInt(token));
        call.sendJson(200, obj("Items", items.subList(from, items.size()), "NextToken", String.valueOf(items.size()), "Ttl", 3600));
    }

    /**
     * profiles/{id}/download: a topic with its stream and its program as Parent, or a program
     * (the Item, with no Parent) with all its topics as Children.
     */
    private void download(ApiServer.Call call, String id) throws IOException {
        Catalog.Topic topic = mCatalog.topic(id);
        Catalog.Program program = topic != null ? mCatalog.program(topic.programId) : mCatalog.program(id);
        if (program == null) {
            call.sendJson(404, obj("Message", "nothing to download for " + id));
            return;
        }
        if (topic != null) {
            Map<String, Object> parent = obj("GuideId", program.id, "Title", program.name, "Subtitle", program.description,
                    "LogoUrl", mServer.logoUrl(program.id), "BannerUrl", mServer.logoUrl(program.id), "Attributes", List.of());
            call.sendJson(200, obj("Item", downloadItem(topic), "Stream", downloadStream(topic), "Parent", parent));
            return;
        }
        List<Object> children = new ArrayList<>();
        for (Catalog.Topic t : program.topics) {
            children.add(obj("GuideId", t.id, "Title", t.title, "Subtitle", program.name, "ContentType", "Topic",
                    "EffectiveTier", "Free", "SortKey", t.id, "PlaybackSortKey", t.id, "Stream", downloadStream(t)));
        }
        Map<String, Object> item = obj("GuideId", program.id, "Title", program.name, "Description", program.description,
                "ContentType", "Program", "EffectiveTier", "Free", "SortKey", program.id,
                "LogoUrl", mServer.logoUrl(program.id), "BannerUrl", mServer.logoUrl(program.id), "Attributes", List.of());
        call.sendJson(200, obj("Item", item, "Children", children));
    }

    /** A button strip whose download button downloads, cancels or deletes the item's episodes. */
    private static Map<String, Object> downloadButtons(String id) {
        Map<String, Object> states = obj(
                "NotStarted", obj("Title", "Download", "Action", obj("Download", action(id, "Download"))),
                "InProgress", obj("Title", "Cancel", "Action", obj("CancelDownload", action(id, null))),
                "Completed", obj("Title", "Delete", "Action", obj("DeleteDownload", action(id, null))));
        return obj("ViewType", PROFILE_BUTTON_STRIP, "ReferenceId", id + "-download",
                "PrimaryButton", obj("DownloadButton", obj("IsEnabled", true, "States", states)));
    }

    private Map<String, Object> downloadItem(Catalog.Topic t) {
        return obj("GuideId", t.id, "Title", t.title, "Subtitle", mCatalog.program(t.programId).name,
                "Description", t.description, "ContentType", "Topic", "EffectiveTier", "Free", "SortKey", t.id,
                "LogoUrl", mServer.logoUrl(t.programId), "BannerUrl", mServer.logoUrl(t.programId),
                "Attributes", List.of(obj("Name", "Duration", "Text", String.valueOf(t.duration), "IsPrimary", true)));
    }

    /** The stream is served plain: no encryption (chunk size 0, no key). */
    private Map<String, Object> downloadStream(Catalog.Topic t) {
        return obj("Url", mServer.streamUrl(t.id) + "?download=1", "EncryptionChunkSize", 0, "DecryptionKey", "");
    }

    // ---------------------------------------------------------------- echoes and their feed

    /**
     * profiles/me/activities: records the posted echo and adds it to the feed. Only a signed-in
     * user may echo: anyone else gets 401.
     */
    private void echo(ApiServer.Call call, String account) throws IOException {
        Catalog.User user = mCatalog.user(account);
        if (user == null) {
            call.sendJson(401, obj("Message", "Sign in to echo."));
            return;
        }
        mServer.record("echo", call.body);
        JsonObject echo = call.body.trim().startsWith("{") ? JsonParser.parseString(call.body).getAsJsonObject() : new JsonObject();
        String target = OpmlApi.field(echo, "TargetItemId");
        String comment = OpmlApi.field(echo, "Comment");
        Map<String, Object> targetItem = target == null ? null : guideItem(target, account);
        Map<String, Object> sender = obj("Type", "User", "GuideId", user.id, "Title", user.displayName, "Image", mServer.logoUrl(user.id));
        // Each echo a second after the one before, so that echoes posted at once still sort newest first.
        String time = Instant.now().plusSeconds(mFeed.size()).toString();
        mFeed.add(0, obj("Id", "echo-" + (mFeed.size() + 1), "EffectiveTimeIso", time, "Ttl", 3600,
                "Comment", comment == null ? "" : comment, "SharedBy", sender, "Sender", sender,
                "Items", targetItem == null ? List.of() : List.of(targetItem)));
        call.sendJson(200, obj());
    }

    /**
     * tags/{feedId}/activities/feed[?offset=N]: the echoes on the item feedId, newest first,
     * FEED_PAGE_SIZE a page; Paging names the next page while there is one.
     */
    private Map<String, Object> feed(String feedId, String offsetParam) {
        List<Object> items = new ArrayList<>();
        synchronized (mFeed) {
            for (Map<String, Object> entry : mFeed) {
                for (Object item : (List<?>) entry.get("Items")) {
                    if (feedId.equals(((Map<?, ?>) item).get("GuideId"))) items.add(entry);
                }
            }
        }
        int offset = offsetParam == null ? 0 : Integer.parseInt(offsetParam);
        int end = Math.min(items.size(), offset + FEED_PAGE_SIZE);
        String next = end < items.size() ? mServer.getBaseUrl() + "/tags/" + feedId + "/activities/feed?offset=" + end : null;
        return obj("Items", items.subList(Math.min(offset, end), end), "Paging", next == null ? null : obj("Next", next),
                "Context", obj("ClientState", Instant.now().toString()));
    }
}
