package com.melnetia.android.bt.utilities;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the HDMI switch and runs commands in a root shell.
 */
public class ShellTool {
    /**
     * The kernel's HDMI switch: its first line is "1" while a cable is plugged.
     */
    public static String HDMI_STATE_PATH = "/sys/class/switch/hdmi/state";

    String tag = "ShellTool";

    /**
     * False when the switch file is missing or unreadable.
     */
    public boolean getHDMIState() {
        try (BufferedReader reader = new BufferedReader(new FileReader(HDMI_STATE_PATH))) {
            return "1".equals(reader.readLine());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the command through su and waits until the shell exits.
     */
    public void Write(String command) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            MyLog.d(tag, "Write: " + e.getMessage());
        }
    }
}
