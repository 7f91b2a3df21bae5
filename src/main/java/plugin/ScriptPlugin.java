/*
 * Runs a user JavaScript as a slide plugin on a Rhino engine, and hands the plugin itself to the
 * script under the binding name script. init sets the uid and fresh state, load reads the script
 * text, and start compiles the script and runs its top level once. During that run the script can
 * build ScriptObject shapes, add them to the list the player draws, and register input events or a
 * timer. After that, the player's press, release and move callbacks and the GameThread ticks call
 * matching functions in the script, but only those the script asked for.
 */
package plugin;

import evletec.basic.GameThread;
import evletec.basic.GameThreadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

import plugin.scriptplugin.ScriptObject;

import melrotro.PluginInterface;
import melrotro.SlideObject;
import melrotro.SlideSelection;

public class ScriptPlugin implements PluginInterface {

    private String uid;
    private String title;
    private String script;
    private ArrayList<SlideSelection> selections;
    private SlideSelection currentSelection;
    private int anchorX, anchorY, width, height;
    private HashMap<String, ArrayList<SlideObject>> allSlideObjects;
    private ScriptEngineManager semanager;
    private ScriptEngine engine;
    /**
     * start, kill and init each replace this with a new list, and only the list created in start
     * is put into allSlideObjects.
     */
    private ArrayList<SlideObject> scriptObjects = new ArrayList();
    /**
     * Names of script functions the input callbacks may call. A name can appear more than once,
     * and one removeEventListener call drops only one copy.
     */
    private ArrayList<String> events = new ArrayList();
    /**
     * Source of ScriptObject ids. init resets it to zero, so ids restart at "0" after every init.
     */
    private int uidCounter = 0;
    private ScriptThread scriptThread;
    private Compilable compilingEngine;
    /**
     * Compiled form of the script, which the timer also uses to reach the engine. It is not set
     * when compiling fails.
     */
    private CompiledScript cscript;
    private HashMap<String, Object> globalVars = new HashMap();

    // A script comes with a story, so it names no Java class but this plugin, its objects and
    // String, and reaches no Java value but those and what they hand it (object vars, lists, maps,
    // the bounds array, selections): every Rhino context gets a class shutter and a wrap factory
    // as it is made.
    private static final Set<String> NAMED_CLASSES = Set.of(ScriptPlugin.class.getName(),
            ScriptObject.class.getName(), "java.lang.String");
    /**
     * Classes in this set pass the shutter, so values of them can reach a script, but
     * wrapJavaClass below refuses them when a script names them.
     */
    private static final Set<String> HANDED_CLASSES = Set.of(SlideSelection.class.getName(),
            "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double",
            "java.lang.Boolean", "java.util.ArrayList", "java.util.HashMap", "java.lang.Object");

