package evletec.basic;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.BufferedReader;

/**
 * Hands out the uids of a project: plain numbers, so they hold neither "_" nor ",". The counter
 * is saved with the project and loaded with it, so new uids never repeat the project's uids.
 */
public class UidCounter {

    private static final String SUFFIX = ".uid";

    private long counter = 0;

    public synchronized String getNewUid() {
        counter++;
        return "" + counter;
    }

    public synchronized void save(String dir, String projectTitle) throws IOException {
        try (FileWriter out = new FileWriter(dir + projectTitle + SUFFIX)) {
            out.write("" + counter);
        }
    }

    public synchronized void load(String path) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(path + SUFFIX))) {
            counter = Long.parseLong(in.readLine().trim());
        }
    }
}
