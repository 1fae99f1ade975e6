/*
 * Runs one app activity under Robolectric as a session scripted by system properties and records
 * its final screen. The intent gets its extras from start.extras, an optional start.template row
 * is stored before the activity is set up, and then the ids in start.click are clicked in turn,
 * with settle draining the main looper after the launch and after each click. Finally it prints
 * the finish state and result, and the visible texts of the window and of any showing dialog, and
 * draws both into a PNG.
 */
package com.ixlarel.postermaker.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.ixlarel.postermaker.create.DatabaseHandler;
import com.ixlarel.postermaker.create.TemplateInfo;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The start's one run: launches the activity, lets the main looper run, prints the screen's texts and writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "com.ixlarel.postermaker.kotlincompose.MainActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        // Each line holds one key=value, and the value's form picks the type: true or false gives
        // a boolean, and up to nine digits (with an optional minus) give an int, which cannot
        // overflow, so 1234567890 stays a String. A pkg.Cls(args) value gives a Parcelable made by
        // construct, and anything else a String.
        for (String line : System.getProperty("start.extras", "").split("\n")) {
            if (line.isEmpty()) continue;
            // The key ends at the first '=', so a value may itself contain '='; a line without '='
            // throws StringIndexOutOfBoundsException.
            String key = line.substring(0, line.indexOf('=')), value = line.substring(line.indexOf('=') + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.matches("[\\w.]+\\(.*\\)")) intent.putExtra(key, (Parcelable) construct(value));
            else intent.putExtra(key, value);
        }
        HostDevice.setUp();
        String template = System.getProperty("start.template");
        if (template != null) {
            long id = DatabaseHandler.getDbHandler(RuntimeEnvironment.getApplication()).insertTemplateRow(new TemplateInfo(new JSONObject(template)));
            System.out.println("== stored template " + id);
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
        settle();
        // Each comma-separated id name is looked up in the app package. It is clicked in a showing
        // dialog if that dialog holds the id, otherwise in the activity, and a name that matches
        // no view throws NullPointerException.
        for (String click : System.getProperty("start.click", "").split(",")) {
            if (click.isEmpty()) continue;
            int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            Dialog open = ShadowDialog.getLatestDialog();
            View view = open != null && open.isShowing() ? open.findViewById(id) : null;
            (view != null ? view : activity.findViewById(id)).performClick();
            System.out.println("== clicked " + click);
            settle();
        }

        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        Intent result = shadowOf(activity).getResultIntent();
        if (activity.isFinishing() && result != null) {
            System.out.println("== result " + shadowOf(activity).getResultCode() + " " + result.getExtras());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }

        // An unmeasured decor view falls back to 1080 by 1920, since createBitmap rejects a zero
        // size.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The dialog's decor is drawn at the bitmap's origin, not at its on-screen position.
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().draw(canvas);
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png);
    }

    /** "pkg.Class(a,b,...)": the object its public constructor of that many arguments (int or String) makes. */
    private static Object construct(String call) throws Exception {
        // Arguments are split on commas, so none may contain a comma; "Cls()" gives one empty
        // argument, so it needs a one-parameter constructor.
        String[] args = call.substring(call.indexOf('(') + 1, call.length() - 1).split(",");
        for (Constructor<?> constructor : Class.forName(call.substring(0, call.indexOf('('))).getConstructors()) {
            if (constructor.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            // The first public constructor with that many parameters is used. Int parameters get
            // the parsed text and all others the raw String, so a parameter of any other type
            // makes newInstance throw.
            for (int i = 0; i < args.length; i++) values[i] = constructor.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
            return constructor.newInstance(values);
        }
        throw new IllegalArgumentException("No constructor for " + call);
    }

    /**
     * Twenty idle rounds with 100 ms real sleeps between them, about two seconds, let work from
     * background threads reach the main looper before the final idle.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. A Compose root that is also a ViewGroup
     * is read both through its semantics and through its child views.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RootForTest) {
            ((RootForTest) view).measureAndLayoutForTest(); // Compose lays out on draw, which has not run yet
            printSemantics(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void printSemantics(SemanticsNode node) {
        SemanticsConfiguration config = node.getConfig();
        if (config.contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString text : (List<AnnotatedString>) config.get(SemanticsProperties.INSTANCE.getText())) {
                System.out.println(text.getText());
            }
        }
        if (config.contains(SemanticsProperties.INSTANCE.getEditableText())) {
            // EditableText is bracketed so a field's content shows apart from label texts.
            System.out.println("[" + config.get(SemanticsProperties.INSTANCE.getEditableText()).getText() + "]");
        }
        for (SemanticsNode child : node.getChildren()) printSemantics(child);
    }
}
