/*
 * Registers three Echo providers as static bundles in this process and checks each MBusAccess call
 * form against them: result callback, CallbackEx, explicit parameter types, sync, sync without
 * wait, direct call, initService and sendMessage. Async results arrive on the main looper, so the
 * test polls with idleUntil, and Got.settled waits past the first callback so that extra callbacks
 * would also be counted. The error paths come next: a sync call on the main thread, an unknown
 * alias, and a missing or throwing method, each reported as a numeric code through the callback or
 * BusAccessException. Last, the runtime's exit command reaches the registered command handler.
 */
package com.huawei.hae.mcloud.rt;

import static com.huawei.hae.mcloud.rt.BundleServerSupport.idleUntil;
import static com.huawei.hae.mcloud.rt.BundleServerSupport.offMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.hae.mcloud.rt.mbus.access.BaseServiceProvider;
import com.huawei.hae.mcloud.rt.mbus.access.BusAccessException;
import com.huawei.hae.mcloud.rt.mbus.access.CallbackEx;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccess;
import com.huawei.hae.mcloud.rt.mbus.access.MBusAccessProviderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** MBusAccess's calls from the started app to providers registered in this process (static bundles). */
@RunWith(RobolectricTestRunner.class)
public class BusAccessTest {

    /**
     * The bus finds these methods by name; async methods take a CallbackEx as their first
     * parameter.
     */
    public static class Echo extends BaseServiceProvider {
        final List<Object> messages = new CopyOnWriteArrayList<Object>();

        public String echo(String s) {
            return "echo " + s;
        }

        /**
         * Takes a long, so the call below must name long.class for the boxed argument 5 to find
         * it.
         */
        public String pad(long n) {
            return "pad " + n;
        }

        public String fail() {
            // Throws so the test can see how the bus reports a provider failure.
            throw new IllegalStateException("fail");
        }

        /** async: gets the CallbackEx first */
        public void later(CallbackEx<String> callback, String s) {
            callback.callResult(0, "later " + s);
        }

        /**
         * Throws before calling back, so any report must come from the bus, and exactly one is
         * expected.
         */
        public void boom(CallbackEx<String> callback) {
            throw new IllegalStateException("boom");
        }

        /**
         * Receives sendMessage payloads in delivery order.
         */
        public void handleMessage(Object message) {
            messages.add(message);
        }
    }

    /** Collects every callback a call gets. */
    static class Got<T> implements CallbackEx<T> {
        /**
         * Each entry holds the result code and the result, in arrival order.
         */
        final List<Object[]> list = new CopyOnWriteArrayList<Object[]>();

        @Override
        public void callResult(int resultCode, T result) {
            list.add(new Object[]{resultCode, result});
        }

