/*
 * Drives the allocate-by-QR flow under Robolectric against the test server: log in, open the
 * retailer list and start the scanner. A camera frame holding a retailer code is then fed to the
 * scanner, and the tests answer the dialogs that follow. A back camera is registered before each
 * test, and the scanner view found by openedCamera is stopped after it. scan calls its helpers in
 * the order the scanner needs: open the camera on its thread, report the preview surface ready,
 * then deliver one NV21 frame built by frameShowing on that thread. The third test checks that
 * stopping the screen releases the camera and resuming opens it again.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.allocate.BalanceAllocationActivity;
import com.bellara.paywell.collectionofficer.activity.allocate.QRCodeActivity;
import com.bellara.paywell.collectionofficer.activity.pw.PWBalanceActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Allocate balance by QR. The device's part only: a back camera registered with Robolectric's camera
 * shadow, the preview surface coming up, and one preview frame holding the retailer's QR code; the scanner
 * library decodes it itself.
 */
public class AllocationTest extends AppTestCase {

    private ZXingScannerView scanner;

    @Before
    public void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Sensor mounted at 90 degrees, as on a portrait phone; frameShowing rotates its frame to
        // suit.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    @After
    public void releaseCamera() {
        // Null when a test never reached the scanner.
        if (scanner != null) {
            scanner.stopCamera();
        }
    }

