package com.fennonor.reddit;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.fennonor.reddit.screen.Backstack;
import com.fennonor.reddit.tasks.NetworkTaskQueue;
import com.fennonor.reddit.tasks.NetworkTaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app tests: one stub server per JVM, reset before each test; the app's singletons
 * that outlive a Robolectric application are cleared; the activity is destroyed after the test so
 * that it leaves App.bus; no test reaches a host other than the stub server. Helpers do the
 * host's part (looper, service starts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RealViewAnimator.class)
public abstract class AppTest {

    /**
     * Robolectric's ShadowViewAnimator keeps its own displayed child, which the real
     * ViewSwitcher.getNextView never sees, so a TextSwitcher rebound with setText writes to the
     * hidden view. This shadow lets the platform's own ViewAnimator run.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    private ProxySelector proxySelector;

    /**
     * Any connection to a host other than the stub server is refused. Fresco's pipeline connects
     * through HttpURLConnection: a YouTube row's drawee holds http://img.youtube.com/vi/ID/0.jpg
     * (Link.getImageUrl), which Robolectric never attaches, but a device would fetch.
     */
    @Before public void refuseRemoteHosts() {
        proxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                if (!"127.0.0.1".equals(uri.getHost())) {
                    throw new IllegalArgumentException("remote host: " + uri);
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After public void restoreProxySelector() {
        ProxySelector.setDefault(proxySelector);
    }

    protected StubServer server;
    protected ActivityController<MyActivity> controller;
    protected MyActivity activity;
    private ServiceController<NetworkTaskService> service;

    @Before public void setUpServer() throws Exception {
        server = StubServer.get();
        server.reset();
        App.contextlessToken = null;
        setStatic(Backstack.class, "instance", null);
        setStatic(NetworkTaskQueue.class, "instance", null);
    }

    @After public void tearDownActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts MyActivity, with a deep link path such as /r/pics when one is given. */
    protected MyActivity start(String path) {
        Intent intent = path == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com" + path));
        controller = Robolectric.buildActivity(MyActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper, and the task service that the app asked for, until the condition holds. */
    protected void waitFor(String what, Condition condition) {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void idle() {
        deliverStarts(false);
        boolean running = service != null && !serviceStopped();
        shadowOf(Looper.getMainLooper()).idle();
        deliverStarts(running);
    }

    /**
     * As the system does: one instance, created again only after it stopped itself. A start that
     * the running instance asked for before it stopped itself still reaches that instance.
     */
    private void deliverStarts(boolean toRunning) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null) {
            if (!toRunning && (service == null || serviceStopped())) {
                service = Robolectric.buildService(NetworkTaskService.class, intent).create();
            }
            service.startCommand(0, 1);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
    }

    /** True once the task service that the app started has stopped itself. */
    protected boolean serviceStopped() {
        return service != null && shadowOf(service.get()).isStoppedBySelf();
    }

    protected interface Condition {
        boolean holds();
    }

    /** The RecyclerView of the current screen. */
    protected RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.content_frame).findViewById(android.R.id.list);
    }

    /** Waits until the current screen's list shows rows, and returns each row's texts joined. */
    protected List<String> rows() {
        waitFor("rows", new Condition() {
            @Override public boolean holds() {
                RecyclerView list = list();
                return list != null && list.getChildCount() > 0;
            }
        });
        layout();
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The view of the current screen: the last one added to the content frame. */
    protected View current() {
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.content_frame);
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Waits for the first row of the current screen's list whose texts contain text. */
    protected View row(final String text) {
        final View[] found = new View[1];
        waitFor(text, new Condition() {
            @Override public boolean holds() {
                layout();
                // Until the first token arrives, the content frame holds no screen.
                View screen = current();
                RecyclerView list = screen == null ? null : (RecyclerView) screen.findViewById(android.R.id.list);
                for (int i = 0; list != null && found[0] == null && i < list.getChildCount(); i++) {
                    found[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Every drawer row's texts, in order. */
    protected List<String> drawerRows() {
        layout();
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            rows.add(texts(drawer.getChildAt(i)));
        }
        return rows;
    }

    /** The drawer row showing exactly this text, or null. */
    protected View drawerRow(String text) {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        return drawer.getChildAt(drawerRows().indexOf(text));
    }

    protected void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Every visible text in the view, joined with " | ". */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            builder.append(builder.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
