/*
 * Covers the SDK's start and stop cycle against the cloud: what startSDK downloads into
 * SdkConfig.baseDir, and that stopSDK closes both the connection manager and the cloud link. It
 * also covers listener removal, reconnection after the cloud moves, the log switch, the product
 * catalog download and its reload from disk, and a file read with a null path. Each test begins
 * with an SDK already started by SdkTestCase, so several first consume the startup catalog
 * callback.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvitra.example.EventLog;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.LOG_LEVEL;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.ServerConnStatus;
import com.ralvitra.sdk.core.ConnectionManager;
import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.request.catalog.CatalogMd5Request;
import com.ralvitra.sdk.util.SdCardFileStore;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.stub.cloud.CloudStub;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class LifecycleTest extends SdkTestCase {

    @Test
    public void startDownloadsErrorTextsAndCatalog() {
        // Startup itself downloads the catalog, so the zip and the unpacked products JSON must be
        // in baseDir. The error texts file may land later, so it is polled.
        expect("onDownloadProductCatalogInfo", "0");
        assertTrue(ConnectionManager.getInstance().isAlive());
        assertTrue(new File(SdkConfig.baseDir, PRODUCT + ".zip").isFile());
        assertTrue(new File(SdkConfig.baseDir, "products/" + PRODUCT + ".json").isFile());
        waitFor(new File(SdkConfig.baseDir, SdkConfig.errorFileName)::isFile);
    }

    @Test
    public void stopClosesTheLinksAndStartWorksAgain() {
        login();
        sdk.stopSDK();
        assertFalse(ConnectionManager.getInstance().isAlive());
        // The cloud may see the close after stopSDK returns, so it is polled.
        waitFor(() -> !cloud.isConnected(USER));
        assertTrue(sdk.startSDK(activity, PRODUCT));
        assertTrue(ConnectionManager.getInstance().isAlive());
        login();
        assertTrue(cloud.isConnected(USER));
    }

    @Test
    public void removedListenerHearsNothing() {
        EventLog other = new EventLog(false);
        sdk.setSdkListener(other);
        sdk.removeSdkListener(events);
        sdk.userLogin(USER, PASSWORD, 1);
        assertEquals("0", other.await("onUserLogin", WAIT).code());
        // A zero timeout checks only what is already logged, right after other has heard the
        // login.
        assertNull(events.await("onUserLogin", 0));
        // Removed here because stopSdk in SdkTestCase only removes events.
        sdk.removeSdkListener(other);
    }

    @Test
    public void breakReconnectsToTheNewAddressUnlessTurnedOff() {
        login();
        // The SDK reports the break, reconnects and logs in to the new address without any further
        // call from the test.
        moveCloud();
        expectStatus(ServerConnStatus.CONNECT_BREAK);
        expectStatus(ServerConnStatus.RECONNECTING);
        expect("onUserLogin", "0");
        assertTrue(cloud.isConnected(USER));
        // With reconnect off, a second move yields only the break, and no login follows within 3
        // s.
        sdk.setReconnect(false, 0);
        moveCloud();
        expectStatus(ServerConnStatus.CONNECT_BREAK);
        assertNull(events.await("onUserLogin", 3000));
    }

    @Test
    public void logGoesToTheFileGivenUntilTurnedOff() {
        File log = new File(SdkConfig.baseDir, "sdk.log");
        sdk.setLogFile(log.getPath());
        sdk.setLog(LOG_LEVEL.LOG_LEVEL_ALL, true);
        login();
        assertTrue(log.length() > 0);
        sdk.setLog(LOG_LEVEL.LOG_LEVEL_NO, false);
        // The size is taken once logging is off; the getUserInfo round trip must not grow the
        // file.
        long size = log.length();
        sdk.getUserInfo();
        expect("onGetUserInfo", "0");
        sdk.setLog(LOG_LEVEL.LOG_LEVEL_ALL, true);
        assertEquals(size, log.length());
    }

    @Test
    public void downloadedCatalogHoldsTheProducts() throws Exception {
        // The startup download is consumed first, so the next callback belongs to this explicit
        // download.
        expect("onDownloadProductCatalogInfo", "0");
        sdk.downloadProductCatalogInfo(PRODUCT);
        assertCatalog(expect("onDownloadProductCatalogInfo", "0").arg(1));
        new CatalogMd5Request(PRODUCT).parseResponse("{\"code\":0}"); // a reply without the md5
        // Parsing that reply reports -17 through the same catalog callback.
        expect("onDownloadProductCatalogInfo", "-17");
    }

    @Test
    public void catalogIsReadFromDiskAfterRestart() {
        expect("onDownloadProductCatalogInfo", "0");
        sdk.stopSDK();
        sdk.getProductCatalogInfo().setChildren(null); // a new process starts with none
        assertTrue(sdk.startSDK(activity, PRODUCT));
        expect("onDownloadProductCatalogInfo", "0");
        assertCatalog(sdk.getProductCatalogInfo());
    }

    @Test
    public void aFileInTheFolderItselfIsReadWithANullPath() throws Exception {
        // With a null path, readTextFile finds the name directly inside baseDir.
        Files.write(new File(SdkConfig.baseDir, "note.txt").toPath(), "text".getBytes());
        assertEquals("text", SdCardFileStore.readTextFile(null, "note.txt"));
    }

    /**
     * The root must hold exactly two children in this order, with the expected names and types,
     * and the first child's icon must be loaded.
     */
    private static void assertCatalog(Category root) {
        assertEquals(2, root.getChildren().size());
        Category lamp = root.getChildren().get(0), gateway = root.getChildren().get(1);
        assertEquals("Lamp 20120230301 Gateway 30130230301", lamp.getName() + " " + lamp.getType() + " "
                + gateway.getName() + " " + gateway.getType());
        assertNotNull(lamp.getIconDrawable());
    }

    private void expectStatus(ServerConnStatus status) {
        EventLog.Event e = events.await("onServerConnectStatusChanged", WAIT);
        // A missing event compares as null, so a timeout fails as a mismatch rather than as a
        // NullPointerException.
        assertEquals(status, e == null ? null : e.arg(0));
    }

    /** The stand-in moves to new ports and the old one goes away, which breaks the long connection. */
    private void moveCloud() {
        CloudStub old = cloud;
        // Port 0 lets the new CloudStub pick free ports; the SDK is pointed at them before the old
        // cloud stops.
        cloud = CloudStub.start("stubs/data", 0, 0, 0);
        sdk.setServerAddress(cloud.nlsAddress(), cloud.baseUrl());
        old.stop();
    }

    /**
     * Polls every 20 ms (20,000,000 ns) until the condition holds, and fails once WAIT ms have
     * passed.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
    }
}
