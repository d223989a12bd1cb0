/*
 * Plays the car against BluetoothConnectionService: each test starts the service with a
 * SERVICE_REQUEST extra, waits for its BluetoothServer to listen, connects a shadow device to the
 * server socket and talks through the socket's piped streams. Frames written to the car pipe reach
 * the phone; frames the phone sends are read back from the sink, with host.run called between
 * polls. Every test but the first drains the six startup frames, and after each test the service
 * is stopped and its server must stop listening within two seconds.
 */
package com.melnetia.android.bt.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.melnetia.android.bt.AppHost;
import com.melnetia.android.bt.bluetooth.BluetoothServer;
import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.utilities.ChangeOrientationService;
import com.melnetia.android.bt.utilities.ProtocolParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/**
 * The car's side of the SPP link, through Robolectric's Bluetooth sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
    final AppHost host = new AppHost();
    CrashApplication app;
    BluetoothConnectionService service;
    BluetoothSocket socket;
    PipedOutputStream car;
    PipedInputStream phone;

    @Before
    public void listen() throws Exception {
        app = (CrashApplication) RuntimeEnvironment.getApplication();
        app.startService(request("LAUNCH_BT_CONNECTION_SERVER"));
        host.run();
        service = host.service(BluetoothConnectionService.class);
    }

    @After
    public void stop() throws Exception {
        BluetoothServer server = service.mBluetoothServer;
        app.stopService(new Intent(app, BluetoothConnectionService.class));
        // The server is captured before the stop so the check targets this server whatever the
        // service holds afterwards.
        assertTrue(host.runUntil(() -> !server.is_connecting(), 2000));
    }

    Intent request(String request) {
        return new Intent(app, BluetoothConnectionService.class).putExtra("SERVICE_REQUEST", request);
    }

    void connectCar() throws Exception {
        BluetoothServer server = service.mBluetoothServer;
        // Waits for listening before reading mserverSocket, which deviceConnected needs to hand
        // the shadow device a socket.
        assertTrue(host.runUntil(server::is_connecting, 2000));
        BluetoothServerSocket serverSocket = ReflectionHelpers.getField(server, "mserverSocket");
        // Calling connectCar again in one test replaces socket, car and phone with the new
        // client's streams.
        socket = shadowOf(serverSocket).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        car = shadowOf(socket).getInputStreamFeeder();
        phone = shadowOf(socket).getOutputStreamSink();
        assertTrue(host.runUntil(() -> service.mProtocolParser != null, 2000));
    }

    /** The six startup frames: platform, resolution, time, root, driving and car-info requests. */
    void skipStartup() throws Exception {
        // Each frame is its payload plus four bytes: 3+4, 4+4, 6+4, 1+4, 0+4 and 0+4, 38 bytes in
        // all.
        read(7 + 8 + 10 + 5 + 4 + 4);
    }

    byte[] read(int count) throws Exception {
        byte[] bytes = new byte[count];
        int done = 0;
        long end = System.currentTimeMillis() + 8000;
        while (done < count) {
            // Fails with the count read so far once eight seconds pass without enough bytes.
            assertTrue("only " + done + " of " + count + " bytes", System.currentTimeMillis() < end);
            if (phone.available() > 0) {
                // Reads no more than is available, so the pipe read does not block, and no more
                // than is still wanted.
                done += phone.read(bytes, done, Math.min(phone.available(), count - done));
            } else {
                host.run();
                Thread.sleep(10);
            }
        }
        return bytes;
    }

    /** A frame from the car: header 0x0a, command, length, payload and the checksum. */
    static byte[] frame(int command, int... payload) {
        // Header, command and length bytes plus one checksum byte, hence payload length + 4.
        byte[] frame = new byte[payload.length + 4];
        frame[0] = 0x0a;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 3] = (byte) payload[i];
        }
        // Checksum is the byte sum of command, length and payload, truncated to 8 bits by byte
        // arithmetic; frame(0x23, 1) is 0a 23 01 01 25.
        for (int i = 1; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    void send(byte[]... frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            bytes.write(frame);
        }
        // All frames go out in one write, so several frames can arrive together on the phone's
        // side.
        car.write(bytes.toByteArray());
        car.flush();
    }

    /** A frame to the car is the car's frame with header 0x0b. */
    static byte[] toCar(int command, int... payload) {
        byte[] frame = frame(command, payload);
        frame[0] = 0x0b;
        return frame;
    }

    /** The phone's resolution, width first, each as two bytes. */
    byte[] resolutionFrame() {
        int width = app.getPhoneWidth();
        int height = app.getPhoneHeight();
        // A width of 1080 (0x438) is sent as 0x04, 0x38.
        return toCar(0x22, width >> 8, width & 0xff, height >> 8, height & 0xff);
    }

    @Test
    public void connectedCarGetsTheStartupFrames() throws Exception {
        connectCar();
        assertEquals(CrashApplication.SPP_CONNECTED, app.getBluetoothConnectionState());
        assertEquals("Communication connected", ToastReceiverTest.latestToast());

        // Android 15 has no minor numbers: they are sent as 0.
        assertArrayEquals(toCar(0x17, 15, 0, 0), read(7));
        assertArrayEquals(resolutionFrame(), read(8));
        byte[] time = read(10);
        Calendar now = Calendar.getInstance();
        // The date comes from Robolectric's clock, while the three payload bytes after it are
        // copied from the received frame, so only those bytes go unchecked.
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());
        assertArrayEquals(toCar(0x26, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), time[6], time[7], time[8]), time);
        assertArrayEquals(toCar(0x24, 2), read(5));
        assertArrayEquals(toCar(0x28), read(4));
        assertArrayEquals(toCar(0x29), read(4));
    }

    @Test
    public void parameterFileGoesOutAsTwentyFramesAndFramesAreSentAgainOnRequest() throws Exception {
        // 300 bytes of the pattern i * 7, truncated to a byte, so each frame's slice differs; 300
        // / 15 gives the 20 frames.
        byte[] params = new byte[300];
        for (int i = 0; i < params.length; i++) {
            params[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("params", ".bin");
        Files.write(file.toPath(), params);
        app.set_paramFile_path(file.getPath());
        app.set_paramFile(true);
        connectCar();
        skipStartup();
        for (int n = 0; n < 20; n++) {
            assertArrayEquals(paramFrame(params, n), read(20));
        }
        send(frame(0x21, 7));
        assertArrayEquals(paramFrame(params, 7), read(20));
        // Index 20 is one past the last frame; the next bytes read must be the resolution answer
        // to 0x22, so no parameter frame may come before it.
        send(frame(0x21, 20), frame(0x22));
        assertArrayEquals(resolutionFrame(), read(8));
        file.delete();
    }

    /**
     * Payload is the frame index, then the 15 file bytes from offset 15 * n; frame 7 carries bytes
     * 105 to 119.
     */
    static byte[] paramFrame(byte[] params, int n) {
        int[] payload = new int[16];
        payload[0] = n;
        for (int i = 0; i < 15; i++) {
            payload[i + 1] = params[15 * n + i];
        }
        return toCar(0x21, payload);
    }

    @Test
    public void hidDrivingAndCarInfoFramesUpdateTheApp() throws Exception {
        connectCar();
        skipStartup();
        send(frame(0x23, 1));
        // HID state 1 is expected to set the connecting flag, and 2 to clear it.
        assertTrue(host.runUntil(app::isHID_connecting, 3000));
        assertEquals("Communication connected\nControl connected", ToastReceiverTest.latestToast());
        send(frame(0x23, 2));
        assertTrue(host.runUntil(() -> !app.isHID_connecting(), 3000));

        // Marks USB connected before the driving frames; 0x28 with 1 is then expected to start
        // VideoStopService.
        app.setUsbConnecting(true);
        send(frame(0x28, 1));
        assertTrue(host.runUntil(() -> host.service(VideoStopService.class) != null, 3000));
        assertTrue(app.isDrivingMode());
        VideoStopService videoStop = host.service(VideoStopService.class);
        send(frame(0x28, 0));
        assertTrue(host.runUntil(() -> host.service(VideoStopService.class) == null, 3000));
        videoStop.mVideoStopThread.join();
        assertFalse(app.isDrivingMode());

        send(frame(0x29, 'V', 'W', ' ', 'G', 'o', 'l', 'f'));
        assertTrue(host.runUntil(() -> "VW Golf".equals(app.getCarInfo()), 3000));
    }

    @Test
    public void modeControlTurnsTheLandscapeOverlayOnAndOff() throws Exception {
        connectCar();
        skipStartup();
        send(frame(0x2a, 1));
        assertTrue(host.runUntil(() -> host.service(ChangeOrientationService.class) != null, 3000));
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, the orientation the overlay is expected
        // to request.
        assertEquals(0, host.overlayOrientation());
        send(frame(0x2a, 2));
        assertTrue(host.runUntil(() -> host.service(ChangeOrientationService.class) == null, 3000));
    }

    @Test
    public void keysInOneReadReachThePhoneInOrder() throws Exception {
        connectCar();
        skipStartup();
        // The input log may already hold lines, so only lines after this size are compared.
        int logged = AppHost.inputLog().size();
        shadowOf(app).clearNextStartedActivities();
        // Five key presses and one release in a single write: the log should gain four keyevent
        // lines in send order, and key 5 is expected to start the home activity instead.
        send(frame(0x13, 1, 1), frame(0x13, 2, 1), frame(0x13, 3, 1), frame(0x13, 4, 1), frame(0x13, 5, 1),
                frame(0x13, 2, 0));
        assertTrue(host.runUntil(() -> inputLogSize() >= logged + 4, 8000));
        List<String> lines = AppHost.inputLog();
        assertEquals(List.of("keyevent 82", "keyevent 4", "keyevent 88", "keyevent 87"), lines.subList(logged, lines.size()));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    static int inputLogSize() {
        try {
            return AppHost.inputLog().size();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void frameWithBadChecksumIsIgnored() throws Exception {
        connectCar();
        skipStartup();
        byte[] bad = frame(0x29, 'B', 'a', 'd');
        // Adding one to the checksum makes the frame invalid; the valid HID frame after it shows
        // parsing goes on, and the empty car info shows the bad frame was dropped.
        bad[bad.length - 1]++;
        send(bad, frame(0x23, 1));
        assertTrue(host.runUntil(app::isHID_connecting, 3000));
        assertEquals("", app.getCarInfo());
    }

    @Test
    public void heartbeatKeepsTheLinkAndSilenceDropsIt() throws Exception {
        connectCar();
        skipStartup();
        BluetoothServer first = service.mBluetoothServer;
        // 0x20 is the car's heartbeat; the phone is expected to answer with 0x23.
        send(frame(0x20));
        assertArrayEquals(toCar(0x23), read(4));
        app.setHID_connecting(true);
        // After that one heartbeat the car stays silent; within seven seconds the service is
        // expected to drop the link and build a new server.
        assertTrue(host.runUntil(() -> service.mBluetoothServer != first, 7000));
        assertEquals(CrashApplication.SPP_DISCONNECTED, app.getBluetoothConnectionState());
        assertFalse(app.isHID_connecting());
        assertFalse(socket.isConnected());
        assertNotSame(first, service.mBluetoothServer);
        assertTrue(host.runUntil(service.mBluetoothServer::is_connecting, 2000));
    }

    @Test
    public void aSecondClientReplacesTheFirstAndItsPoller() throws Exception {
        connectCar();
        skipStartup();
        BluetoothSocket first = socket;
        ProtocolParser firstParser = service.mProtocolParser;
        // The first parser's HID-state polling thread, read by reflection to check that it ends
        // once the parser is replaced.
        Thread firstPoller = ReflectionHelpers.getField(firstParser, "mRequestHID_StateThread");
        assertTrue(host.runUntil(firstPoller::isAlive, 2000));
        connectCar();
        assertTrue(host.runUntil(() -> service.mProtocolParser != firstParser, 2000));
        assertFalse(first.isConnected());
        assertArrayEquals(toCar(0x17, 15, 0, 0), read(7));
        firstPoller.join(6000);
        assertFalse(firstPoller.isAlive());
    }

    @Test
    public void hdmiAsksTheConnectedCarForTheRootState() throws Exception {
        connectCar();
        skipStartup();
        // This request is expected to ask the connected car for its root state with the same 0x24
        // frame sent at startup.
        app.startService(request("LAUNCH_BT_HID_IS_ROOT_TO_DA"));
        host.run();
        assertArrayEquals(toCar(0x24, 2), read(5));
    }
}
