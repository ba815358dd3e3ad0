package com.norrevex.gif_creator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrevex.gif_creator.api.conf.UserHeaderInterceptor;
import com.norrevex.gif_creator.api.request.CreateUserRequest;
import com.norrevex.gif_creator.api.request.UploadGifRequest;
import com.norrevex.gif_creator.api.response.GifResponse;
import com.norrevex.gif_creator.api.response.UserResponse;
import com.norrevex.gif_creator.entity.Gif;
import com.norrevex.gif_creator.entity.User;
import com.waynejo.androidndkgif.GifEncoder;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/**
 * Test helpers for the Robolectric host: waiting on the main looper, GIF files, and calls to the
 * server stand-in as another user.
 */
public final class Host {
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Host() {
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds; fails
     * after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until App's start-up user creation has answered and released its lock. */
    public static void settleUserCreation() throws Exception {
        Field field = App.class.getDeclaredField("lockUserCreate");
        field.setAccessible(true);
        ReentrantLock lock = (ReentrantLock) field.get(null);
        idleUntil(() -> !lock.isLocked());
    }

    /** Taps the item with this title in the row menu (a support PopupMenu) shown last. */
    public static void clickPopupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Writes a GIF of the given frames, each a solid colour. */
    public static File writeGif(File file, int width, int height, int delayMs, int... colors) throws Exception {
        file.getParentFile().mkdirs();
        GifEncoder encoder = new GifEncoder();
        encoder.init(width, height, file.getPath(), GifEncoder.EncodingType.ENCODING_TYPE_FAST);
        for (int color : colors) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            encoder.encodeFrame(frame, delayMs);
        }
        encoder.close();
        return file;
    }

    public static File writeGif(File file) throws Exception {
        return writeGif(file, 40, 30, 100, Color.RED, Color.GREEN, Color.BLUE);
    }

    /** POSTs a request to the server stand-in as the user with this hash (and id, once known). */
    public static <T> T post(String path, Object request, String hash, Integer id, Class<T> type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080/api/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty(UserHeaderInterceptor.HEADER_USER_HASH, hash);
        if (id != null) connection.setRequestProperty(UserHeaderInterceptor.HEADER_USER_ID, String.valueOf(id));
        connection.getOutputStream().write(MAPPER.writeValueAsBytes(request));
        return MAPPER.readValue(connection.getInputStream(), type);
    }

    /** Creates (or finds) another user on the server stand-in. */
    public static User createUser(String hash, String deviceName, String language) throws Exception {
        CreateUserRequest request = CreateUserRequest.builder().hash(hash).deviceName(deviceName).locale(language).os(1).build();
        User user = post("user/create", request, hash, null, UserResponse.class).getUser();
        user.setHash(hash);
        return user;
    }

    /** Uploads a GIF file as that user. */
    public static Gif upload(User user, File file) throws Exception {
        UploadGifRequest request = new UploadGifRequest(
                Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(file.toPath())), file.getName());
        return post("gif/upload", request, user.getHash(), user.getId(), GifResponse.class).getGif();
    }
}
