package com.bytedance.tea.crash.runtime;

import android.os.Looper;
import android.util.Printer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sets one Printer on the main looper and hands the looper's dispatch lines on: lines that
 * start a dispatch go to the begin printers, lines that finish one to the end printers.
 */
public final class PrinterRegistry {
    private static final PrinterRegistry INSTANCE = new PrinterRegistry();
    private final List<Printer> beginPrinters = new CopyOnWriteArrayList<>();
    private final List<Printer> endPrinters = new CopyOnWriteArrayList<>();
    private boolean installed;

    public static PrinterRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (installed) {
            return;
        }
        installed = true;
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                if (x == null) {
                    return;
                }
                List<Printer> printers = x.startsWith(">") ? beginPrinters : x.startsWith("<") ? endPrinters : null;
                if (printers != null) {
                    for (Printer printer : printers) {
                        printer.println(x);
                    }
                }
            }
        });
    }

    public void addBeginPrinter(Printer printer) {
        beginPrinters.add(printer);
    }

    public void addEndPrinter(Printer printer) {
        endPrinters.add(printer);
    }
}
