package app.ui.debug;

import app.ui.tools.Stopwatch;

public class TimeTick extends Stopwatch {

    public TimeTick(String name) {
        super(name);
    }

    public long end() {
        return stop();
    }
}
