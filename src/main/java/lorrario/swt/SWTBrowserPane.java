package lorrario.swt;

import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A window holding an SWT Browser. The SWT display and its event loop run on a thread of their
 * own, shared by every pane, since GTK takes one display per program; every call hands its work
 * to that thread.
 */
public class SWTBrowserPane {

    private static Display display;
    private volatile Shell shell;
    private volatile Browser browser;

    public SWTBrowserPane() {
        startDisplay();
        exec(new Runnable() {
            public void run() {
                shell = new Shell(display);
                shell.setText("todo");
                shell.setLayout(new FillLayout());
                shell.setSize(800, 600);
                browser = new Browser(shell, SWT.NONE);
                shell.open();
            }
        });
    }

    private static synchronized void startDisplay() {
        if (display != null && !display.isDisposed()) {
            return;
        }
        final CountDownLatch ready = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                display = new Display();
                ready.countDown();
                while (!display.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            }
        }, "SWTBrowserPane");
        thread.setDaemon(true);
        thread.start();
        try {
            ready.await();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasBrowser() {
        return browser != null;
    }

    public void showUrl(final String url) {
        exec(new Runnable() {
            public void run() {
                browser.setUrl(url);
            }
        });
    }

    public void closeBrowser() {
        exec(new Runnable() {
            public void run() {
                shell.dispose();
            }
        });
    }

    /**
     * Ends the display and its thread.
     */
    public void dispose() {
        exec(new Runnable() {
            public void run() {
                display.dispose();
            }
        });
    }

    private static void exec(Runnable work) {
        try {
            display.asyncExec(work);
        } catch (SWTException ex) {
            // the display has ended
        }
    }
}
