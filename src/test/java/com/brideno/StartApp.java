package com.brideno;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brideno.refactor.navigator.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * The start command (README): starts the app from its launcher against the stub server, passes
 * the password gate, waits for the main screen, writes it to target/main-screen.png (or the file
 * that the system property "screen" names) and prints its tab names; what the app logs on the
 * way goes to target/start-app.log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        PrintStream out = System.out;
        PrintStream err = System.err;
        File log = new File("target/start-app.log").getAbsoluteFile();
        PrintStream appLog = new PrintStream(new FileOutputStream(log), true);
        MainActivity main;
        try {
            System.setOut(appLog);
            System.setErr(appLog);
            main = TestApp.startMainScreen();
        } finally {
            System.setOut(out);
            System.setErr(err);
            appLog.close();
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screen", "target/main-screen.png")).getAbsoluteFile();
        FileOutputStream png = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        } finally {
            png.close();
        }
        List<String> tabs = TestApp.texts(TestApp.tabBar());
        System.out.println("App log: " + log);
        System.out.println("Main screen: " + file);
        System.out.println("Tabs: " + String.join(", ", tabs));
    }
}
