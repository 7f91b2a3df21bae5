package evletec.basic;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Runs one form POST on its own thread. The response body, or a failure message, goes to the first
 * listener only, and the worker then ends; without an answer, the timeout ends it.
 */
public class LoadingThread
implements Runnable
{
    private ArrayList<LoadingThreadListener> listeners;
    private Thread                           thread;
    private boolean                          running;
    private int                              step = 0;
    private long                             startTime = 0;
    HashMap<String,String>                   values;
    private int                              loopCounter = 0;
    private HttpURLConnection                huc;

    public LoadingThread( LoadingThreadListener listener )
    {
        listeners = new ArrayList<LoadingThreadListener> ();
        listeners.add( listener );
        step = 0;
        loopCounter = 0;
    }

    /**
     * Stores the form values and starts a new worker. Any earlier worker is killed first, so only
     * one loop runs at a time. Resetting step and the counter makes the request go out once and
     * gives it the whole timeout.
     */
    public void start( HashMap<String,String> values )
    {
        this.values = values;
        if( thread != null )
            kill();

        thread = new Thread( this );
        running = true;
        step = 0;
        loopCounter = 0;
        startTime = System.currentTimeMillis();
        thread.start();
    }

    public void run()
    {
        // A worker whose thread was replaced by a later start leaves at its next pass.
        while( running && thread == Thread.currentThread() )
        {
            if( step == 0 )
            {
                // step becomes 1 before the request is tried, so the request is made at most once
                // per start, even when it throws.
                step = 1;

                try 
                {
                    URL url = new URL("http://localhost/stories.php");
                    huc = (HttpURLConnection)url.openConnection();

                    huc.setConnectTimeout( 5000 );
                    huc.setRequestMethod("POST");
                    huc.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");

                    Set<String> keys = values.keySet();

                    // Builds the form body. Only values are URL-encoded; keys go in as they are.
                    // Pairs follow the HashMap's iteration order, e.g. {id=7, q=a b} gives
                    // "id=7&q=a+b" in some order. An empty map gives an empty body.
                    String postString = "";
                    int    i          = 0;

                    for( String key : keys )
                    {
                        if( i > 0 )
                            postString += "&";

                        postString += new String( key +
                                                  "=" +
                                                  URLEncoder.encode( values.get( key ), "UTF-8" ) );
                        i++;
                    }

                    System.out.println( "post = " + postString );

                    // writeBytes sends one byte per char, so this count matches the bytes sent
                    // only while the body is ASCII.
                    huc.setRequestProperty( "Content-Length", Integer.toString( postString.getBytes().length ) );
                    huc.setRequestProperty( "Content-Language", "en-US" );
                    huc.setUseCaches( false );
                    huc.setDoInput( true );
                    huc.setDoOutput( true );

                    // Send request
                    DataOutputStream wr = new DataOutputStream( huc.getOutputStream() );
                    wr.writeBytes( postString );
                    wr.flush();
                    wr.close();

                    int         responseCode = huc.getResponseCode();

                    if( responseCode == HttpURLConnection.HTTP_OK )
                    {
                        InputStream in = huc.getInputStream();
                        byte[]                buffer = new byte[8192];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int                   length;

                        // Reads to end of stream in 8192-byte chunks. The text is decoded with the
                        // platform default charset.
                        while( (length = in.read(buffer, 0, buffer.length) ) != -1) 
                            baos.write(buffer, 0, length);
       
                        String s = new String( baos.toByteArray() );

                        System.out.println( "LT_RUN -> " + s );

                        in.close();
                        kill();
                        listeners.get( 0 ).pushData( s );
                    }
                    else
                    {
                        System.out.println( "LT_RUN -> responseCode = " + responseCode );

                        listeners.get( 0 ).failed( huc.getResponseMessage() + " " +
                                                   responseCode );

                        kill();
                    }
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                }
            }

            // Each pass sleeps 25 ms. After more than 250 passes (about 6.3 seconds plus the
            // request time) without an answer, the listener gets a timeout.
            try
            {
                Thread.sleep( 25 );

                loopCounter++;

                if( loopCounter > 250 )
                {
                    listeners.get( 0 ).failed( "Connection time out." );
                    kill();
                }
            }
            catch( Exception ex ) {}
        }
    }

    public void kill()
    {
        // Errors from disconnect are ignored, including a null connection before any request was
        // made.
        try { huc.disconnect(); } catch( Exception ex ) {}

        // The thread is not interrupted. It leaves the loop after its current sleep once running
        // is false. The listener stays, so a later start reports to it again.
        running = false;
        Thread.yield();
        thread = null;
    }

    public interface LoadingThreadListener
    {
        public void pushData( String data );
        public void failed( String message );
    }
}
