/*
 * Swaps the static ShellTool.HDMI_STATE_PATH for a new temporary file before each test and puts
 * the saved path back after it; plug overwrites that file with "1" or "0" and a newline.
 */
package com.melnetia.android.bt;

import com.melnetia.android.bt.utilities.ShellTool;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Points ShellTool's HDMI switch at a file of the test's own, unplugged until plug(true).
 */
public class HdmiSwitch extends ExternalResource {
    /**
     * Read when the rule is constructed, before before() changes it.
     */
    final String path = ShellTool.HDMI_STATE_PATH;
    File file;

    @Override
    protected void before() throws IOException {
        file = File.createTempFile("hdmi", "state");
        ShellTool.HDMI_STATE_PATH = file.getPath();
    }

    @Override
    protected void after() {
        ShellTool.HDMI_STATE_PATH = path;
        file.delete();
    }

    public void plug(boolean plugged) throws IOException {
        Files.write(file.toPath(), (plugged ? "1\n" : "0\n").getBytes());
    }
}
