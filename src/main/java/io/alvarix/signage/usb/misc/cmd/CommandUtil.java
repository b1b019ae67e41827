/*
 * Runs shell commands by spawning a process and, when a command string is given, writing it to the
 * process's standard input, then waiting for the process to exit. copyFile builds a recursive cp
 * command, quotes both paths, and feeds it to a su process, so it needs a device where su can be
 * run. All public entry points funnel into the three-argument runCmd with UTF-8 encoding.
 */
package io.alvarix.signage.usb.misc.cmd;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CommandUtil {

    private static final boolean DEBUG = false;

    private static void sysOut(String msg) {
    }

    public static void copyFile(File srcFile, File destDir) {
        sysOut("copyFile");
        // Returns without running anything if the source is missing or the destination is not an
        // existing directory.
        if (srcFile == null || !srcFile.exists() || destDir == null || !destDir.exists() || !destDir.isDirectory()) {
            sysOut("Error:copyFile");
            return;
        }

        String cmd = "su";
        String osCmd = "cp -R " + shellQuote(srcFile.getAbsolutePath()) + " " + shellQuote(destDir.getAbsolutePath());
        runCmd(cmd, osCmd);
    }

    // Wraps a path in single quotes so the shell treats it as one literal argument
    private static String shellQuote(String path) {
        // Closes the quote, emits an escaped quote and reopens it, so a'b becomes 'a'\''b'.
        return "'" + path.replace("'", "'\\''") + "'";
    }

    public static void runCmd(String cmd) {
        runCmd(cmd, null);
    }

    public static void runCmd(String cmd, String osCmd) {
        String[] cmdArr = {cmd};
        runCmd(cmdArr, osCmd);
    }

    private static void runCmd(String[] cmdArr) {
        runCmd(cmdArr, null);
    }

    private static void runCmd(String[] cmdArr, String osCmd) {
        runCmd(cmdArr, osCmd, "UTF-8");
    }

    private static void runCmd(String[] cmdArr, String osCmd, String encoding) {
        sysOut("cmdArr = [" + cmdArr + "], osCmd = [" + osCmd + "], charset = [" + encoding + "]");
        try {
            Process process = Runtime.getRuntime().exec(cmdArr);
            if (!TextUtils.isEmpty(osCmd)) {
                OutputStream out = process.getOutputStream();
                out.write(osCmd.getBytes(encoding));
                out.flush();
                // Closing stdin sends end of input, which lets the spawned shell finish so that
                // waitFor below can return.
                out.close();
            }
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            sysOut("IOException-e.getMessage() = " + e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            sysOut("InterruptedException-e.getMessage() = " + e.getMessage());
        }
    }
}
