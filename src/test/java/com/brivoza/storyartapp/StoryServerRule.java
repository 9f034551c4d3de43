/*
 * A JUnit rule built on TemporaryFolder. before copies the sample data into a new temporary folder
 * and starts the server on that copy. after stops whichever server is current and resets Glide and
 * FileProvider state that outlives a test, then lets TemporaryFolder delete the copy. Between the
 * two, tests edit data and may swap the server through answerErrors.
 */
package com.brivoza.storyartapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import storyserver.StoryServer;

/**
 * Runs the stand-in poster server on a copy of its sample data at the app's base_url, for one test.
 */
public class StoryServerRule extends TemporaryFolder {
    File data;
    HttpServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        data = newFolder("data");
        // Resolved against the working directory. The walk yields each folder before its contents,
        // so a folder is created before its files are copied in. The root maps onto data itself,
        // which already exists, hence REPLACE_EXISTING.
        Path from = Path.of("stubs/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, data.toPath().resolve(from.relativize(path).toString()),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = StoryServer.start(data, 8089);
    }

    @Override
    protected void after() {
        server.stop(0);
        // Glide keeps a process-wide instance whose caches would otherwise carry images into the
        // next test.
        Glide.tearDown();
        // FileProvider keeps each authority's folders, which are this test's temporary ones.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.after();
    }

    /**
     * Replaces the stand-in with a server that answers 500 to every request under path, stopped
     * with the test. Returns the count of those requests.
     */
    AtomicInteger answerErrors(String path) throws IOException {
        // Frees the port first. Requests outside path match no context and get 404 from
        // HttpServer.
        server.stop(0);
        AtomicInteger asked = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext(path, exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        return asked;
    }

    /** The window added last: the open popup or dialog. */
    static View latestWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Throws when no window is open.
        return views.get(views.size() - 1);
    }

    /** Idles the main looper until the condition holds; work on other threads posts there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds, then checks once more so that a timeout fails
        // with a message.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