    static {
        // The listener sits on the global factory, so it covers only contexts created after this
        // class loads, and it sets up each one as it is created.
        ContextFactory.getGlobal().addListener(new ContextFactory.Listener() {
            public void contextCreated(Context cx) {
                // The shutter admits a class only if one of the two sets holds its full name, and
                // any other lookup from a script fails.
                cx.setClassShutter(name -> NAMED_CLASSES.contains(name) || HANDED_CLASSES.contains(name));
                cx.setWrapFactory(new WrapFactory() {
                    @Override
                    public Scriptable wrapJavaClass(Context cx, Scriptable scope, Class<?> javaClass) {
                        // Only named classes may be wrapped as class objects that a script can
                        // refer to or construct. A handed class also arrives here when a script
                        // names it, and the throw turns that into a script runtime error.
                        if (!NAMED_CLASSES.contains(javaClass.getName())) {
                            throw Context.reportRuntimeError("Access to Java class \""
                                    + javaClass.getName() + "\" is prohibited.");
                        }
                        return super.wrapJavaClass(cx, scope, javaClass);
                    }
                });
            }

            // Both settings live on the context itself, so nothing needs to be undone on release.
            public void contextReleased(Context cx) {
            }
        });
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setSize(int screenWidth, int screenHeight) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void load(Properties p) {
        // The key is "jsplugin_" plus the uid plus "_script", so init must set the uid first. A
        // missing key leaves script null.
        script = p.getProperty("jsplugin_" + uid + "_script");
    }

    @Override
    public Properties save(Properties p) {
        // Properties refuses null values, so an unset script is simply left out.
        if (script != null) {
            p.setProperty("jsplugin_" + uid + "_script", script);
        }
        return p;
    }

    @Override
    public void setSelections(ArrayList<SlideSelection> selections) {
        this.selections = selections;
    }

    @Override
    public ArrayList<SlideSelection> getSelections() {
        return selections;
    }

    @Override
    public SlideSelection getCurrentSelection() {
        return currentSelection;
    }

    @Override
    public void setCurrentSelection(SlideSelection currentSelection) {
        this.currentSelection = currentSelection;
    }

    @Override
    public HashMap<String, ArrayList<SlideObject>> getAllSlideObjects() {
        return allSlideObjects;
    }

    @Override
    public ArrayList<SlideObject> getSlideObjects(String key) {
        // Returns null for an unknown key, and allSlideObjects exists only after init.
        return allSlideObjects.get(key);
    }

    public ArrayList<SlideObject> getScriptObjects() {
        return scriptObjects;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    @Override
    public void start() {
        // A fresh manager and engine are made on each start, so globals from an earlier run are
        // gone.
        semanager = new ScriptEngineManager();
        engine = semanager.getEngineByName("rhino-nonjdk");
        scriptObjects = new ArrayList();
        // The player draws a plugin's slide objects, so the script's objects are one entry of them.
        allSlideObjects.put("scriptObjects", scriptObjects);

        // The binding is put in place before compiling so that the script's top level can already
        // call createScriptObject, addEventListener and the other methods.
        engine.put("script", this);
        compilingEngine = (Compilable) engine;

        try {
            // Compiling and evaluating run the script's top level once. Errors from either are
            // printed and are not passed on to the player.
            cscript = compilingEngine.compile(script);
            cscript.eval();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addEventListener(String event) {
        events.add(event);
    }

    public void removeEventListener(String event) {
        events.remove(event);
    }

    public void addThreadListener(int time) {
        // Only one timer runs at a time: an earlier one is stopped before a new one registers with
        // GameThread using time as its period.
        if (scriptThread != null) {
            scriptThread.kill();
        }
        scriptThread = new ScriptThread(time);
    }

    public void kill() {
        // Stops the ticks and drops the script's objects, while the registered event names stay.
        if (scriptThread != null) {
            scriptThread.kill();
        }
        scriptThread = null;
        scriptObjects = new ArrayList();
    }

    /**
     * A script that asks for no ticks is redrawn at the player's 40 ms.
     */
    public int getFrequenceTime() {
        if (scriptThread == null) {
            return 40;
        }
        return scriptThread.getFrequenceTime();
    }

    /**
     * Timer bound to GameThread. Once kill clears runnable, any ticks that still arrive are
     * ignored.
     */
    class ScriptThread implements GameThreadListener {

        private int time;
        private boolean runnable;
        private long currentTime, oldTime;

        public ScriptThread(int time) {
            this.time = time;
            runnable = true;
            // Both times start at creation, so the first tick reports the time since the timer was
            // set up.
            currentTime = oldTime = System.currentTimeMillis();
            GameThread.addGameThreadListener(this, time);
        }

        public boolean isRunning() {
            return runnable;
        }

        @Override
        public void timeElapsed(long t) {
            if (runnable) {
                try {
                    // The GameThread argument t is not used, because the delta is measured here:
                    // ticks at 1000 and 1040 ms pass 40 to onTimeElapsed. oldTime moves only when
                    // the call succeeds, so after a failed call the next delta also covers the
                    // failed interval.
                    currentTime = System.currentTimeMillis();
                    ((Invocable) cscript.getEngine()).invokeFunction("onTimeElapsed", (int) (currentTime - oldTime));
                    oldTime = currentTime;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public void kill() {
            runnable = false;
            GameThread.removeGameThreadListener(this);
        }

        public int getFrequenceTime() {
            return time;
        }
    }

    public ScriptObject createScriptObject(int px, int py, int w, int h, String color) {
        System.out.println("createScriptObject");
        // Ids run "0", "1" and so on from uidCounter, and the object gets zero insets. It is not
        // drawn until the script passes it to addScriptObject.
        ScriptObject so = new ScriptObject("" + uidCounter++);
        so.setBounds(px, py, w, h, 0, 0);
        so.setColor(color);
        return so;
    }

    public void addScriptObject(ScriptObject so) {
        // The list is recreated when null. The same object can be added twice, and
        // removeScriptObject then drops only one entry.
        if (scriptObjects == null) {
            scriptObjects = new ArrayList();
        }
        scriptObjects.add(so);
        System.out.println("addScriptObject" + scriptObjects.size());
    }

    public void removeScriptObject(ScriptObject so) {
        if (scriptObjects == null) {
            scriptObjects = new ArrayList();
        }
        scriptObjects.remove(so);
        System.out.println("remove ScriptObject" + scriptObjects.size());
    }

    @Override
    public void onPressed(int x, int y) {
        // Calls the function only if the script registered "onPressed". A missing or failing
        // function is only printed, and the release and move callbacks follow the same pattern.
        if (events.contains("onPressed")) {
            Invocable inv = (Invocable) engine;
            try {
                inv.invokeFunction("onPressed", x, y);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onReleased(int x, int y) {
        if (events.contains("onReleased")) {
            Invocable inv = (Invocable) engine;
            try {
                inv.invokeFunction("onReleased", x, y);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMoved(int x, int y) {
        if (events.contains("onMoved")) {
            Invocable inv = (Invocable) engine;
            try {
                inv.invokeFunction("onMoved", x, y);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void init(String uid) {
        // init must run before load, save and start, which use uid and allSlideObjects. It also
        // clears the event names and restarts ids.
        this.uid = uid;
        allSlideObjects = new HashMap<String, ArrayList<SlideObject>>();
        events = new ArrayList();
        scriptObjects = new ArrayList();
        this.uidCounter = 0;
    }

    @Override
    public int[] getBounds() {
        // Builds a new array on each call, in the order x, y, width, height.
        return new int[]{anchorX, anchorY, width, height};
    }

    @Override
    public boolean hasUid(String id) {
        // Throws if init has not yet set a uid.
        return uid.equals(id);
    }

    @Override
    public String getUid() {
        return this.uid;
    }
}
