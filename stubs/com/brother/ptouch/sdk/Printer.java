/*
 * Stand-in for the label printer maker's SDK, a device that is not here. The printers on the
 * network are named by the system property brother.printers, a comma-separated list of
 * MODEL@ADDRESS entries (none when unset); each label printed is written as a PNG file into the
 * folder named by brother.labels (the temporary folder when unset).
 */
package com.brother.ptouch.sdk;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Printer {
    private static final AtomicInteger labelCount = new AtomicInteger();
    private String ipAddress = "";

    /** The printers that brother.printers names, in its order. */
    private static List<NetPrinter> onNetwork() {
        List<NetPrinter> found = new ArrayList<>();
        for (String entry : System.getProperty("brother.printers", "").split(",")) {
            String[] parts = entry.trim().split("@");
            if (parts.length == 2) {
                NetPrinter printer = new NetPrinter();
                printer.modelName = parts[0];
                printer.ipAddress = parts[1];
                found.add(printer);
            }
        }
        return found;
    }

    public NetPrinter[] getNetPrinters(String modelName) {
        List<NetPrinter> found = new ArrayList<>();
        for (NetPrinter printer : onNetwork()) {
            if (printer.modelName.equals(modelName)) {
                found.add(printer);
            }
        }
        return found.toArray(new NetPrinter[0]);
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /** Prints one label on the printer at the set address; fails when no printer answers there. */
    public void printImage(Bitmap bitmap) throws IOException {
        boolean answers = false;
        for (NetPrinter printer : onNetwork()) {
            answers |= printer.ipAddress.equals(ipAddress);
        }
        if (!answers) {
            throw new IOException("No printer at " + ipAddress);
        }
        File folder = new File(System.getProperty("brother.labels", System.getProperty("java.io.tmpdir")));
        folder.mkdirs();
        File label = new File(folder, String.format("label-%d-%03d.png",
                System.currentTimeMillis(), labelCount.incrementAndGet()));
        try (OutputStream out = new FileOutputStream(label)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
