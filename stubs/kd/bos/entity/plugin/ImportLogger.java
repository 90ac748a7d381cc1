/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An import's messages, kept by row number. */
public class ImportLogger {
    private final Map<Integer, List<String>> logs = new TreeMap<>();

    public void log(int row, String message) {
        logs.computeIfAbsent(row, key -> new ArrayList<>()).add(message);
    }

    public Map<Integer, List<String>> getLogs() {
        return logs;
    }
}
