/*
 * Robolectric tests for small view helpers: background tint resolution on a plain view, committing
 * keyboard content into a field that accepts images, showing the keyboard for a field, deferring a
 * command to the next frame, running commands one at a time, and cancelling a bottom sheet that is
 * dragged away. The views and helpers in each test are built on a fresh Activity. The ran list
 * records which commands executed and in what order.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alberix.rurilliumoceannav.R;
import com.android.internal.inputmethod.IInputContentUriToken;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelperClassesTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own activity and an empty
     * ran list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> ran = new ArrayList<>();

    /**
     * A ColorDrawable background gives the helper's color filter a target, and filter() reads that
     * filter back.
     */
    private View tinted() {
        View view = new View(activity);
        view.setBackground(new ColorDrawable(Color.WHITE));
        return view;
    }

    private static Object filter(View view) {
        return view.getBackground().getColorFilter();
    }

    /**
     * PorterDuffColorFilter compares equal on color and mode, which the assertEquals calls on
     * filters rely on.
     */
    private static PorterDuffColorFilter pd(int color, Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }

    @Test
    public void backgroundTintFromAttributesReachesTheView() {
        View view = tinted();
        // Tint color and mode come from an attribute set with no default style attribute. The
        // helper passes them on to the view's platform tint.
        new BackgroundTintHelper(view).loadFromAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.backgroundTint, "#ff0000")
                .addAttribute(android.R.attr.backgroundTintMode, "multiply").build(), 0);
        assertEquals(Color.RED, view.getBackgroundTintList().getDefaultColor());
        assertEquals(Mode.MULTIPLY, view.getBackgroundTintMode());
    }

    @Test
    public void explicitListAndModeBecomeTheBackgroundFilter() {
        View view = tinted();
        BackgroundTintHelper helper = new BackgroundTintHelper(view);
        // A list alone produces a filter with the default SRC_IN mode; changing the mode
        // re-applies the same color.
        helper.setInternalTintList(ColorStateList.valueOf(Color.RED));
        assertEquals(pd(Color.RED, Mode.SRC_IN), filter(view));
        helper.setSupportBackgroundTintMode(Mode.MULTIPLY);
        assertEquals(pd(Color.RED, Mode.MULTIPLY), filter(view));
    }

    @Test
    public void viewTintBeatsExplicitTintWhichBeatsResourceTint() {
        View view = tinted();
        BackgroundTintHelper helper = new BackgroundTintHelper(view);
        helper.setSupportBackgroundTintList(ColorStateList.valueOf(Color.BLUE));
        assertEquals(pd(Color.BLUE, Mode.SRC_IN), filter(view));
        // The internal list set after the support list replaces blue with green.
        helper.setInternalTintList(ColorStateList.valueOf(Color.GREEN));
        assertEquals(pd(Color.GREEN, Mode.SRC_IN), filter(view));
        view.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        // Once the view has its own list, re-applying the tint uses it over both of the helper's
        // lists.
        helper.applySupportBackgroundTint();
        assertEquals(pd(Color.RED, Mode.SRC_IN), filter(view));
        // a tint removed from the view does not linger
        view.setBackgroundTintList(null);
        helper.applySupportBackgroundTint();
        assertEquals(pd(Color.GREEN, Mode.SRC_IN), filter(view));
        // an explicit null list still wins: no filter rather than the resource tint
        helper.setInternalTintList(null);
        // Even with the support list still blue, a null internal list leaves the background with
        // no filter.
        assertNull(filter(view));
    }

    @Test
    public void newBackgroundResourceWithoutTintDropsTheResourceTint() {
        View view = tinted();
        BackgroundTintHelper helper = new BackgroundTintHelper(view);
        helper.setSupportBackgroundTintList(ColorStateList.valueOf(Color.BLUE));
        // The background is replaced with a plain black drawable and the helper is told of the new
        // resource; the earlier support tint is not carried over to it.
        view.setBackgroundResource(android.R.color.black);
        helper.onSetBackgroundResource(android.R.color.black);
        assertNull(filter(view));
    }

    private ContentEditText fieldReceivingImages(List<ContentInfo> received) {
        ContentEditText field = new ContentEditText(activity);
        field.setOnReceiveContentListener(new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            return null;
        });
        return field;
    }

    /**
     * The content URI, the PNG description and the link URI are the values the first test checks
     * for in the delivered payload.
     */
    private static InputContentInfo image() {
        return new InputContentInfo(Uri.parse("content://ime/pic.png"),
                new ClipDescription("pic", new String[]{"image/png"}), Uri.parse("https://example.com/pic"));
    }

    @Test
    public void committedContentReachesTheField() {
        List<ContentInfo> received = new ArrayList<>();
        InputContentInfo info = image();
        Bundle opts = new Bundle();
        opts.putString("k", "v");
        // Flag 1 is InputConnection's read-URI-permission grant flag. The payload must carry the
        // clip URI, the link URI, the input-method source, the original info under the extras key
        // and the caller's extras. The caller's own Bundle must not gain that key.
        assertTrue(new CommitContentHelper(fieldReceivingImages(received))
                .commitContent(new ContentBridge(info), 1, opts));
        ContentInfo got = received.get(0);
        assertEquals(Uri.parse("content://ime/pic.png"), got.getClip().getItemAt(0).getUri());
        assertEquals(Uri.parse("https://example.com/pic"), got.getLinkUri());
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, got.getSource());
        assertSame(info, got.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertEquals("v", got.getExtras().getString("k"));
        assertFalse(opts.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));
    }

    @Test
    public void contentWhosePermissionIsRefusedIsRejected() {
        List<ContentInfo> received = new ArrayList<>();
        InputContentInfo info = image();
        // Every call on the proxy token throws SecurityException, so the permission request for
        // flag 1 fails. The commit returns false and the listener receives nothing.
        info.setUriToken((IInputContentUriToken) Proxy.newProxyInstance(
                IInputContentUriToken.class.getClassLoader(), new Class<?>[]{IInputContentUriToken.class},
                (p, m, a) -> { throw new SecurityException("no grant"); }));
        assertFalse(new CommitContentHelper(fieldReceivingImages(received))
                .commitContent(new ContentBridge(info), 1, null));
        assertTrue(received.isEmpty());
    }

    @Test
    public void keyboardShownForTheField() {
        LinearLayout layout = new LinearLayout(activity);
        EditText other = new EditText(activity);
        EditText field = new EditText(activity);
        layout.addView(other);
        layout.addView(field);
        activity.setContentView(layout);
        // Another field holds focus first, so the assertions show that showKeyboard moves focus to
        // the target and the input method reports the keyboard as shown.
        other.requestFocus();
        new KeyboardShowTask(field).showKeyboard();
        assertTrue(field.hasFocus());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible());
    }

    @Test
    public void commandRunsOnTheNextFrameAndOnlyTheLatest() {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FirstDrawExecutor executor = new FirstDrawExecutor(base);
        // Nothing runs synchronously. Of two commands given before a frame, only the later one
        // runs once 100 ms of idle lets a frame pass.
        executor.execute(() -> ran.add("first"));
        executor.execute(() -> ran.add("second"));
        assertTrue(ran.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("second"), ran);
    }

    @Test
    public void drawRunsThePendingCommandAndDetachesOnceReported() {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FirstDrawExecutor executor = new FirstDrawExecutor(base);
        ViewTreeObserver observer = base.getWindow().getDecorView().getViewTreeObserver();
        // invalidateMode and the reported state are set by hand as preconditions, and the executor
        // is registered as a draw listener directly.
        executor.invalidateMode = true;
        base.drawReportState.reported = true;
        observer.addOnDrawListener(executor);
        executor.execute(() -> ran.add("a"));
        // A dispatched draw runs the pending command synchronously.
        observer.dispatchOnDraw();
        assertEquals(List.of("a"), ran);
        ShadowLooper.idleMainLooper();
        executor.invalidateMode = true;
        executor.execute(() -> ran.add("b"));
        // After the first draw has been handled and the looper idled, a new command is not run by
        // the next draw.
        observer.dispatchOnDraw();
        assertEquals(List.of("a"), ran);
    }

    @Test
    public void commandsRunOneAtATimeInOrder() {
        ArrayDeque<Runnable> handedOn = new ArrayDeque<>();
        // The underlying executor is a queue the test drains by hand. Each loop pass checks that
        // exactly one command is handed on at a time, because the next one is handed on only when
        // the previous one has run.
        SerialTaskExecutor serial = new SerialTaskExecutor(handedOn::add);
        for (String name : new String[]{"a", "b", "c"}) serial.execute(() -> ran.add(name));
        while (!handedOn.isEmpty()) {
            assertEquals(1, handedOn.size());
            handedOn.poll().run();
        }
        assertEquals(List.of("a", "b", "c"), ran);
        // Once the queue is empty, a new command is handed on immediately.
        serial.execute(() -> ran.add("d"));
        assertEquals(1, handedOn.size());
    }

    @Test
    public void aThrowingCommandStillLetsTheNextRun() {
        ArrayDeque<Runnable> handedOn = new ArrayDeque<>();
        SerialTaskExecutor serial = new SerialTaskExecutor(handedOn::add);
        serial.execute(() -> { throw new IllegalStateException("boom"); });
        serial.execute(() -> ran.add("next"));
        // The exception reaches whoever runs the command, but the next command has already been
        // handed on, so the queue does not stall.
        assertThrows(IllegalStateException.class, () -> handedOn.poll().run());
        handedOn.poll().run();
        assertEquals(List.of("next"), ran);
    }

    @Test
    public void sheetDraggedHiddenCancelsTheDialogOtherStatesDoNot() {
        ThemedBottomSheetDialog dialog = new ThemedBottomSheetDialog(activity, 0);
        // The state callback is attached by hand before the content is set.
        dialog.sheetCallback = new SheetStateCallback(dialog);
        dialog.setContentView(new View(activity));
        boolean[] cancelled = {false};
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        dialog.show();
        ShadowLooper.idleMainLooper();
        View sheet = dialog.findViewById(R.id.design_bottom_sheet);
        // States 1 to 4 stop short of BottomSheetBehavior's STATE_HIDDEN (5), and none of them
        // cancels the dialog.
        for (int state = 1; state <= 4; state++) dialog.sheetCallback.onStateChanged(sheet, state);
        ShadowLooper.idleMainLooper();
        assertFalse(cancelled[0]);
        // Down at y 0, then move and up at y 100000, far below any screen, drags the sheet away,
        // which must cancel and dismiss the dialog.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            sheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0,
                    action == MotionEvent.ACTION_DOWN ? 0 : 100000, 0));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }
}
