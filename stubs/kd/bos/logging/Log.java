/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.logging;

/** Writes to standard error, each {} filled with the next argument. */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        write("INFO", format, args);
    }

    public void error(String format, Object... args) {
        write("ERROR", format, args);
    }

    public void error(Throwable throwable) {
        write("ERROR", String.valueOf(throwable));
    }

    private void write(String level, String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        int arg = 0;
        for (int at = format.indexOf("{}"); at >= 0 && arg < args.length; at = format.indexOf("{}", from)) {
            text.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        System.err.println(level + " " + name + " - " + text.append(format.substring(from)));
    }
}
