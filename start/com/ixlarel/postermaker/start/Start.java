package com.ixlarel.postermaker.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * Starts the app as Android does, under Robolectric: {@code Start [activity class] [key=value ...]}.
 * With no activity it launches MainActivity. Extras are int, boolean or String by their look;
 * {@code png=PATH} sets where the window's picture is written; {@code template=JSON} stores a TEMPLATES
 * row (its column names as keys) before the start; {@code click=ID[,ID...]} clicks those views (by id
 * name, in the open dialog or else the activity) once the screen has settled. See StartRun.
 */
public final class Start {
    public static void main(String[] args) {
        StringBuilder extras = new StringBuilder();
        for (String arg : args) {
            if (arg.startsWith("png=")) {
                // substring(4) drops "png=".
                System.setProperty("start.png", arg.substring(4));
            } else if (arg.startsWith("template=") || arg.startsWith("click=")) {
                // The key is the text before the first '=' and the value everything after it, e.g.
                // click=a,b sets start.click to "a,b".
                System.setProperty("start." + arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (arg.contains("=")) {
                // Any other key=value goes into start.extras, one per line, so a value holding a
                // newline would split.
                extras.append(arg).append('\n');
            } else {
                // A bare argument names the activity; if several are given, the last one wins.
                System.setProperty("start.activity", arg);
            }
        }
        System.setProperty("start.extras", extras.toString());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("template.server") == null) {
            // Only a default; a template.server already set on the command line is kept.
            System.setProperty("template.server", "http://127.0.0.1:8765/");
        }
        Result result = new JUnitCore().run(Request.method(StartRun.class, "start"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit code 0 on success, else 1; System.exit also ends any threads still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
