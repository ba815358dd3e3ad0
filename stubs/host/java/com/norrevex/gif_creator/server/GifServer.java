package com.norrevex.gif_creator.server;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.norrevex.api.common.constants.ResultCodeType;
import com.norrevex.api.common.request.StandardRequest;
import com.norrevex.api.common.response.StandardResponse;
import com.norrevex.gif_creator.api.conf.UserHeaderInterceptor;
import com.norrevex.gif_creator.api.request.ChangeGcmRequestRequest;
import com.norrevex.gif_creator.api.request.CommentByUserRequest;
import com.norrevex.gif_creator.api.request.CreateComplainRequest;
import com.norrevex.gif_creator.api.request.CreateUserRequest;
import com.norrevex.gif_creator.api.request.FindCommentsRequest;
import com.norrevex.gif_creator.api.request.FindGifRequest;
import com.norrevex.gif_creator.api.request.FindGifsRequest;
import com.norrevex.gif_creator.api.request.LikeByUserRequest;
import com.norrevex.gif_creator.api.request.ModifyGifsRequest;
import com.norrevex.gif_creator.api.request.UploadGifRequest;
import com.norrevex.gif_creator.api.response.CommentResponse;
import com.norrevex.gif_creator.api.response.CommentsResponse;
import com.norrevex.gif_creator.api.response.CountResponse;
import com.norrevex.gif_creator.api.response.GifResponse;
import com.norrevex.gif_creator.api.response.GifsResponse;
import com.norrevex.gif_creator.api.response.LanguagesResponse;
import com.norrevex.gif_creator.api.response.LikesResponse;
import com.norrevex.gif_creator.api.response.RemoveResponse;
import com.norrevex.gif_creator.api.response.UserResponse;
import com.norrevex.gif_creator.entity.Comment;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.entity.Like;
import com.norrevex.gif_creator.entity.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the GIF server: an in-memory HTTP server on localhost, answering the app's API
 * calls (every one a POST of JSON under /api/) with the app's own request, response and entity
 * classes, and serving the GIF files, their JPEG previews and their pages. The caller is known from
 * the headers that UserHeaderInterceptor adds.
 */
public class GifServer {
    public static final int PORT = 8080;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    private final HttpServer http;

    private final Map<Integer, StoredUser> users = new LinkedHashMap<>();
    private final Map<Integer, StoredGif> gifs = new LinkedHashMap<>();
    private final List<StoredLike> likes = new ArrayList<>();
    private final List<StoredComment> comments = new ArrayList<>();
    private final List<CreateComplainRequest> complaints = new ArrayList<>();
    private int nextId = 1;

    static class StoredUser {
        int id;
        String hash;
        String displayName;
        String langIso2;
        String gcmId;
    }

    static class StoredGif {
        int id;
        String name;
        byte[] bytes;
        byte[] preview;
        StoredUser owner;
        Date created;
        boolean accepted;
        int viewCount;
    }

    static class StoredLike {
        int id;
        StoredUser user;
        StoredGif gif;
        Date created;
    }

    static class StoredComment {
        int id;
        StoredUser user;
        StoredGif gif;
        String text;
        Date created;
    }

    interface Endpoint<Q> {
        StandardResponse answer(Q request, StoredUser caller) throws IOException;
    }