    @Test
    public void scannedRetailerGetsTheAmountAndTheBalancesMove() throws Exception {
        MainMenuActivity menu = logIn("rahim", "1234");
        QRCodeActivity qr = openScanner(menu);

        // A retailer code from the list; the dialog title echoes it.
        AlertDialog scanned = scan(qr, "R1001");
        assertEquals("Scanned RID R1001", ((android.widget.TextView) scanned.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(scanned, DialogInterface.BUTTON_POSITIVE);
        // Each positive press opens the next dialog in turn: the amount, then the confirmation,
        // then the result.
        AlertDialog amount = awaitDialog();
        editText(amount).setText("500");
        press(amount, DialogInterface.BUTTON_POSITIVE);
        AlertDialog confirm = awaitDialog();
        assertEquals("Transfer 500Tk ", message(confirm));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // The confirmation sends the transfer request; settle waits for its progress dialog to
        // close before the result dialog is looked for.
        settle();
        AlertDialog success = awaitDialog();
        assertEquals(qr.getString(R.string.amount_transfer_msg), message(success));
        press(success, DialogInterface.BUTTON_POSITIVE);

        MainMenuActivity back = next(qr, MainMenuActivity.class);
        dismissDialogs();
        tap(back, R.id.pw_balance);
        PWBalanceActivity balance = next(back, PWBalanceActivity.class);
        assertEquals("Tk 55500.00", text(balance, R.id.current_balance));
        assertEquals("Tk 15500.00", text(balance, R.id.allocation_to_merchant));
        // The server's own record is checked as well, not only what the screens show.
        assertEquals("1700.00", server.retailers.get(0).get("pw"));
    }

    @Test
    public void unknownCodeEmptyAmountAndRefusalShowTheirErrors() throws Exception {
        MainMenuActivity menu = logIn("rahim", "1234");
        QRCodeActivity qr = openScanner(menu);
        // R9999 is not among the three retailers, so confirming the scan gives the no-retailer
        // error.
        press(scan(qr, "R9999"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(qr.getString(R.string.no_retailer_found_error_msg), message(awaitDialog()));
        // Released before the next activity is built, since each new QRCodeActivity opens the
        // camera again.
        scanner.stopCamera();

        qr = org.robolectric.Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        press(scan(qr, "R1003"), DialogInterface.BUTTON_POSITIVE);
        // The amount dialog is confirmed with its field left empty, which gives the enter-amount
        // error.
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(qr.getString(R.string.enter_error_msg), message(awaitDialog()));
        scanner.stopCamera();

        // more than the collector's PW balance: the server refuses and its StatusName is shown
        qr = org.robolectric.Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        press(scan(qr, "R1003"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog amount = awaitDialog();
        // One above 56000, the balance implied by the first test, which finds 55500 left after
        // moving 500.
        editText(amount).setText("56001");
        press(amount, DialogInterface.BUTTON_POSITIVE);
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("Not enough PW balance", message(awaitDialog()));
        // Retailer 2's balance on the server is unchanged after the refusal.
        assertEquals("4500", server.retailers.get(2).get("pw"));
    }

    @Test
    public void theCameraIsReleasedWhileTheScannerIsAwayAndOpenedAgainOnReturn() {
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        Camera camera = openedCamera(controller.get());
        // Stopping must release the camera; after restart and resume, openedCamera finds a new
        // camera that is not released.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        controller.restart().resume();
        assertFalse(shadowOf(openedCamera(controller.get())).isReleased());
    }

    /** The allocate tile, the retailer list, then the scan control. */
    private QRCodeActivity openScanner(MainMenuActivity menu) {
        // tap waits for any request the tile starts. The first row then shows the sort by outlet
        // name: "Amin Telecom" leads although its code is R1002.
        tap(menu, R.id.allocate_balance);
        BalanceAllocationActivity allocation = next(menu, BalanceAllocationActivity.class);
        ListView list = allocation.findViewById(R.id.listView_retailer_list);
        // The test server holds three retailers.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Amin Telecom", text(row(list, 0), android.R.id.text1));
        assertEquals("R1002   Tk 80.00", text(row(list, 0), android.R.id.text2));
        click(allocation, R.id.btn_scan);
        return next(allocation, QRCodeActivity.class);
    }

    /** Brings the camera preview up and shows it a frame holding the code; returns the dialog that follows. */
    private AlertDialog scan(QRCodeActivity activity, String code) throws Exception {
        Camera camera = openedCamera(activity);
        // The scanner's private camera thread, whose looper handles the preview frames.
        Looper cameraLooper = ((HandlerThread) ReflectionHelpers.getField(scanner, "mCameraHandlerThread")).getLooper();
        // The preview view is the scanner's first child; reporting its surface ready starts the
        // preview.
        surfaceReady((CameraPreview) scanner.getChildAt(0));
        byte[] frame = frameShowing(code, scanner, camera);
        ShadowCamera shadowCamera = shadowOf(camera);
        // The frame is delivered on the camera thread, and that looper is idled at once, so
        // decoding ends before awaitDialog looks for the result.
        new Handler(cameraLooper).post(() -> shadowCamera.invokePreviewCallback(frame));
        shadowOf(cameraLooper).idle();
        return awaitDialog();
    }

    /** Lets the scanner's camera thread open the camera, and returns it. */
    private Camera openedCamera(QRCodeActivity activity) {
        // The scanner is the first child of the activity's content view.
        scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        HandlerThread cameraThread = ReflectionHelpers.getField(scanner, "mCameraHandlerThread");
        // Runs the camera-open task queued on the scanner's thread, then the main looper for
        // anything it posted back.
        shadowOf(cameraThread.getLooper()).idle();
        idle();
        // Reads private library fields by name, so a renamed field in the library makes these
        // lookups fail.
        CameraWrapper wrapper = ReflectionHelpers.getField(scanner, "mCameraWrapper");
        assertNotNull("the camera was opened", wrapper);
        return wrapper.mCamera;
    }

    private static EditText editText(AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Depth-first search, the given view included, that returns the first view of the type in
     * pre-order, or null if none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the system does once the preview's surface exists (Robolectric calls no SurfaceHolder callbacks). */
    private static void surfaceReady(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        Surface surface = new Surface();
        // A proxy over the fake holder that answers getSurface with a real Surface and forwards
        // every other call to the fake.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        // Iterates over a copy so a callback that adds or removes callbacks does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
            callback.surfaceCreated(holder);
            // Reports the view's own size as the surface size.
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        }
    }

    /**
     * A preview frame in which the scanner finds the code: the library turns each frame to the screen's
     * orientation and decodes its view finder's rectangle, so the QR code goes in the middle of that
     * rectangle of the turned picture, which is then turned back into the sensor's orientation.
     */
    private static byte[] frameShowing(String text, ZXingScannerView scanner, Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only a portrait screen with one or three quarter turns rotates the frame; every other
        // case keeps the sensor orientation.
        int turns = scanner.getRotationCount();
        if (DisplayUtils.getScreenOrientation(scanner.getContext()) != Configuration.ORIENTATION_PORTRAIT
                || (turns != 1 && turns != 3)) {
            turns = 0;
        }
        // An odd number of turns swaps the sides: a 640x480 preview is drawn 480 wide and 640
        // high.
        int w = turns == 0 ? size.width : size.height;
        int h = turns == 0 ? size.height : size.width;
        Rect crop = scanner.getFramingRectInPreview(w, h);
        // A 300x200 crop gives a 150-pixel code, leaving a white margin inside the crop.
        int side = Math.min(crop.width(), crop.height()) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21: the grey plane (white, the code in black), then the colour half-plane, all 128
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // Centres the code on the crop, using the matrix's own size, since QRCodeWriter can return
        // a matrix larger than the side asked for.
        int left = crop.centerX() - qr.getWidth() / 2;
        int top = crop.centerY() - qr.getHeight() / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                frame[(top + y) * w + left + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        for (int i = 0; i < turns; i++) {
            // Cloned so the colour half, which the loop never writes, keeps its 128 values.
            byte[] back = frame.clone();
            for (int y = 0; y < w; y++) {
                for (int x = 0; x < h; x++) {
                    // Row y, column x of the result comes from row x, column w-1-y of the source,
                    // a quarter turn that makes the picture h wide and w high.
                    back[x + y * h] = frame[x * w + w - y - 1];
                }
            }
            frame = back;
            // The sides are swapped to match: after one turn a 480x640 frame becomes 640x480, the
            // preview size the camera reports.
            int t = w;
            w = h;
            h = t;
        }
        return frame;
    }
}
