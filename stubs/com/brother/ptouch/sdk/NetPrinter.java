/*
 * Stand-in for the label printer maker's SDK, a device that is not here: one network printer
 * found by Printer.getNetPrinters.
 */
package com.brother.ptouch.sdk;

public class NetPrinter {
    public String modelName;
    public String ipAddress;
}