        /**
         * Waits up to 10 s for the first callback, then 200 ms more and one further idle, so
         * duplicate or late callbacks land before the test counts them.
         */
        Got<T> settled() throws InterruptedException {
            idleUntil(() -> !list.isEmpty(), 10000);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    /**
     * Returns the BusAccessException code instead of letting offMain turn it into an
     * AssertionError; a call that succeeds returns its result.
     */
    static Object syncError(String bundle, String method, Object... args) throws Exception {
        return offMain(() -> {
            try {
                return MBusAccess.getInstance().callServiceSync(bundle, method, args);
            } catch (BusAccessException e) {
                return e.getErrorCode();
            }
        });
    }

    @Test
    public void callsReachProvidersAndErrorsComeBackAsCodes() throws Exception {
        MCloudRunTime runtime = RuntimeStartTest.awaitRuntime();
        final MBusAccess bus = MBusAccess.getInstance();
        Echo echo = new Echo();
        // Only Echo gets the shared instance whose messages are checked; Echo2 and Echo3 get fresh
        // ones.
        for (String alias : new String[]{"Echo", "Echo2", "Echo3"}) {
            MBusAccessProviderService.registerServiceProvider(alias, alias.equals("Echo") ? echo : new Echo());
            bus.registerStaticBundle(alias);
        }

        final Object[] plain = new Object[2];
        bus.callService("Echo", "echo", (boolean success, String result) -> {
            plain[0] = success;
            plain[1] = result;
        }, "a");
        assertTrue(idleUntil(() -> plain[1] != null, 10000));
        assertArrayEquals(new Object[]{true, "echo a"}, plain);
        Got<Object> later = new Got<Object>();
        bus.callServiceEx("Echo", "later", later, "b");
        assertArrayEquals(new Object[]{0, "later b"}, later.settled().list.get(0));
        // the caller's parameter types serve the async path too
        Got<Object> padded = new Got<Object>();
        // The explicit parameter types select pad(long) for the boxed argument 5.
        bus.callServiceEx("Echo", "pad", padded, new Class[]{long.class}, 5);
        assertArrayEquals(new Object[]{0, "pad 5"}, padded.settled().list.get(0));
        assertEquals("echo c", offMain(() -> bus.callServiceSync("Echo", "echo", "c")));
        assertEquals("echo d", offMain(() -> bus.callServiceSyncNoWait("Echo", "echo", "d")));
        // callServiceDirectly preloads the not yet connected bundle, then calls it
        assertEquals("echo e", bus.callServiceDirectly("Echo2", "echo", "e"));
        Got<Void> init = new Got<Void>();
        bus.initService("Echo3", init);
        // initService reports code 0 with a null result.
        assertArrayEquals(new Object[]{0, null}, init.settled().list.get(0));
        final Object[] sent = new Object[3];
        bus.sendMessage("Echo", "hi", false, (String bundle, int code, String message) -> {
            sent[0] = bundle;
            sent[1] = code;
            sent[2] = message;
        });
        assertTrue(idleUntil(() -> sent[0] != null, 10000));
        assertArrayEquals(new Object[]{"Echo", 0, "hi"}, sent);
        // The payload reached the shared instance registered as Echo.
        assertEquals("hi", echo.messages.get(0));

        // error paths: codes, not hangs
        assertEquals(-4, expectCode(() -> bus.callServiceSync("Echo", "echo", "f")));
        // An unknown alias gives -101 through the exception.
        assertEquals(-101, syncError("NoSuchService", "echo", "g"));
        Got<Object> unknown = new Got<Object>();
        bus.callServiceEx("NoSuchService", "echo", unknown, "h");
        assertEquals(-101, unknown.settled().list.get(0)[0]);
        final Object[] notSent = new Object[1];
        // A different unknown alias from the one above, so it is a separate case.
        bus.sendMessage("NoSuchService2", "x", false, (String bundle, int code, String message) -> notSent[0] = code);
        assertTrue(idleUntil(() -> notSent[0] != null, 10000));
        assertEquals(-101, notSent[0]);
        // A missing method and a throwing method both give -201 with a null result.
        for (String method : new String[]{"noSuchMethod", "fail"}) {
            Got<Object> failed = new Got<Object>();
            bus.callServiceEx("Echo", method, failed);
            assertArrayEquals(new Object[]{-201, null}, failed.settled().list.get(0));
        }
        // a throwing async method reports its error once
        Got<Object> boom = new Got<Object>();
        bus.callServiceEx("Echo", "boom", boom);
        // Exactly one report, even though settled waited past the first.
        assertEquals(1, boom.settled().list.size());
        assertEquals(-201, boom.list.get(0)[0]);

        // the runtime's exit command reaches the command handler
        final Object[] command = new Object[2];
        bus.setRuntimeCommandHandler((String cmd, String[] aliasArray) -> {
            command[0] = cmd;
            command[1] = aliasArray;
        });
        // The runtime's bundle data manager sends the exit command for the Echo alias.
        runtime.getBundleDataManager().sendExitCommand(new String[]{"Echo"});
        assertTrue(idleUntil(() -> command[0] != null, 10000));
        assertEquals(MBusAccess.RUNTIME_COMMAND_EXIT, command[0]);
        assertArrayEquals(new String[]{"Echo"}, (String[]) command[1]);
    }

    /**
     * Lets expectCode take lambdas that throw checked exceptions.
     */
    interface Call {
        Object run() throws Exception;
    }

    /**
     * Returns the error code, or fails the test when the call throws nothing.
     */
    static int expectCode(Call call) throws Exception {
        try {
            call.run();
        } catch (BusAccessException e) {
            return e.getErrorCode();
        }
        throw new AssertionError("no error");
    }
}