    private GifServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    /** Starts a new, empty server on localhost:8080. */
    public static GifServer start() throws IOException {
        GifServer server = new GifServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything stored, as a new server would. */
    public synchronized void clear() {
        users.clear();
        gifs.clear();
        likes.clear();
        comments.clear();
        complaints.clear();
        nextId = 1;
    }

    // ---- what the tests read back -------------------------------------------------------------

    public synchronized String gcmIdOf(int userId) {
        return users.get(userId).gcmId;
    }

    public synchronized boolean hasUser(int userId) {
        return users.containsKey(userId);
    }

    public synchronized int gifCount() {
        return gifs.size();
    }

    public synchronized List<CreateComplainRequest> complaints() {
        return new ArrayList<>(complaints);
    }

    /** Moves every stored date into the past, as time passing would. */
    public synchronized void age(long milliseconds) {
        gifs.values().forEach(g -> g.created = new Date(g.created.getTime() - milliseconds));
        likes.forEach(l -> l.created = new Date(l.created.getTime() - milliseconds));
        comments.forEach(c -> c.created = new Date(c.created.getTime() - milliseconds));
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                StoredUser caller = caller(exchange);
                StandardResponse response = api(path.substring("/api/".length()), body, caller);
                if (response == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json", mapper.writeValueAsBytes(response));
                }
            } else {
                serveFile(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized StoredUser caller(HttpExchange exchange) {
        String id = exchange.getRequestHeaders().getFirst(UserHeaderInterceptor.HEADER_USER_ID);
        if (id != null && users.containsKey(Integer.valueOf(id))) {
            return users.get(Integer.valueOf(id));
        }
        String hash = exchange.getRequestHeaders().getFirst(UserHeaderInterceptor.HEADER_USER_HASH);
        return users.values().stream().filter(u -> u.hash.equals(hash)).findFirst().orElse(null);
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        StoredGif gif = null;
        synchronized (this) {
            if (parts.length >= 3) {
                gif = gifs.get(Integer.valueOf(parts[2].replace(".jpg", "")));
            }
            if (gif != null && parts[1].equals("gifs")) {
                gif.viewCount++;
            }
        }
        if (gif == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (parts[1].equals("gifs")) {
            send(exchange, 200, "image/gif", gif.bytes);
        } else if (parts[1].equals("previews")) {
            send(exchange, 200, "image/jpeg", gif.preview);
        } else {
            String page = "<html><body><img src=\"" + gifUrl(gif) + "\"></body></html>";
            send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StandardResponse api(String path, byte[] body, StoredUser caller) throws IOException {
        switch (path) {
            case "user/create": return call(body, CreateUserRequest.class, caller, this::createUser);
            case "user/setGcmId": return call(body, ChangeGcmRequestRequest.class, caller, this::setGcmId);
            case "user/getLanguagesIso2": return call(body, StandardRequest.class, caller, this::languages);
            case "gif/upload": return call(body, UploadGifRequest.class, caller, this::upload);
            case "gif/findGif": return call(body, FindGifRequest.class, caller, this::findGif);
            case "gif/topDay": return call(body, FindGifsRequest.class, caller, (q, u) -> top(q, DAY_MS));
            case "gif/topMonth": return call(body, FindGifsRequest.class, caller, (q, u) -> top(q, 30 * DAY_MS));
            case "gif/topAll": return call(body, FindGifsRequest.class, caller, (q, u) -> top(q, Long.MAX_VALUE));
            case "gif/likedByUser": return call(body, FindGifsRequest.class, caller, this::likedByUser);
            case "gif/createdByUser": return call(body, FindGifsRequest.class, caller,
                    (q, u) -> page(q, gifs.values().stream().filter(g -> g.owner == u), byNewest()));
            case "gif/notAccepted": return call(body, FindGifsRequest.class, caller,
                    (q, u) -> page(q, gifs.values().stream().filter(g -> !g.accepted), byNewest()));
            case "gif/acceptGifs": return call(body, ModifyGifsRequest.class, caller, this::accept);
            case "gif/removeGifs": return call(body, ModifyGifsRequest.class, caller, this::remove);
            case "like/actionLike": return call(body, LikeByUserRequest.class, caller, this::actionLike);
            case "like/isLikedByUser": return call(body, LikeByUserRequest.class, caller,
                    (q, u) -> new StandardResponse(likeOf(u, find(q.getGif())) != null ? ResultCodeType.Liked : ResultCodeType.Unliked));
            case "like/forUser": return call(body, StandardRequest.class, caller, this::likesForUser);
            case "comment/create": return call(body, CommentByUserRequest.class, caller, this::createComment);
            case "comment/getComments": return call(body, FindCommentsRequest.class, caller, this::getComments);
            case "comment/forUser": return call(body, StandardRequest.class, caller, this::commentsForUser);
            case "complain/create": return call(body, CreateComplainRequest.class, caller, this::complain);
            default: return null;
        }
    }

    private synchronized <Q> StandardResponse call(byte[] body, Class<Q> type, StoredUser caller, Endpoint<Q> endpoint) throws IOException {
        Q request = mapper.readValue(body, type);
        if (caller == null && !(request instanceof CreateUserRequest)) {
            return new StandardResponse(ResultCodeType.UnexpectedError.name(), "Unknown user", "No user headers");
        }
        return endpoint.answer(request, caller);
    }

    // ---- users --------------------------------------------------------------------------------

    private StandardResponse createUser(CreateUserRequest request, StoredUser caller) {
        StoredUser user = users.values().stream().filter(u -> u.hash.equals(request.getHash())).findFirst().orElse(null);
        if (user == null) {
            user = new StoredUser();
            user.id = nextId++;
            user.hash = request.getHash();
            users.put(user.id, user);
        }
        user.displayName = request.getDeviceName();
        user.langIso2 = request.getLocale();
        return new UserResponse(view(user));
    }

    private StandardResponse setGcmId(ChangeGcmRequestRequest request, StoredUser caller) {
        caller.gcmId = request.getGcmId();
        return new StandardResponse();
    }

    private StandardResponse languages(StandardRequest request, StoredUser caller) {
        return new LanguagesResponse(users.values().stream().map(u -> u.langIso2).distinct().collect(Collectors.toList()));
    }

    // ---- GIFs ---------------------------------------------------------------------------------

    private StandardResponse upload(UploadGifRequest request, StoredUser caller) throws IOException {
        StoredGif gif = new StoredGif();
        gif.id = nextId++;
        gif.name = request.getName();
        gif.bytes = Base64.getDecoder().decode(request.getBase64());
        gif.preview = firstFrameJpeg(gif.bytes);
        gif.owner = caller;
        gif.created = new Date();
        gifs.put(gif.id, gif);
        return new GifResponse(view(gif));
    }

    private static byte[] firstFrameJpeg(byte[] gifBytes) throws IOException {
        BufferedImage frame = ImageIO.read(new ByteArrayInputStream(gifBytes));
        BufferedImage rgb = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(frame, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }

    /** The stored GIF that the sent one names, by id or else by name. */
    private StoredGif find(Gif gif) {
        if (gif == null) return null;
        if (gif.getId() != null) return gifs.get(gif.getId());
        return gifs.values().stream().filter(g -> g.name.equals(gif.getName())).findFirst().orElse(null);
    }

    private StandardResponse findGif(FindGifRequest request, StoredUser caller) {
        StoredGif gif = find(Gif.builder().id(request.getId()).name(request.getName()).build());
        if (gif != null) return new GifResponse(view(gif));
        GifResponse notFound = new GifResponse();
        notFound.getResponseInfo().setResultCode(ResultCodeType.NotFound.name());
        return notFound;
    }

    private StandardResponse top(FindGifsRequest request, long period) {
        long since = System.currentTimeMillis() - period;
        Predicate<StoredGif> inPeriod = g -> period == Long.MAX_VALUE || g.created.getTime() >= since;
        Predicate<StoredGif> inLanguage = g -> request.getLang() == null || request.getLang().equals(g.owner.langIso2);
        Comparator<StoredGif> byLikes = Comparator.comparingLong(this::likeCount);
        return page(request, gifs.values().stream().filter(inPeriod.and(inLanguage)), byLikes.reversed().thenComparing(byNewest()));
    }

    private StandardResponse likedByUser(FindGifsRequest request, StoredUser caller) {
        return page(request, likes.stream().filter(l -> l.user == caller).map(l -> l.gif), byNewest());
    }

    private static Comparator<StoredGif> byNewest() {
        return Comparator.comparing((StoredGif g) -> g.created).reversed();
    }

    private GifsResponse page(FindGifsRequest request, java.util.stream.Stream<StoredGif> found, Comparator<StoredGif> order) {
        List<StoredGif> sorted = found.sorted(order).collect(Collectors.toList());
        int size = request.getSize() == null ? sorted.size() : request.getSize();
        int page = request.getPage() == null ? 0 : request.getPage();
        int from = Math.min(sorted.size(), page * size);
        int to = Math.min(sorted.size(), from + size);
        GifsResponse response = new GifsResponse();
        response.setGifs(sorted.subList(from, to).stream().map(this::view).collect(Collectors.toList()));
        response.setPage(page);
        response.setHasMore(to < sorted.size());
        return response;
    }

    private StandardResponse accept(ModifyGifsRequest request, StoredUser caller) {
        long count = 0;
        for (Gif sent : request.getGifs()) {
            StoredGif gif = find(sent);
            if (gif != null && !gif.accepted) {
                gif.accepted = true;
                count++;
            }
        }
        return new CountResponse(count);
    }

    private StandardResponse remove(ModifyGifsRequest request, StoredUser caller) {
        int count = 0;
        for (Gif sent : request.getGifs()) {
            StoredGif gif = find(sent);
            if (gif != null && gif.owner == caller) {
                gifs.remove(gif.id);
                likes.removeIf(l -> l.gif == gif);
                comments.removeIf(c -> c.gif == gif);
                count++;
            }
        }
        return new RemoveResponse(count);
    }

    // ---- likes, comments, complaints ----------------------------------------------------------

    private StoredLike likeOf(StoredUser user, StoredGif gif) {
        return likes.stream().filter(l -> l.user == user && l.gif == gif).findFirst().orElse(null);
    }

    private long likeCount(StoredGif gif) {
        return likes.stream().filter(l -> l.gif == gif).count();
    }

    private StandardResponse actionLike(LikeByUserRequest request, StoredUser caller) {
        StoredGif gif = find(request.getGif());
        if (gif == null) return new StandardResponse(ResultCodeType.NotFound);
        StoredLike like = likeOf(caller, gif);
        if (like != null) {
            likes.remove(like);
            return new CountResponse(ResultCodeType.Unliked, likeCount(gif));
        }
        like = new StoredLike();
        like.id = nextId++;
        like.user = caller;
        like.gif = gif;
        like.created = new Date();
        likes.add(like);
        return new CountResponse(ResultCodeType.Liked, likeCount(gif));
    }

    private StandardResponse likesForUser(StandardRequest request, StoredUser caller) {
        return new LikesResponse(likes.stream().filter(l -> l.gif.owner == caller && l.user != caller)
                .map(l -> Like.builder().id(l.id).user(view(l.user)).gif(view(l.gif)).created(l.created).build())
                .collect(Collectors.toList()));
    }

    private StandardResponse createComment(CommentByUserRequest request, StoredUser caller) {
        StoredGif gif = find(request.getGif());
        if (gif == null) return new StandardResponse(ResultCodeType.NotFound);
        StoredComment comment = new StoredComment();
        comment.id = nextId++;
        comment.user = caller;
        comment.gif = gif;
        comment.text = request.getComment();
        comment.created = new Date();
        comments.add(comment);
        return new CommentResponse(view(comment));
    }

    private StandardResponse getComments(FindCommentsRequest request, StoredUser caller) {
        StoredGif gif = find(request.getGif());
        return CommentsResponse.builder().page(0).comments(comments.stream().filter(c -> c.gif == gif)
                .sorted(Comparator.comparing((StoredComment c) -> c.created)).map(this::view).collect(Collectors.toList())).build();
    }

    private StandardResponse commentsForUser(StandardRequest request, StoredUser caller) {
        return CommentsResponse.builder().page(0).comments(comments.stream().filter(c -> c.gif.owner == caller && c.user != caller)
                .map(this::view).collect(Collectors.toList())).build();
    }

    private StandardResponse complain(CreateComplainRequest request, StoredUser caller) {
        if (find(request.getGif()) == null) return new StandardResponse(ResultCodeType.NotFound);
        complaints.add(request);
        return new StandardResponse();
    }

    // ---- entities as the app reads them -------------------------------------------------------

    private static User view(StoredUser user) {
        return User.builder().id(user.id).displayName(user.displayName).langIso2(user.langIso2).build();
    }

    private static String gifUrl(StoredGif gif) {
        return "/gifs/" + gif.id + "/" + gif.name;
    }

    private Gif view(StoredGif gif) {
        return Gif.builder().id(gif.id).name(gif.name).created(gif.created).user(view(gif.owner))
                .size(String.format(Locale.US, "%.2f MB", gif.bytes.length / 1048576.0))
                .gifUrl(gifUrl(gif)).gifPageUrl("/gif/" + gif.id).previewUrl("/previews/" + gif.id + ".jpg")
                .likeCount((int) likeCount(gif)).viewCount(gif.viewCount)
                .commentCount((int) comments.stream().filter(c -> c.gif == gif).count()).build();
    }

    private Comment view(StoredComment comment) {
        return Comment.builder().id(comment.id).user(view(comment.user)).gif(view(comment.gif))
                .comment(comment.text).created(comment.created).build();
    }
}
