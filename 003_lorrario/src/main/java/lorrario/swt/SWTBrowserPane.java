package lorrario.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A window holding an SWT Browser. The display and its event loop run on a thread of their own;
 * every call hands its work to that thread.
 */
public class SWTBrowserPane implements Runnable {

    private Thread thread;
    private volatile Display display;
    private volatile Shell shell;
    private volatile Browser browser;

    public SWTBrowserPane() {
        thread = new Thread(this, "SWTBrowserPane");
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        display = new Display();
        shell = new Shell(display);
        shell.setText("todo");
        shell.setLayout(new FillLayout());
        shell.setSize(800, 600);
        browser = new Browser(shell, SWT.NONE);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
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

    /**
     * Closes the window, which ends the event loop and the display, and waits for that.
     */
    public void closeBrowser() {
        exec(new Runnable() {
            public void run() {
                shell.dispose();
            }
        });
        try {
            thread.join(5000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    public void dispose() {
        closeBrowser();
    }

    private void exec(Runnable work) {
        try {
            if (display != null && !display.isDisposed()) {
                display.asyncExec(work);
            }
        } catch (SWTException ex) {
            // the window was closed meanwhile
        }
    }
}
