package com.jalrazo.udigits;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts TheGame in MicroEmulator without a window, as the host does, and
 * drives its canvases on the MIDlet's event thread.
 */
abstract class GameHarness {

    /** Starts the MIDlet and waits for its splash screen. */
    static void startGame(String... deviceArgs) throws Exception {
        // Device arguments go first; the MIDlet class name must come last, after the option that
        // loads it with the system class loader, so the TheGame statics the tests read are the
        // ones the emulator runs.
        final String[] args = new String[deviceArgs.length + 2];
        System.arraycopy(deviceArgs, 0, args, 0, deviceArgs.length);
        args[deviceArgs.length] = "--usesystemclassloader";
        args[deviceArgs.length + 1] = TheGame.class.getName();
        // Headless.main runs on its own thread so this thread can poll for the splash while the
        // emulator runs.
        new Thread(() -> Headless.main(args)).start();
        // Waits at most 100 × 50 ms = 5 s for both the instance and a first screen, then goes on
        // anyway and lets the asserts fail.
        for (int i = 0; i < 100 && (TheGame.getInstance() == null || current() == null); i++) {
            Thread.sleep(50);
        }
        settle();
    }

    static Displayable current() {
        return TheGame.getDisplay().getCurrent();
    }

    /** Runs the action on the event thread after the pending repaints, and waits for it. */
    static void onEventThread(Runnable action) throws Exception {
        final Object done = new Object();
        // The flag covers an action that finishes before this thread reaches wait(); without it
        // the notify would be missed and the full timeout spent.
        final boolean[] ran = new boolean[1];
        TheGame.getDisplay().callSerially(() -> {
            action.run();
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            if (!ran[0]) {
                done.wait(3000); // no longer than that, once the MIDlet has ended
            }
        }
    }

    /** Lets the screen changes and repaints that are under way finish. */
    static void settle() throws Exception {
        // Three rounds of a 60 ms sleep plus a queue drain, because a screen change can schedule
        // more serial work of its own.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(60);
            onEventThread(() -> { });
        }
    }

    /** Presses the key on the current screen. */
    static void press(int keyCode) throws Exception {
        call(current(), "keyPressed", keyCode);
    }

    /** Presses the key mapped to the game action on the current screen. */
    static void action(int gameAction) throws Exception {
        press(((Canvas) current()).getKeyCode(gameAction));
    }

    static void tap(int x, int y) throws Exception {
        call(current(), "pointerPressed", x, y);
    }

    static void call(Object target, String name, int... xy) throws Exception {
        // Every argument is passed as int, so only handlers with int parameters only can be found.
        // getDeclaredMethod sees only the runtime class, not inherited methods.
        Class[] types = new Class[xy.length];
        Object[] values = new Object[xy.length];
        for (int i = 0; i < xy.length; i++) {
            types[i] = int.class;
            values[i] = Integer.valueOf(xy[i]);
        }
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        // The handler's exception is caught on the event thread and rethrown here, wrapped by
        // invoke in an InvocationTargetException, so the test fails instead of the event thread.
        Exception[] failure = new Exception[1];
        onEventThread(() -> {
            try {
                method.invoke(target, values);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        // Settles after every input so any screen change it starts is done before the caller
        // asserts.
        settle();
    }

    /** Reads a private field of the game's classes. */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // Only fields declared on the runtime class itself are found, not those of a superclass.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static DigitCell[] cells(NumberBoard board) throws Exception {
        return (DigitCell[]) get(board, "cells");
    }

    static int cursor(NumberBoard board) throws Exception {
        return ((Integer) get(board, "cursor")).intValue();
    }

    /**
     * Builds a board of play mode 0 holding the given digits, '-' for a
     * crossed one, with the cursor on the first.
     */
    static NumberBoard board(int skillLevel, int gameType, String digits) throws Exception {
        NumberBoard board = new NumberBoard(skillLevel, gameType, 0, true);
        DigitCell[] cells = new DigitCell[digits.length()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new DigitCell();
            char c = digits.charAt(i);
            // A crossed cell holds 5, so "1-3" becomes 1, 5 crossed, 3, and describe shows it as
            // "15x3".
            cells[i].setValue(c == '-' ? 5 : c - '0');
            cells[i].setCrossed(c == '-');
        }
        cells[0].setSelected(true);
        set(board, "cells", cells);
        set(board, "changed", Boolean.TRUE);
        return board;
    }

    /** Taps the digit at the index, as a tap on the field does. */
    static void tap(NumberBoard board, int index) throws Exception {
        // Goes by cell, not by pixel, so no screen layout is involved.
        board.moveCursorToCell(cells(board)[index]);
    }

    /** The board's digits, each followed by x when crossed, * when marked and ^ under the cursor. */
    static String describe(NumberBoard board) throws Exception {
        StringBuffer text = new StringBuffer();
        DigitCell[] cells = cells(board);
        for (int i = 0; i < cells.length; i++) {
            // Order per cell is digit, x, *, ^: "9x^" is a crossed 9 under the cursor.
            text.append(cells[i].getValue()).append(cells[i].isCrossed() ? "x" : "")
                .append(cells[i].isHighlighted() ? "*" : "").append(cells[i].isSelected() ? "^" : "");
        }
        return text.toString();
    }
}
