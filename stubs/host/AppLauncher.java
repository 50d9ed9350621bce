/*
 * Stand-in for the Android host (the device is not rebuilt here): boots the app in Robolectric
 * from its manifest, so that the host creates the Application; opens the launcher activity, or
 * the activity named by -Dactivity; opens each activity the app starts until none is left;
 * prints each one; makes the game's calls named by -Dgame.calls, as the game would once its
 * screen is up; and writes a PNG of the screen in front to the folder named by -Dshots.
 * -Dgame.calls holds calls separated by ';', each "pkg.Class#method(arg,...)": a static method,
 * an instance method of Class.getInstance(), or, for an interface, of the service the app
 * registered for it in services.ServiceLocator (as the game reaches the login provider,
 * com.common.route.account.AccountLoginProvider); the arguments are converted to the parameter
 * types (String, int, long, double, boolean). After each call the main looper runs for
 * -Dgame.wait milliseconds (2000 by default), so that results can arrive. The stand-in server
 * (server.StandInServer) runs meanwhile, and the app's requests go to it. -Dapp.data names a folder
 * that keeps the app's stored data (its shared preferences) from one run to the next, as a device
 * keeps it across restarts: it is put in place before the app starts and saved when the run ends.
 * A call of host.AppLauncher#tap(idName) taps the middle of the view with that id in the screen in
 * front, as a finger would (an ad in the game screen, its Close button).
 * Run by the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import bubble.shooter.game.match.pop.puzzle.BuildConfig;
import server.StandInServer;
import services.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {

    private static Activity inFront;

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server on " + StandInServer.start(0).pointAppHere().baseUrl());
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String kept = System.getProperty("app.data", "");
        // Only shared_prefs is carried from run to run; a device keeps the app's whole data
        // folder, so its databases and files start empty in each run here.
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(BuildConfig.APPLICATION_ID + "-dataDir")
                .resolve("shared_prefs");
        if (!kept.isEmpty()) {
            copyFiles(Paths.get(kept), prefs);
        }
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.out;
        System.out.println("application: " + app.getClass().getName());
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        ActivityController<? extends Activity> front = null;
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
            System.out.println("opened: " + type.getName());
            // Only an activity that is finishing is taken down; one that stays below is left
            // resumed here, while Android pauses and stops an activity that another one covers.
            if (front != null && front.get().isFinishing()) {
                front.pause().stop().destroy();
            }
            front = next;
            inFront = front.get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        runLooper(Long.getLong("game.wait", 2000));
        String calls = System.getProperty("game.calls", "");
        for (String call : calls.split(";")) {
            if (!call.trim().isEmpty()) {
                gameCall(call.trim());
                intent = shadowOf(app).getNextStartedActivity();
                while (intent != null) {
                    Class<? extends Activity> type =
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // Unlike the first loop, the activity this one replaces is never paused,
                    // stopped or destroyed here, even when it is finishing, all of which Android
                    // would do.
                    front = Robolectric.buildActivity(type, intent).setup();
                    inFront = front.get();
                    System.out.println("opened: " + type.getName());
                    runLooper(500);
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        }
        File shot = screenshot(front.get());
        System.out.println("screenshot of " + front.get().getClass().getName() + ": " + shot.getAbsolutePath());
        if (!kept.isEmpty()) {
            QueuedWork.waitToFinish();
            copyFiles(prefs, Paths.get(kept));
            System.out.println("app data kept in " + kept);
        }
    }

    private static void copyFiles(Path from, Path to) throws Exception {
        if (Files.isDirectory(from)) {
            Files.createDirectories(to);
            try (var files = Files.list(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Makes one game call and lets the main looper run while its results arrive. */
    private static void gameCall(String call) throws Exception {
        int hash = call.indexOf('#');
        int open = call.indexOf('(');
        Class<?> type = Class.forName(call.substring(0, hash));
        String name = call.substring(hash + 1, open);
        String inner = call.substring(open + 1, call.lastIndexOf(')')).trim();
        String[] args = inner.isEmpty() ? new String[0] : inner.split(",", -1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                Class<?>[] params = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i].trim(), params[i]);
                }
                Object target = Modifier.isStatic(method.getModifiers()) ? null
                        : type.isInterface() ? ServiceLocator.getInstance().get(type)
                        : type.getMethod("getInstance").invoke(null);
                System.out.println("game calls: " + call);
                Object result = method.invoke(target, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("game got: " + result);
                }
                runLooper(Long.getLong("game.wait", 2000));
                return;
            }
        }
        throw new NoSuchMethodException(call);
    }

    public static void tap(String idName) {
        View view = inFront.findViewById(inFront.getResources().getIdentifier(idName, "id", inFront.getPackageName()));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            inFront.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    private static Object convert(String arg, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    /** Runs the main looper, as a device would, for the given time. */
    static void runLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each turn moves the looper clock 50 ms but sleeps 20 ms of real time, so delays
            // posted by the app run out faster than on a device: a 2000 ms wait runs at most 100
            // turns, up to about 5000 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("shots", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
